/*
 * Runs a karaoke recording screen that plays a backing track from assets while AudioRecorder
 * writes the microphone to a timestamped .wav file on external storage, and reveals lyric images
 * in step with the track. The record click starts a background thread that posts a message to
 * mRefreshUIHandler every 10 ms. On the main thread, that handler moves the seek bar, ends the
 * take when the track reaches its length, and swaps lyric bitmaps by time window. The stop and
 * save clicks, onPause, going back and the end of the track all call stopRecordAudio, which ends
 * the polling threads through volatile flags. Playback of a take runs a second polling thread that
 * feeds mRefreshPlaybackUIHandler. A take is kept only after the save dialog's OK; otherwise
 * deleteCurrentRecordAudio removes it on the next take or on going back.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaraOKActivity extends Activity {

	private Context context = this;

	/**
	 * Written on the UI thread and read by the polling thread started in the record click;
	 * volatile so that thread's loop sees the change and exits. It is reset to false before each
	 * new thread starts.
	 */
	private volatile boolean misExitUpdateThread = false;

	/**
	 * Plays the recorded take; bgMusicPlayer below plays the backing track that drives the lyric
	 * timing and the end-of-take test.
	 */
	private SpaMusicPlayer playbackPlayer;
	private SpaMusicPlayer bgMusicPlayer;

	private AudioRecorder audioRecorder;

	private File recordAudioDirectory;
	private File recordAudioFile;
	/**
	 * Set true only by the save dialog's OK and back to false when a new take starts;
	 * deleteCurrentRecordAudio keeps the file while it is true.
	 */
	private boolean currentRecordAudioSaved;
	/**
	 * Set to the file name when a take is saved and cleared when a new take starts.
	 */
	private String lastRecordName;

	/**
	 * Loop condition of the playback polling thread; cleared by stopRecordAudio and by the record
	 * click, which makes that thread exit after its next sleep.
	 */
	private volatile boolean canUpdatePlayback;

	private ImageButton recordImgBtn;
	private ImageButton stopImgBtn;
	private ImageButton playbackImgBtn;
	private ImageButton saveImgBtn;
	private ImageButton mBackIB;

	private SeekBar mSeekBar;

	private EditText mSaveDlgNameET;
	private ImageButton mSaveDlgOKIB;
	private ImageButton mSaveDlgCancelIB;

	/**
	 * Read once in onCreate. When false, the record click refuses to start and
	 * recordAudioDirectory stays null.
	 */
	private boolean sdCardMounted;

	/**
	 * Left, top, right and bottom padding of the under-layer view, copied onto the upper view when
	 * the first lyric window starts.
	 */
	private int[] mLyrUpperLayerPadding = new int[4];
	private boolean[] misPeriodFinish = new boolean[15];

	private int simState;
	private static final int SIM_STATE_READY = 5;

	private static final int[] mBGIds = { R.drawable.bg1 };
	private static final int[] mLyrUnderLayerIds = { R.drawable.t_p1,
			R.drawable.t_p2, R.drawable.t_p3, R.drawable.t_p4 };
	/**
	 * Full images of the four lyric lines. onCreate cuts each into growing left-hand crops for the
	 * step-by-step reveal.
	 */
	private static final int[] mLyrUpperLayerIds = { R.drawable.b_p1,
			R.drawable.b_p2, R.drawable.b_p3, R.drawable.b_p4 };
	/**
	 * One flag per lyric timing window in mRefreshUIHandler (40 windows), so each window changes
	 * the image only on the first tick inside it. The flags are cleared in onCreate and at the start
	 * of each take.
	 */
	private boolean[] misLyrFinish = new boolean[40];

	private Bitmap[] mBGs = new Bitmap[mBGIds.length];
	private Bitmap[] mLyrWords = new Bitmap[20];
	private Bitmap[] mLyrUnderLayer = new Bitmap[mLyrUnderLayerIds.length];
	private Bitmap[] mLyrUpperLayer = new Bitmap[mLyrUpperLayerIds.length];

	private ImageView mBgIV;
	private ImageView mLyrUnderLayerIV;
	private ImageView mLyrUpperLayerIV;

	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	/**
	 * Stores isCharged=true in the "charged" preferences; mode 0 is MODE_PRIVATE, and commit
	 * writes synchronously.
	 */
	private void setCharged() {
		SharedPreferences sp = getSharedPreferences("charged", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isCharged", true);
		editor.commit();
	}

	private boolean getCharged() {
		SharedPreferences sp = getSharedPreferences("charged", 0);
		if (sp.getBoolean("isCharged", false)) {
			return true;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws; the flags hide
		// the status bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.record);

		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		simState = tm.getSimState();

		for (int i = 0; i < misPeriodFinish.length; i++) {
			misPeriodFinish[i] = false;
		}

		for (int i = 0; i < misLyrFinish.length; i++) {
			misLyrFinish[i] = false;
		}

		// The screen width picks the crop widths below; width and height are also passed to the
		// background scaling.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		for (int i = 0; i < mLyrUnderLayerIds.length; i++) {
			mLyrUnderLayer[i] = BitmapFactory.decodeResource(getResources(),
					mLyrUnderLayerIds[i]);
		}

		for (int i = 0; i < mLyrUpperLayerIds.length; i++) {
			mLyrUpperLayer[i] = BitmapFactory.decodeResource(getResources(),
					mLyrUpperLayerIds[i]);
		}

		// Width buckets are up to 320 px, up to 480 px, and wider. Each gives four crop widths
		// measured from the left edge at full height. Example: a 480 px screen gives 185, 221, 257
		// and 292 px, then the whole line. createBitmap throws if a width exceeds the source
		// image, so each line image must be at least as wide as its bucket's largest crop, e.g.
		// 504 px on wide screens.
		if (dm.widthPixels <= 320) {
			mLyrWords[0] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 101,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[1] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 135,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[2] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 173,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[3] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 210,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[4] = mLyrUpperLayer[0];
		} else if (dm.widthPixels <= 480) {
			mLyrWords[0] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 185,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[1] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 221,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[2] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 257,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[3] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 292,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[4] = mLyrUpperLayer[0];
		} else {
			mLyrWords[0] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 234,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[1] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 300,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[2] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 365,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[3] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 504,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[4] = mLyrUpperLayer[0];
		}

		if (dm.widthPixels <= 320) {
			mLyrWords[5] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 101,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[6] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 135,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[7] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 173,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[8] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 210,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[9] = mLyrUpperLayer[1];
		} else if (dm.widthPixels <= 480) {
			mLyrWords[5] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 185,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[6] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 221,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[7] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 257,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[8] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 292,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[9] = mLyrUpperLayer[1];
		} else {
			mLyrWords[5] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 234,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[6] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 300,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[7] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 365,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[8] = Bitmap.createBitmap(mLyrUpperLayer[1], 0, 0, 504,
					mLyrUpperLayer[1].getHeight());
			mLyrWords[9] = mLyrUpperLayer[1];
		}

		if (dm.widthPixels <= 320) {
			mLyrWords[10] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 101,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[11] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 135,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[12] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 173,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[13] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 210,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[14] = mLyrUpperLayer[2];
		} else if (dm.widthPixels <= 480) {
			mLyrWords[10] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 185,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[11] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 221,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[12] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 257,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[13] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 292,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[14] = mLyrUpperLayer[2];
		} else {
			mLyrWords[10] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 234,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[11] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 300,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[12] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 365,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[13] = Bitmap.createBitmap(mLyrUpperLayer[2], 0, 0, 504,
					mLyrUpperLayer[2].getHeight());
			mLyrWords[14] = mLyrUpperLayer[2];
		}

		if (dm.widthPixels <= 320) {
			mLyrWords[15] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 101,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[16] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 135,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[17] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 173,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[18] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 210,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[19] = mLyrUpperLayer[3];
		} else if (dm.widthPixels <= 480) {
			mLyrWords[15] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 185,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[16] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 221,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[17] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 257,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[18] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 292,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[19] = mLyrUpperLayer[3];
		} else {
			mLyrWords[15] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 234,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[16] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 300,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[17] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 365,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[18] = Bitmap.createBitmap(mLyrUpperLayer[3], 0, 0, 504,
					mLyrUpperLayer[3].getHeight());
			mLyrWords[19] = mLyrUpperLayer[3];
		}

		Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
				mBGIds[0]);

		// The decoded background is passed to SpaUtil.scaleBitmap with the screen's pixel width
		// and height.
		mBGs[0] = SpaUtil.scaleBitmap(bgBitmap, dm.widthPixels, dm.heightPixels);

		mBgIV = (ImageView) findViewById(R.id.record_bg_image_view);
		mBgIV.setImageBitmap(mBGs[0]);

		mLyrUnderLayerIV = (ImageView) findViewById(R.id.record_under_lrc_image_view);
		mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[0]);
		// Both lyric views start hidden; the upper one becomes visible in the first lyric window
		// of mRefreshUIHandler.
		mLyrUnderLayerIV.setVisibility(View.INVISIBLE);

		mLyrUpperLayerIV = (ImageView) findViewById(R.id.record_upper_lrc_image_view);
		mLyrUpperLayerIV.setImageBitmap(mLyrUpperLayer[0]);
		mLyrUpperLayerIV.setVisibility(View.INVISIBLE);

		// Captured from the under view after layout inflation, so the upper image can later be
		// placed with the same insets.
		mLyrUpperLayerPadding[0] = mLyrUnderLayerIV.getPaddingLeft();
		mLyrUpperLayerPadding[1] = mLyrUnderLayerIV.getPaddingTop();
		mLyrUpperLayerPadding[2] = mLyrUnderLayerIV.getPaddingRight();
		mLyrUpperLayerPadding[3] = mLyrUnderLayerIV.getPaddingBottom();

		playbackPlayer = new SpaMusicPlayer();
		bgMusicPlayer = new SpaMusicPlayer();
		audioRecorder = new AudioRecorder();

		// The backing track must be loaded before its duration becomes the seek bar maximum, which
		// mRefreshUIHandler uses as the end of a take.
		bgMusicPlayer.loadFromAssets(this, "song_sing_b.mp3");

		mSeekBar = (SeekBar) findViewById(R.id.record_seek_bar);
		mSeekBar.setMax(bgMusicPlayer.getDuration());
		// Disabled so the user cannot drag it; it only shows position.
		mSeekBar.setEnabled(false);

		sdCardMounted = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// recordAudioDirectory is set only here, so it is null whenever no card was mounted at
		// creation.
		if (sdCardMounted) {
			String recordAudioPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/aibaby";
			recordAudioDirectory = new File(recordAudioPath);
		}

		recordImgBtn = (ImageButton) findViewById(R.id.record_record_image_button);
		// Starts a take. In order, it stops any playback, rewinds the track, drops the previous
		// unsaved take, clears the lyric flags, names a new file, starts the recorder and the
		// track, then starts the polling thread.
		recordImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!sdCardMounted) {
					Toast.makeText(CaraOKActivity.this, "请插入SD卡！",
							Toast.LENGTH_LONG).show();
					return;
				}

				Log.i("klok", "record 111");

				// Ends any playback polling thread, so it stops moving the seek bar.
				canUpdatePlayback = false;
				playbackPlayer.release();
				bgMusicPlayer.seekTo(0);
				mSeekBar.setProgress(0);
				// Restores the track's length as the maximum, since playback may have set it to
				// the take's length.
				mSeekBar.setMax(bgMusicPlayer.getDuration());

				// The previous take goes unless it was saved: deleteCurrentRecordAudio keeps a
				// saved take and deletes an unsaved one.
				deleteCurrentRecordAudio();
				lastRecordName = null;

				for (int i = 0; i < misLyrFinish.length; i++) {
					misLyrFinish[i] = false;
				}

				Log.i("klok", "record 222");

				// Names have one-second resolution, so a take started in the same second as an
				// earlier one reuses its name; the existing file is deleted below.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				String date = simpleDateFormat.format(curDate);

				// recordAudioDirectory is non-null here because the sdCardMounted check above
				// returned otherwise.
				recordAudioFile = new File(recordAudioDirectory
						.getAbsoluteFile(), date + ".wav");
				Log.i("klok", "record 333");
				if (recordAudioFile.exists()) {
					recordAudioFile.delete();
					System.out.println("删除与当前要录音文件重名的录音！");
				} else {
					System.out.println(" 创建录音文件！");
				}

				Log.i("klok", "start Recording!");
				audioRecorder.startRecording(recordAudioFile);
				bgMusicPlayer.setVolume(1);
				bgMusicPlayer.play();
				currentRecordAudioSaved = false;
				// Must be false before the thread starts; if stop's true were still set, the new
				// loop would exit at once.
				misExitUpdateThread = false;

				// Posts one empty message about every 10 ms. The handler was created on the main
				// thread, so the UI work runs there. After stopRecordAudio sets the flag, one more
				// message may still be posted.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.i("klok", Long.toString(Thread.currentThread()
								.getId()));
						while (!misExitUpdateThread) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mRefreshUIHandler.sendEmptyMessage(0);
						}
					}
				}).start();

				// Alpha 100 with no clicks marks a button as unavailable, and 255 as available.
				// While recording, only stop is available.
				recordImgBtn.getBackground().setAlpha(100);
				recordImgBtn.setClickable(false);
				recordImgBtn.invalidate();
				stopImgBtn.getBackground().setAlpha(255);
				stopImgBtn.setClickable(true);
				stopImgBtn.invalidate();
				playbackImgBtn.getBackground().setAlpha(100);
				playbackImgBtn.setClickable(false);
				playbackImgBtn.invalidate();
				saveImgBtn.getBackground().setAlpha(100);
				saveImgBtn.setClickable(false);
				saveImgBtn.invalidate();

			}

		});

		stopImgBtn = (ImageButton) findViewById(R.id.record_stop_image_button);
		stopImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After stopping, record, playback and save become available and stop is dimmed.
				stopRecordAudio();

				recordImgBtn.getBackground().setAlpha(255);
				recordImgBtn.setClickable(true);
				recordImgBtn.invalidate();
				stopImgBtn.getBackground().setAlpha(100);
				stopImgBtn.setClickable(false);
				stopImgBtn.invalidate();
				playbackImgBtn.getBackground().setAlpha(255);
				playbackImgBtn.setClickable(true);
				playbackImgBtn.invalidate();
				saveImgBtn.getBackground().setAlpha(255);
				saveImgBtn.setClickable(true);
				saveImgBtn.invalidate();
			}
		});

		playbackImgBtn = (ImageButton) findViewById(R.id.record_listen_image_button);
		// Each click reloads the take from its path into a released player and switches the seek
		// bar maximum to the take's length.
		playbackImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recordAudioFile != null && recordAudioFile.exists()) {
					System.out.println(recordAudioFile.getAbsolutePath());
					playbackPlayer.release();
					playbackPlayer.loadFromSDCard(CaraOKActivity.this,
							recordAudioFile.getAbsolutePath());
					mSeekBar.setProgress(0);
					mSeekBar.setMax(playbackPlayer.getDuration());
					playbackPlayer.setLooping(false);
					// On success, a thread polls every 100 ms until canUpdatePlayback is cleared
					// by stopRecordAudio or a new record click; it does not end on its own when
					// the take finishes.
					boolean playSucc = playbackPlayer.play();
					if (!playSucc) {
						Toast.makeText(CaraOKActivity.this, "不能播放此录音文件！",
								Toast.LENGTH_LONG).show();
					} else {
						canUpdatePlayback = true;

						new Thread(new Runnable() {
							@Override
							public void run() {

								while (canUpdatePlayback) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									mRefreshPlaybackUIHandler.sendEmptyMessage(0);
								}
							}
						}).start();
					}

				} else {
					Toast.makeText(CaraOKActivity.this, "找不到录音文件！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		saveImgBtn = (ImageButton) findViewById(R.id.record_save_image_button);
		saveImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Playback and any running take are stopped before the dialog opens.
				playbackPlayer.stop();

				stopRecordAudio();

				// The dialog is built anew, so it shows the current take's name.
				removeDialog(0);
				showDialog(0);

			}
		});

		// return to main menu
		mBackIB = (ImageButton) findViewById(R.id.record_back_image_button);
		mBackIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backMainMenu();
			}

		});

		// Starting state: only record is available until a take exists.
		recordImgBtn.getBackground().setAlpha(255);
		recordImgBtn.setClickable(true);
		recordImgBtn.invalidate();
		stopImgBtn.getBackground().setAlpha(100);
		stopImgBtn.setClickable(false);
		stopImgBtn.invalidate();
		playbackImgBtn.getBackground().setAlpha(100);
		playbackImgBtn.setClickable(false);
		playbackImgBtn.invalidate();
		saveImgBtn.getBackground().setAlpha(100);
		saveImgBtn.setClickable(false);
		saveImgBtn.invalidate();
	}

	/**
	 * Called whether or not a take is running. It sets both loop flags so both polling threads
	 * exit after their next sleep, pauses the track without rewinding (the record click seeks to
	 * 0), and stops the recorder.
	 */
	public void stopRecordAudio() {
		misExitUpdateThread = true;
		canUpdatePlayback = false;
		if (bgMusicPlayer != null) {
			bgMusicPlayer.pause();
		}

		if (audioRecorder != null) {
			audioRecorder.stopRecording();
		}
	}

	/**
	 * Order: stop the take and the threads, release both players, delete an unsaved take, then
	 * switch to MainMenuActivity.
	 */
	public void backMainMenu() {
		stopRecordAudio();
		playbackPlayer.release();
		bgMusicPlayer.release();

		deleteCurrentRecordAudio();
		SpaUtil.switchActivity(this, MainMenuActivity.class, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backMainMenu();
			break;
		}

		// Only back is consumed; other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("klok", "onPause");

		// A take cut short by leaving the screen ends here. The buttons go to the stopped state so
		// it can still be played back or saved; with no take yet they stay as they are.
		stopRecordAudio();
		if (recordAudioFile == null) {
			return;
		}

		recordImgBtn.getBackground().setAlpha(255);
		recordImgBtn.setClickable(true);
		recordImgBtn.invalidate();
		stopImgBtn.getBackground().setAlpha(100);
		stopImgBtn.setClickable(false);
		stopImgBtn.invalidate();
		playbackImgBtn.getBackground().setAlpha(255);
		playbackImgBtn.setClickable(true);
		playbackImgBtn.invalidate();
		saveImgBtn.getBackground().setAlpha(255);
		saveImgBtn.setClickable(true);
		saveImgBtn.invalidate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("klok", "onDestroy");

		// Bitmaps are recycled last, after the players are released.
		mSeekBar.setProgress(0);
		// Already released when the screen was left through back; not when the system ends it.
		playbackPlayer.release();
		bgMusicPlayer.release();

		// Slots 4, 9, 14 and 19 hold the same objects as mLyrUpperLayer, so those four also pass
		// through the last loop.
		for (int i = 0; i < mLyrWords.length; i++) {
			mLyrWords[i].recycle();
		}

		for (int i = 0; i < mLyrUnderLayer.length; i++) {
			mLyrUnderLayer[i].recycle();
		}

		for (int i = 0; i < mLyrUpperLayer.length; i++) {
			mLyrUpperLayer[i].recycle();
		}
	}

	/**
	 * Runs on the main thread for each tick of the recording thread. It first checks for the end
	 * of the track or moves the seek bar, then picks the lyric image for the current position.
	 */
	private Handler mRefreshUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (bgMusicPlayer != null) {
				int currPos = bgMusicPlayer.getCurrentPosition();
				// The maximum is the track's duration during a take, so the first tick at or past
				// it ends the take. This gives the same button state as a stop click.
				if (currPos >= mSeekBar.getMax()) {
					stopRecordAudio();

					recordImgBtn.getBackground().setAlpha(255);
					recordImgBtn.setClickable(true);
					recordImgBtn.invalidate();
					stopImgBtn.getBackground().setAlpha(100);
					stopImgBtn.setClickable(false);
					stopImgBtn.invalidate();
					playbackImgBtn.getBackground().setAlpha(255);
					playbackImgBtn.setClickable(true);
					playbackImgBtn.invalidate();
					saveImgBtn.getBackground().setAlpha(255);
					saveImgBtn.setClickable(true);
					saveImgBtn.invalidate();

				} else {
					mSeekBar.setProgress(bgMusicPlayer.getCurrentPosition());
				}
			}

			// Re-read for the lyric windows. It stays 0 without a player, which falls in no
			// window.
			int currPos = 0;

			if (bgMusicPlayer != null) {
				currPos = bgMusicPlayer.getCurrentPosition();
			}

			// Reveal lyric segments once each, by song position in ms
			if (currPos >= 12200 && currPos < 12657) {
				if (!misLyrFinish[0]) {
					// Only the first window makes the upper view visible and applies the saved
					// padding; later windows just swap its bitmap.
					misLyrFinish[0] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[0]);
					mLyrUpperLayerIV.setVisibility(View.VISIBLE);
					mLyrUpperLayerIV.setPadding(mLyrUpperLayerPadding[0],
							mLyrUpperLayerPadding[1], mLyrUpperLayerPadding[2],
							mLyrUpperLayerPadding[3]);
				}
			} else if (currPos >= 12861 && currPos < 13267) {
				if (!misLyrFinish[1]) {
					misLyrFinish[1] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[1]);
				}
			} else if (currPos >= 13623 && currPos < 13877) {
				if (!misLyrFinish[2]) {
					misLyrFinish[2] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[2]);
				}
			} else if (currPos >= 13979 && currPos < 14233) {
				if (!misLyrFinish[3]) {
					misLyrFinish[3] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[3]);
				}
			} else if (currPos >= 14335 && currPos < 14741) {
				if (!misLyrFinish[4]) {
					misLyrFinish[4] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[4]);
				}
			} else if (currPos >= 15098 && currPos < 15403) {
				if (!misLyrFinish[5]) {
					misLyrFinish[5] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[5]);
				}
			} else if (currPos >= 15504 && currPos < 15758) {
				if (!misLyrFinish[6]) {
					misLyrFinish[6] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[6]);
				}
			} else if (currPos >= 15911 && currPos < 16216) {
				if (!misLyrFinish[7]) {
					misLyrFinish[7] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[7]);
				}
			} else if (currPos >= 16216 && currPos < 16582) {
				if (!misLyrFinish[8]) {
					misLyrFinish[8] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[8]);
				}
			} else if (currPos >= 16623 && currPos < 17588) {
				if (!misLyrFinish[9]) {
					misLyrFinish[9] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[9]);
				}
			} else if (currPos >= 18199 && currPos < 18859) {
				if (!misLyrFinish[10]) {
					misLyrFinish[10] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[10]);
				}
			} else if (currPos >= 18910 && currPos < 19520) {
				if (!misLyrFinish[11]) {
					misLyrFinish[11] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[11]);
				}
			} else if (currPos >= 19673 && currPos < 19876) {
				if (!misLyrFinish[12]) {
					misLyrFinish[12] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[12]);
				}
			} else if (currPos >= 19972 && currPos < 20344) {
				if (!misLyrFinish[13]) {
					misLyrFinish[13] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[13]);
				}
			} else if (currPos >= 20458 && currPos < 21000) {
				if (!misLyrFinish[14]) {
					misLyrFinish[14] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[14]);
				}
			} else if (currPos >= 21163 && currPos < 21300) {
				if (!misLyrFinish[15]) {
					misLyrFinish[15] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[15]);
				}
			} else if (currPos >= 21560 && currPos < 21770) {
				if (!misLyrFinish[16]) {
					misLyrFinish[16] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[16]);
				}
			} else if (currPos >= 21851 && currPos < 22134) {
				if (!misLyrFinish[17]) {
					misLyrFinish[17] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[17]);
				}
			} else if (currPos >= 22354 && currPos < 22564) {
				if (!misLyrFinish[18]) {
					misLyrFinish[18] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[18]);
				}
			} else if (currPos >= 22686 && currPos < 23641) {
				if (!misLyrFinish[19]) {
					misLyrFinish[19] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[19]);
				}
			} else if (currPos >= 33224 && currPos < 33637) {
				if (!misLyrFinish[20]) {
					misLyrFinish[20] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[0]);
				}
			} else if (currPos >= 33969 && currPos < 34268) {
				if (!misLyrFinish[21]) {
					misLyrFinish[21] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[1]);
				}
			} else if (currPos >= 34657 && currPos < 34891) {
				if (!misLyrFinish[22]) {
					misLyrFinish[22] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[2]);
				}
			} else if (currPos >= 35038 && currPos < 35272) {
				if (!misLyrFinish[23]) {
					misLyrFinish[23] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[3]);
				}
			} else if (currPos >= 35451 && currPos < 35710) {
				if (!misLyrFinish[24]) {
					misLyrFinish[24] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[4]);
				}
			} else if (currPos >= 36196 && currPos < 36430) {
				if (!misLyrFinish[25]) {
					misLyrFinish[25] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[5]);
				}
			} else if (currPos >= 36537 && currPos < 36771) {
				if (!misLyrFinish[26]) {
					misLyrFinish[26] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[6]);
				}
			} else if (currPos >= 36982 && currPos < 37192) {
				if (!misLyrFinish[27]) {
					misLyrFinish[27] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[7]);
				}
			} else if (currPos >= 37282 && currPos < 37565) {
				if (!misLyrFinish[28]) {
					misLyrFinish[28] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[8]);
				}
			} else if (currPos >= 37711 && currPos < 38618) {
				if (!misLyrFinish[29]) {
					misLyrFinish[29] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[9]);
				}
			} else if (currPos >= 39226 && currPos < 39841) {
				if (!misLyrFinish[30]) {
					misLyrFinish[30] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[10]);
				}
			} else if (currPos >= 39955 && currPos < 40521) {
				if (!misLyrFinish[31]) {
					misLyrFinish[31] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[11]);
				}
			} else if (currPos >= 40716 && currPos < 40918) {
				if (!misLyrFinish[32]) {
					misLyrFinish[32] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[12]);
				}
			} else if (currPos >= 41056 && currPos < 41355) {
				if (!misLyrFinish[33]) {
					misLyrFinish[33] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[13]);
				}
			} else if (currPos >= 41461 && currPos < 42036) {
				if (!misLyrFinish[34]) {
					misLyrFinish[34] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[14]);
				}
			} else if (currPos >= 42182 && currPos < 42279) {
				if (!misLyrFinish[35]) {
					misLyrFinish[35] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[15]);
				}
			} else if (currPos >= 42571 && currPos < 42805) {
				if (!misLyrFinish[36]) {
					misLyrFinish[36] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[16]);
				}
			} else if (currPos >= 42919 && currPos < 43145) {
				if (!misLyrFinish[37]) {
					misLyrFinish[37] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[17]);
				}
			} else if (currPos >= 43340 && currPos < 43582) {
				if (!misLyrFinish[38]) {
					misLyrFinish[38] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[18]);
				}
			} else if (currPos >= 43750 && currPos < 44721) {
				if (!misLyrFinish[39]) {
					misLyrFinish[39] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[19]);
				}
			}

		}
	};

	/**
	 * Fed every 100 ms by the playback thread; it only moves the seek bar to the take's position.
	 */
	private Handler mRefreshPlaybackUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (playbackPlayer != null) {
				mSeekBar.setProgress(playbackPlayer.getCurrentPosition());
			}
		}
	};

	/**
	 * Only id 0 builds a dialog; any other id returns null. Reading recordAudioFile's name
	 * requires a take to exist, which holds because save is available only after a take.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater dialogLayoutInflater = LayoutInflater.from(this);
		AlertDialog.Builder dialogNoAdBuilder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			View saveDialogView = dialogLayoutInflater.inflate(
					R.layout.save_dialog, null);

			mSaveDlgNameET = (EditText) saveDialogView
					.findViewById(R.id.save_dlg_name_edit);
			mSaveDlgNameET.setText(recordAudioFile.getName());

			mSaveDlgOKIB = (ImageButton) saveDialogView
					.findViewById(R.id.save_dlg_ok_button);
			mSaveDlgOKIB.setOnClickListener(new View.OnClickListener() {
				// Record and playback stay available, and save is dimmed because the take is now
				// kept.
				public void onClick(View v) {
					recordImgBtn.getBackground().setAlpha(255);
					recordImgBtn.setClickable(true);
					recordImgBtn.invalidate();
					stopImgBtn.getBackground().setAlpha(100);
					stopImgBtn.setClickable(false);
					stopImgBtn.invalidate();
					playbackImgBtn.getBackground().setAlpha(255);
					playbackImgBtn.setClickable(true);
					playbackImgBtn.invalidate();
					saveImgBtn.getBackground().setAlpha(100);
					saveImgBtn.setClickable(false);
					saveImgBtn.invalidate();

					lastRecordName = recordAudioFile.getName();

					// With this flag set, deleteCurrentRecordAudio leaves the file on the next
					// take or on going back.
					currentRecordAudioSaved = true;
					dismissDialog(0);
					System.out.println("保存录音文件：" + lastRecordName);
				}

			});

			mSaveDlgCancelIB = (ImageButton) saveDialogView
					.findViewById(R.id.save_dlg_cancel_button);
			// Only closes the dialog; the take stays unsaved and is deleted on the next record
			// click or on going back.
			mSaveDlgCancelIB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(0);
				}
			});

			dialogNoAdBuilder.setView(saveDialogView);
			dialog = dialogNoAdBuilder.create();
			break;

		default:
			break;

		}

		return dialog;
	}

	/**
	 * A saved take is left on disk with its reference kept. An unsaved one is deleted if present
	 * and the reference is nulled, so a later playback click shows the not-found toast.
	 */
	public void deleteCurrentRecordAudio() {
		if (recordAudioFile != null && !currentRecordAudioSaved) {
			if (recordAudioFile.exists()) {
				System.out.println("删除录音文件：" + recordAudioFile.getAbsolutePath());
				recordAudioFile.delete();
			}
			recordAudioFile = null;
		}
	}
}
