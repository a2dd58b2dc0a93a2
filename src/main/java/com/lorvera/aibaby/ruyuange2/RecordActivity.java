package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class RecordActivity extends Activity {
	private MediaRecorder mRecorder;
	private File mRecAudioFile;
	private File mRecAudioPath;
	private String mFileName;
	private ImageButton startImgBtn;
	private ImageButton mStopImageButton;
	private ImageButton mSaveImageButton;
	private Calendar mCal;
	private Date mCurTime;

	/**
	 * Reached only while external storage is mounted; otherwise no button gets a listener and the
	 * screen does nothing.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.record);
		startImgBtn = (ImageButton) findViewById(R.id.record_record_image_button);
		mStopImageButton = (ImageButton) findViewById(R.id.record_stop_image_button);
		mSaveImageButton = (ImageButton) findViewById(R.id.record_save_image_button);

		mCal = Calendar.getInstance();
		mCurTime = mCal.getTime();
		// Built from the deprecated Date getters, so the year counts from 1900 and the month from
		// 0.
		mFileName = Integer.toString(mCurTime.getYear()) + "-"
				+ Integer.toString(mCurTime.getMonth()) + "-"
				+ Integer.toString(mCurTime.getDay()) + " "
				+ Integer.toString(mCurTime.getHours()) + ":"
				+ Integer.toString(mCurTime.getMinutes()) + ":"
				+ Integer.toString(mCurTime.getSeconds());

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mRecAudioPath = Environment.getExternalStorageDirectory();

			startImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// createTempFile inserts random characters between this prefix and ".amr",
						// so repeated recordings get distinct names. The prefix must be at least 3
						// characters, which this timestamp always is.
						mRecAudioFile = File.createTempFile(mFileName,
								".amr", mRecAudioPath);
						mRecorder = new MediaRecorder();
						mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						mRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
						mRecorder.setOutputFile(mRecAudioFile
								.getAbsolutePath());
						mRecorder.prepare();
						mRecorder.start();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
			
			mStopImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Guards against Stop being pressed before any recording was started.
					if (mRecorder != null) {
						mRecorder.stop();
					}

				}
			});

			mSaveImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
		}
	}
}
