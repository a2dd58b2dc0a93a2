/*
 * Records microphone audio into a file in an "aibaby" folder on external storage, driven by the
 * Start and Stop buttons. The two click handlers share mRecorder: it is non-null only while a
 * recording runs, and each handler stops and releases it before setting it to null. The file name
 * prefix is built once in onCreate from the current time, so every take in one visit to this
 * screen starts with the same prefix. Listeners are attached only when external storage is
 * mounted; otherwise the buttons do nothing.
 */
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
	/**
	 * Null whenever nothing is recording; both handlers test it before calling stop().
	 */
	private MediaRecorder mRecorder;
	private File mRecAudioFile;
	private File mRecAudioPath;
	private String mFileName;
	private ImageButton startImgBtn;
	private ImageButton mStopImageButton;
	private ImageButton mSaveImageButton;
	private Calendar mCal;
	private Date mCurTime;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.record);
		startImgBtn = (ImageButton) findViewById(R.id.record_record_image_button);
		mStopImageButton = (ImageButton) findViewById(R.id.record_stop_image_button);
		mSaveImageButton = (ImageButton) findViewById(R.id.record_save_image_button);

		// Captured once, so pressing Start again later in the same visit reuses this time in the
		// name.
		mCal = Calendar.getInstance();
		mCurTime = mCal.getTime();
		// Built from the deprecated Date getters, whose year counts from 1900 and month from 0. No
		// colons, which FAT cards refuse in names.
		mFileName = Integer.toString(mCurTime.getYear() + 1900) + "-"
				+ Integer.toString(mCurTime.getMonth() + 1) + "-"
				+ Integer.toString(mCurTime.getDate()) + " "
				+ Integer.toString(mCurTime.getHours()) + "-"
				+ Integer.toString(mCurTime.getMinutes()) + "-"
				+ Integer.toString(mCurTime.getSeconds());

		// When storage is not mounted, no folder is created and no listener is set.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The folder that RecordListActivity lists.
			mRecAudioPath = new File(Environment.getExternalStorageDirectory(), "aibaby");
			mRecAudioPath.mkdirs();

			startImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// A recording still running is ended first, so it keeps its file and frees
						// the microphone.
						if (mRecorder != null) {
							mRecorder.stop();
							mRecorder.release();
							mRecorder = null;
						}
						// createTempFile puts a generated string between the prefix and ".amr", so
						// takes sharing the same time prefix still get distinct files. The result
						// has the form "year-month-day hour-minute-second", followed by that
						// generated part and ".amr".
						mRecAudioFile = File.createTempFile(mFileName,
								".amr", mRecAudioPath);
						mRecorder = new MediaRecorder();
						// MediaRecorder needs this order: source, then format, then encoder and
						// output file, then prepare() before start(). Calling these methods out of
						// order throws IllegalStateException.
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
						// Nothing records, so Stop has nothing to stop.
						if (mRecorder != null) {
							mRecorder.release();
							mRecorder = null;
						}
					}

				}
			});
			
			mStopImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Pressing Stop with nothing recording is ignored.
					if (mRecorder != null) {
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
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
