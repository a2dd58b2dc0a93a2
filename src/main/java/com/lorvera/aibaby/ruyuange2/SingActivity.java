/*
 * Plays a sing-along song from two asset tracks, a vocal one and an accompaniment one, and shows a
 * timed slideshow with lyric highlighting over it. The play, pause, switch and seek controls start
 * or pause one of the two players and keep the other at the same millisecond position. play()
 * starts a thread that posts a message every 50 ms to mRefreshUIHandler, which runs on the main
 * thread. The handler moves the seek bar, then maps the current position onto fixed time windows
 * that swap background bitmaps and reveal lyric fragments. Per-window flags make each step run
 * once per playthrough; the completion listener clears them and shows the end overlay with its
 * replay and next buttons.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Implements the seek bar callbacks itself: a drag pauses playback and stops the refresh thread,
 * and releasing the bar seeks and restarts through play().
 */
public class SingActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "SingActivity";

	private Context context = this;

	/**
	 * Both song players are loaded once in onCreate and share mCompleteListener. Normally only one
	 * of them plays at a time, and switching copies the position across.
	 */
	private SpaMusicPlayer mYCPlayer; // 原唱播放器
	private SpaMusicPlayer mBZPlayer; // 伴奏播放器

	/**
	 * Slot i of mBGs holds the decoded bitmap of mBGIds[i]. Only slot 0 is decoded in onCreate;
	 * the refresh handler decodes the others as their time windows start.
	 */
	private static final int[] mBGIds = new int[] { R.drawable.bg1,
			R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
			R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9 }; // 背景图片Id数组
	/**
	 * There is one under and upper pair per lyric line, four lines in all. The upper images are
	 * cut into left-aligned prefixes in onCreate to form mLyrWords.
	 */
	private static final int[] mLyrUnderLayerIds = new int[] {
			R.drawable.t_p1, R.drawable.t_p2, R.drawable.t_p3, R.drawable.t_p4 }; // 歌词蒙版底图Id数组
	private static final int[] mLyrUpperLayerIds = new int[] {
			R.drawable.b_p1, R.drawable.b_p2, R.drawable.b_p3, R.drawable.b_p4 }; // 歌词蒙版填充图Id数组

	/**
	 * Copied from the under-layer view in onCreate and reapplied to the upper view when the first
	 * fragment appears, so the two layers line up.
	 */
	private int[] mLyrUpperLayerPadding = new int[4]; // 歌词上层的内边距（左、上、右、下）

	/**
	 * Set from the display metrics in onCreate. They are the target size when the handler scales
	 * each background to fill the screen.
	 */
	private static int Display_width;
	private static int Display_height;
	/**
	 * 0 plays the original vocal and 1 the accompaniment: set by the switch buttons, read by
	 * play(), and reset to 0 on every onCreate. It is static, so every instance of this activity
	 * shares it.
	 */
	private static int playMode; // 播放模式

	/**
	 * The refresh loop checks this flag once per 50 ms sleep, so it stops within one tick of being
	 * set to true. A loop also stops once play() has started a newer one in mUpdateThread.
	 */
	private volatile boolean exitUpdateThread = false; // 退出UI更新线程标志
	private volatile Thread mUpdateThread; // 当前的UI更新线程

	private ImageButton mBanzouIB; // 伴奏按钮
	private ImageButton mYuanchangIB; // 原唱按钮
	private ImageButton mPlayIB; // 播放按钮
	private ImageButton mPauseIB; // 暂停按钮
	private ImageButton mBackIB; // 退出按钮

	private SeekBar mSeekBar; // 播放进度条

	private ImageView mBgIV; // 背景图片imageView
	private ImageView mLyrUnderLayerIV; // 歌词蒙版底图imageView
	private ImageView mLyrUpperLayerIV; // 歌词蒙版填充图imageView

	private SpaMusicPlayer motionMusicPlayer; // 亲密动作音乐播放器
	private ImageView shadeCoverImgView;

	private ImageView tipMotionImgView;
	private ImageView tipMotionStrImgView;
	private ImageButton repeatLinkImgBtn;
	private ImageButton nextLinkImgBtn;

	private static final int SIM_STATE_READY = 5;
	/**
	 * Holds TelephonyManager.getSimState(), read as the last step of onCreate.
	 */
	private int simState;

	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	/**
	 * Writes true under "isCharged" in the private preferences file "charged". commit() writes
	 * synchronously before returning.
	 */
	private void setCharged() {
		SharedPreferences sharePreference = this.getSharedPreferences(
				"charged", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		editor.putBoolean("isCharged", true);
		editor.commit();
	}

	private boolean getCharged() {
		SharedPreferences sharePreference = this.getSharedPreferences(
				"charged", Context.MODE_PRIVATE);

		sharePreference.getBoolean("isCharged", false);

		return true;
	}

	/**
	 * One flag per background window in the refresh handler, twelve in all, so each window's
	 * decode and recycle runs only on its first tick. onCreate and the completion listener reset
	 * them.
	 */
	private boolean[] misPeriodFinish = new boolean[12]; // 各个播放内容是否已经执行
	private Bitmap[] mBGs = new Bitmap[9]; // 背景位图
	/**
	 * One flag per lyric window. Flags 0 to 19 cover the first verse and 20 to 39 the second,
	 * which reuses the same twenty fragments.
	 */
	private boolean[] misLyrFinish = new boolean[40]; // 歌词是否已经显示
	/**
	 * Twenty lyric fragments, five per line: index line*5 + step. Steps 0 to 3 are growing
	 * prefixes and step 4 is the whole upper image.
	 */
	private Bitmap[] mLyrWords = new Bitmap[20];
	private Bitmap[] mLyrUnderLayer = new Bitmap[4]; // 歌词底层
	private Bitmap[] mLyrUpperLayer = new Bitmap[4]; // 歌词上层

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.sing);

		// playMode is static, so it is reset here; otherwise a new instance would start in the
		// previous instance's mode.
		playMode = 0;
		int i;
		for (i = 0; i < misPeriodFinish.length; i++) {
			misPeriodFinish[i] = false;
		}

		for (i = 0; i < misLyrFinish.length; i++) {
			misLyrFinish[i] = false;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Display_width = dm.widthPixels;
		Display_height = dm.heightPixels;
		System.out.println("--------Display_width  " + Display_width);
		System.out.println("--------Display_height  " + Display_height);

		// Both layer arrays must be decoded before the cutting below, which reads mLyrUpperLayer.
		for (i = 0; i < mLyrUnderLayerIds.length; i++) {
			mLyrUnderLayer[i] = BitmapFactory.decodeResource(getResources(),
					mLyrUnderLayerIds[i]);
		}

		for (i = 0; i < mLyrUpperLayerIds.length; i++) {
			mLyrUpperLayer[i] = BitmapFactory.decodeResource(getResources(),
					mLyrUpperLayerIds[i]);
		}

		// 按屏幕宽度把每行歌词上层图切成逐字显示的片段
		if (dm.widthPixels <= 320) {
			// Each fragment is a crop from x = 0 at full height, so successive fragments reveal
			// more of the line from the left. Example: a 480 px wide screen takes the middle
			// branch and gets widths 185, 221, 257 and 292 px. Any width larger than the decoded
			// image makes createBitmap throw IllegalArgumentException.
			mLyrWords[0] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 101,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[1] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 135,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[2] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 173,
					mLyrUpperLayer[0].getHeight());
			mLyrWords[3] = Bitmap.createBitmap(mLyrUpperLayer[0], 0, 0, 210,
					mLyrUpperLayer[0].getHeight());
			// Step 4 holds the same Bitmap object as mLyrUpperLayer[0], not a crop.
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

		// Only the first background is decoded up front and scaled to the full screen. The handler
		// recycles it when the 4000 ms window starts.
		Bitmap b = BitmapFactory.decodeResource(getResources(), mBGIds[0]);
		mBGs[0] = SpaUtil.scaleBitmap(b, dm.widthPixels, dm.heightPixels);

		mBgIV = (ImageView) findViewById(R.id.sing_bg_image_view);
		mBgIV.setImageBitmap(mBGs[0]);

		mLyrUnderLayerIV = (ImageView) findViewById(R.id.sing_lyr_under_image_view);
		mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[0]);
		mLyrUnderLayerIV.setVisibility(View.INVISIBLE);

		mLyrUpperLayerIV = (ImageView) findViewById(R.id.sing_lyr_upper_image_view);
		mLyrUpperLayerIV.setVisibility(View.INVISIBLE);

		// The padding comes from the inflated layout, so it can be read right after setContentView
		// without waiting for a layout pass.
		mLyrUpperLayerPadding[0] = mLyrUnderLayerIV.getPaddingLeft();
		mLyrUpperLayerPadding[1] = mLyrUnderLayerIV.getPaddingTop();
		mLyrUpperLayerPadding[2] = mLyrUnderLayerIV.getPaddingRight();
		mLyrUpperLayerPadding[3] = mLyrUnderLayerIV.getPaddingBottom();

		// 创建各个播放器
		mBZPlayer = new SpaMusicPlayer();
		// Both tracks report completion to the same listener, so whichever one finishes brings up
		// the end overlay.
		mBZPlayer.loadFromAssets(this, "song_sing_b.mp3"); // 加载伴奏内容
		mBZPlayer.setOnCompletionListener(mCompleteListener);
		mYCPlayer = new SpaMusicPlayer();
		mYCPlayer.loadFromAssets(this, "song_sing_f.mp3"); // 加载原唱内容
		mYCPlayer.setOnCompletionListener(mCompleteListener);
		motionMusicPlayer = new SpaMusicPlayer();
		// The motion track has no completion listener; only enableTipWindow and onResume start it.
		motionMusicPlayer.loadFromAssets(this, "motion_b.mp3");

		// The vocal switch starts hidden and disabled because mode 0 already plays the vocal
		// track.
		mYuanchangIB = (ImageButton) findViewById(R.id.sing_yuanchang_image_button);
		mYuanchangIB.setClickable(false);
		mYuanchangIB.setEnabled(false);
		mYuanchangIB.setVisibility(View.INVISIBLE);
		mYuanchangIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clickable flags set in this handler also choose the timeline source: the
				// refresh handler reads the vocal player's position while mBanzouIB is clickable.
				playMode = 0;

				mYuanchangIB.setClickable(false);
				mYuanchangIB.setVisibility(View.INVISIBLE);

				mBanzouIB.setClickable(true);
				mBanzouIB.setEnabled(true);
				mBanzouIB.setVisibility(View.VISIBLE);

				// Pausing first and then seeking to the paused player's position keeps the song
				// going from the same millisecond on the other track.
				mBZPlayer.pause();
				mYCPlayer.seekTo(mBZPlayer.getCurrentPosition());
				mYCPlayer.play();
			}
		});

		// setOnClickListener makes a view clickable again, so after onCreate both switch buttons
		// report isClickable() true. The handler then checks mBanzouIB first and reads the vocal
		// player, which matches mode 0.
		mBanzouIB = (ImageButton) findViewById(R.id.sing_banzou_image_button);
		mBanzouIB.setClickable(false);
		mBanzouIB.setVisibility(View.VISIBLE);
		mBanzouIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playMode = 1;

				mBanzouIB.setClickable(false);
				mBanzouIB.setVisibility(View.INVISIBLE);

				mYuanchangIB.setClickable(true);
				mYuanchangIB.setEnabled(true);
				mYuanchangIB.setVisibility(View.VISIBLE);

				// Mirror of the vocal switch: it pauses the vocal track and continues the
				// accompaniment from the same position.
				mYCPlayer.pause();
				mBZPlayer.seekTo(mYCPlayer.getCurrentPosition());
				mBZPlayer.play();
			}
		});

		mSeekBar = (SeekBar) findViewById(R.id.sing_seek_bar);
		// Progress is in the same milliseconds that the players report and seek to, with the vocal
		// track's length as the maximum.
		mSeekBar.setMax(mYCPlayer.getDuration());
		mSeekBar.setEnabled(false);
		mSeekBar.setOnSeekBarChangeListener(this);

		mPlayIB = (ImageButton) findViewById(R.id.sing_play_image_button);
		mPlayIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});

		mPauseIB = (ImageButton) findViewById(R.id.sing_pause_image_button);
		// Pausing also disables both switches, because their handlers call play() on the other
		// player and would restart audio while paused.
		mPauseIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayIB.setClickable(true);
				mPlayIB.setVisibility(View.VISIBLE);
				mPauseIB.setClickable(false);
				mPauseIB.setVisibility(View.INVISIBLE);

				mBanzouIB.setEnabled(false);
				mYuanchangIB.setEnabled(false);
				if (mYCPlayer.isPlaying()) {
					mYCPlayer.pause();
				} else if (mBZPlayer.isPlaying()) {
					mBZPlayer.pause();
				}

				// Stops the refresh loop within one 50 ms tick; play() clears the flag and starts
				// a new thread.
				exitUpdateThread = true;
			}
		});

		mBackIB = (ImageButton) findViewById(R.id.sing_back_image_button);
		mBackIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backMainMenu();
			}
		});

		// The end-of-song overlay stays hidden until the completion listener calls
		// enableTipWindow.
		shadeCoverImgView = (ImageView) findViewById(R.id.image_view_shade_cover);
		shadeCoverImgView.setVisibility(View.INVISIBLE);
		tipMotionImgView = (ImageView) findViewById(R.id.image_view_tip_motion);
		tipMotionImgView.setVisibility(View.INVISIBLE);
		tipMotionStrImgView = (ImageView) findViewById(R.id.image_view_tip_motion_str);
		tipMotionStrImgView.setVisibility(View.INVISIBLE);
		repeatLinkImgBtn = (ImageButton) findViewById(R.id.image_button_replay_link);
		repeatLinkImgBtn.setClickable(false);
		repeatLinkImgBtn.setVisibility(View.INVISIBLE);
		repeatLinkImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the overlay and pauses the motion music before starting the song again in
				// the current playMode.
				disableTipWindow();
				play();
			}
		});
		nextLinkImgBtn = (ImageButton) findViewById(R.id.image_button_next_link);
		nextLinkImgBtn.setClickable(false);
		nextLinkImgBtn.setVisibility(View.INVISIBLE);
		nextLinkImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableTipWindow();

				// Leaves for CaraOKActivity through the shared switch helper, passing true as in
				// backMainMenu.
				SpaUtil.switchActivity(SingActivity.this, CaraOKActivity.class, true);
			}
		});

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		simState = tm.getSimState();
	}

	/**
	 * Swaps play for pause, starts the player chosen by playMode and starts a fresh refresh thread
	 * that feeds mRefreshUIHandler.
	 */
	public void play() {
		Log.i("song_play", "play");

		mPlayIB.setClickable(false);
		mPlayIB.setVisibility(View.INVISIBLE);
		mPauseIB.setClickable(true);
		mPauseIB.setVisibility(View.VISIBLE);

		// Mode 0 starts mYCPlayer and mode 1 starts mBZPlayer, as the two switch buttons set it.
		if (playMode == 0) {
			// Only the switch leading to the other mode is enabled again, undoing the disable done
			// on pause.
			mBanzouIB.setEnabled(true);
			mYCPlayer.play();
		} else if (playMode == 1) {
			mYuanchangIB.setEnabled(true);
			mBZPlayer.play();
		}

		// Must be cleared before the new thread starts, or a flag left set by pause or seek would
		// end the loop on its first check.
		exitUpdateThread = false;
		mUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("refresh ui thread",
						Long.toString(Thread.currentThread().getId()));
				// Each call to play() starts a new thread, and an older one ends on its next tick.
				while (!exitUpdateThread && mUpdateThread == Thread.currentThread()) {
					// About twenty handler runs per second. The shortest lyric window, 42182 to
					// 42279 ms, is 97 ms, roughly two ticks.
					mRefreshUIHandler.sendEmptyMessage(0);
					try {
						// An interrupt just ends the sleep early; the loop condition is checked
						// again.
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}

			}
		});
		mUpdateThread.start();
	}

	/**
	 * Returns the screen to its start state and clears every window flag, so the next playthrough
	 * repeats the whole timeline from the first window.
	 */
	private MediaPlayer.OnCompletionListener mCompleteListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			System.out.println("播放完成！");
			mSeekBar.setProgress(0);
			// Uses the drawable resource directly, so the view stops showing any of the scaled
			// mBGs bitmaps.
			mBgIV.setImageResource(R.drawable.bg1);

			mPlayIB.setClickable(true);
			mPlayIB.setVisibility(View.VISIBLE);
			mPauseIB.setClickable(false);
			mPauseIB.setVisibility(View.INVISIBLE);

			int i;
			for (i = 0; i < misPeriodFinish.length; i++) {
				misPeriodFinish[i] = false;
				Log.i(TAG, Long.toBinaryString(i));
			}
			misPeriodFinish[11] = false;

			for (i = 0; i < misLyrFinish.length; i++) {
				misLyrFinish[i] = false;
			}
			mLyrUpperLayerIV.setImageBitmap(null);
			mLyrUpperLayerIV.setVisibility(View.INVISIBLE);

			mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[0]);
			mLyrUnderLayerIV.setVisibility(View.INVISIBLE);
			mLyrUnderLayerIV.setImageBitmap(null);

			// The overlay offers replay or next; the play button stays unclickable while it is
			// shown.
			enableTipWindow();
		}
	};

	/**
	 * Shows the overlay and its two buttons and plays the motion track from its start each time.
	 */
	public void enableTipWindow() {
		mPlayIB.setClickable(false); // 播放按钮不可用

		shadeCoverImgView.setVisibility(View.VISIBLE);
		tipMotionImgView.setVisibility(View.VISIBLE);
		tipMotionStrImgView.setVisibility(View.VISIBLE);

		repeatLinkImgBtn.setClickable(true);
		repeatLinkImgBtn.setVisibility(View.VISIBLE);
		nextLinkImgBtn.setClickable(true);
		nextLinkImgBtn.setVisibility(View.VISIBLE);

		// Rewinding first makes every call start the motion track from 0, even if an earlier
		// showing left it part-way through.
		motionMusicPlayer.seekTo(0);
		motionMusicPlayer.play();
	}

	/**
	 * Hides the overlay and pauses the motion track only when it is playing.
	 */
	public void disableTipWindow() {
		shadeCoverImgView.setVisibility(View.INVISIBLE);
		tipMotionImgView.setVisibility(View.INVISIBLE);
		tipMotionStrImgView.setVisibility(View.INVISIBLE);

		repeatLinkImgBtn.setClickable(false);
		repeatLinkImgBtn.setVisibility(View.INVISIBLE);
		nextLinkImgBtn.setClickable(false);
		nextLinkImgBtn.setVisibility(View.INVISIBLE);

		if (motionMusicPlayer.isPlaying()) {
			motionMusicPlayer.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("song", "onResume");
		Log.i("song", "onResume");
		Log.i("song", "onResume");
		// The shade view being visible marks the overlay as shown; only then is the motion music
		// resumed.
		if (shadeCoverImgView.getVisibility() == View.VISIBLE) {
			motionMusicPlayer.play();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("song", "onPause");
		Log.i("song", "onPause");
		Log.i("song", "onPause");

		// Leaving the screen pauses playback, the end-of-song motion music and the refresh thread.
		// onResume plays on only the motion music of a shown overlay; for the song the user has to
		// press play again.
		mPlayIB.setClickable(true);
		mPlayIB.setVisibility(View.VISIBLE);
		mPauseIB.setClickable(false);
		mPauseIB.setVisibility(View.INVISIBLE);

		// The else-if pauses at most one song player, since normally only one is playing.
		if (mYCPlayer.isPlaying()) {
			mYCPlayer.pause();
		} else if (mBZPlayer.isPlaying()) {
			mBZPlayer.pause();
		}
		// The motion track is paused in every case, and onResume decides whether to restart it.
		motionMusicPlayer.pause();

		exitUpdateThread = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("song", "onDestroy");
		Log.i("song", "onDestroy");
		Log.i("song", "onDestroy");

		// Stops both song players and recycles the lyric bitmaps decoded and cut in onCreate.
		mYCPlayer.stop();
		mBZPlayer.stop();

		mSeekBar.setProgress(0);

		// 释放资源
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

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mBZPlayer.isPlaying()) {
			mBZPlayer.pause();
		}

		if (mYCPlayer.isPlaying()) {
			mYCPlayer.pause();
		}

		exitUpdateThread = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A visible vocal switch means accompaniment mode, so that player is sought. Example:
		// release at 20000 ms in mode 1 seeks mBZPlayer to 20000 and plays it; play() then starts
		// it again and restarts the refresh thread.
		if (mYuanchangIB.isShown()) {
			mBZPlayer.seekTo(seekBar.getProgress());
			mBZPlayer.play();
		} else {
			mYCPlayer.seekTo(seekBar.getProgress());
			mYCPlayer.play();
		}

		play();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMainMenu();
		}

		// Only back is consumed; other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the refresh loop and each player that is playing before switching to MainMenuActivity.
	 */
	public void backMainMenu() {
		exitUpdateThread = true;

		if (mYCPlayer.isPlaying()) {
			mYCPlayer.stop();
		}

		if (mBZPlayer.isPlaying()) {
			mBZPlayer.stop();
		}

		if (motionMusicPlayer.isPlaying()) {
			motionMusicPlayer.stop();
		}

		SpaUtil.switchActivity(this, MainMenuActivity.class, true);
	}

	/**
	 * Runs on the main thread, where the field is created. Each message first syncs the seek bar,
	 * then walks two else-if chains over the playback position: one for backgrounds and one for
	 * lyric fragments.
	 */
	private Handler mRefreshUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The accompaniment is checked first. If a player reports a position at or past its
			// duration, the bar goes back to 0 and that player is paused.
			if (mBZPlayer.isPlaying()) {
				int curPos = mBZPlayer.getCurrentPosition();
				if (curPos < mBZPlayer.getDuration()) {
					mSeekBar.setProgress(mBZPlayer.getCurrentPosition());
				} else {
					mSeekBar.setProgress(0);
					mBZPlayer.pause();
				}
			} else if (mYCPlayer.isPlaying()) {
				int curPos = mYCPlayer.getCurrentPosition();
				if (curPos < mYCPlayer.getDuration()) {
					mSeekBar.setProgress(mYCPlayer.getCurrentPosition());
				} else {
					mSeekBar.setProgress(0);
					mYCPlayer.pause();
				}
			}

			// Stays 0 when neither switch button is clickable, and 0 falls in no window.
			int pos = 0; // 获得当前播放时间

			if (mBanzouIB.isClickable()) {
				pos = mYCPlayer.getCurrentPosition();
			} else if (mYuanchangIB.isClickable()) {
				pos = mBZPlayer.getCurrentPosition();
			}

			// The background windows run back to back from 4000 ms. Each one decodes the next
			// image, shows it and recycles the previous one, once per flag. Example: pos 9000 lies
			// in 8200 to 12200, so flag 1 is set, mBGIds[2] is decoded into mBGs[2] and mBGs[1] is
			// recycled.
			if (pos >= 4000 && pos < 8200) { // 背景图片1出现
				if (!misPeriodFinish[0]) {
					misPeriodFinish[0] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[1]);
					// Scaled with this class's own scaleBitmap; later windows use
					// SpaUtil.scaleBitmap.
					mBGs[1] = scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[1]);
					mBGs[0].recycle();

					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[0]);

					mLyrUpperLayerIV.setVisibility(View.VISIBLE);
					mLyrUnderLayerIV.setVisibility(View.VISIBLE);
				}
			} else if (pos >= 8200 && pos < 12200) { // 背景图片2出现
				if (!misPeriodFinish[1]) {
					misPeriodFinish[1] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[2]);
					mBGs[2] = scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[2]);
					mBGs[1].recycle();
				}
			} else if (pos >= 12200 && pos < 15098) { // 背景图片3出现
				if (!misPeriodFinish[2]) {
					misPeriodFinish[2] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[3]);
					mBGs[3] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[3]);
					mBGs[2].recycle();
				}
			} else if (pos >= 15098 && pos < 18199) { // 背景图片4出现
				if (!misPeriodFinish[3]) {
					misPeriodFinish[3] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[4]);
					mBGs[4] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[4]);
					mBGs[3].recycle();

					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[1]);
				}
			} else if (pos >= 18199 && pos < 21163) { // 背景图片5出现
				if (!misPeriodFinish[4]) {
					misPeriodFinish[4] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[5]);
					mBGs[5] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[5]);
					mBGs[4].recycle();

					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[2]);
				}
			} else if (pos >= 21163 && pos < 24181) { // 背景图片6出现
				if (!misPeriodFinish[5]) {
					misPeriodFinish[5] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[6]);
					mBGs[6] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[6]);
					mBGs[5].recycle();

					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[3]);
				}
			} else if (pos >= 24181 && pos < 28700) { // 背景图片7出现
				if (!misPeriodFinish[6]) {
					misPeriodFinish[6] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[7]);
					mBGs[7] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[7]);
					mBGs[6].recycle();

					// Between the verses, from 24181 to 28700 ms, both lyric images are cleared.
					mLyrUpperLayerIV.setImageBitmap(null);
					mLyrUnderLayerIV.setImageBitmap(null);
				}
			} else if (pos >= 28700 && pos < 33224) { // 背景图片8出现
				if (!misPeriodFinish[7]) {
					misPeriodFinish[7] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[8]);
					mBGs[8] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[8]);
					mBGs[7].recycle();

					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[0]);
				}
			} else if (pos >= 33224 && pos < 36196) { // 背景图片3出现
				// The second verse cycles through backgrounds 3 to 6 again. Each slot is decoded
				// anew because the first pass recycled it.
				if (!misPeriodFinish[8]) {
					misPeriodFinish[8] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[3]);
					mBGs[3] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[3]);
					mBGs[8].recycle();
				}
			} else if (pos >= 36196 && pos < 39226) { // 背景图片4出现
				if (!misPeriodFinish[9]) {
					misPeriodFinish[9] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[4]);
					mBGs[4] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[4]);
					mBGs[3].recycle();

					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[1]);
				}
			} else if (pos >= 39226 && pos < 42182) { // 背景图片5出现
				if (!misPeriodFinish[10]) {
					misPeriodFinish[10] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[5]);
					mBGs[5] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[5]);
					mBGs[4].recycle();
					Log.i(TAG, "10 10 10 10");

					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[2]);
				}
			} else if (pos >= 42182) { // 背景图片6出现
				if (!misPeriodFinish[11]) {
					misPeriodFinish[11] = true;
					Bitmap b = BitmapFactory.decodeResource(getResources(),
							mBGIds[6]);
					mBGs[6] = SpaUtil.scaleBitmap(b, Display_width, Display_height);
					mBgIV.setImageBitmap(mBGs[6]);
					mBGs[5].recycle();
					Log.i(TAG, "11 11 11 11");
				}
			}

			// 显示歌词
			if (pos >= 12200 && pos < 12657) {
				if (!misLyrFinish[0]) {
					misLyrFinish[0] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[0]);
					mLyrUpperLayerIV.setVisibility(View.VISIBLE);
					// The padding is applied when the first fragment appears so the upper layer
					// sits over the under layer.
					mLyrUpperLayerIV.setPadding(mLyrUpperLayerPadding[0],
							mLyrUpperLayerPadding[1],
							mLyrUpperLayerPadding[2],
							mLyrUpperLayerPadding[3]);
				}
			} else if (pos >= 12861 && pos < 13267) {
				if (!misLyrFinish[1]) {
					misLyrFinish[1] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[1]);
				}
			} else if (pos >= 13623 && pos < 13877) {
				if (!misLyrFinish[2]) {
					misLyrFinish[2] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[2]);
				}
			} else if (pos >= 13979 && pos < 14233) {
				if (!misLyrFinish[3]) {
					misLyrFinish[3] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[3]);
				}
			} else if (pos >= 14335 && pos < 14741) {
				if (!misLyrFinish[4]) {
					misLyrFinish[4] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[4]);
				}
			} else if (pos >= 15098 && pos < 15403) {
				if (!misLyrFinish[5]) {
					misLyrFinish[5] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[5]);
				}
			} else if (pos >= 15504 && pos < 15758) {
				if (!misLyrFinish[6]) {
					misLyrFinish[6] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[6]);
				}
			} else if (pos >= 15911 && pos < 16216) {
				if (!misLyrFinish[7]) {
					misLyrFinish[7] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[7]);
				}
			} else if (pos >= 16216 && pos < 16582) {
				if (!misLyrFinish[8]) {
					misLyrFinish[8] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[8]);
				}
			} else if (pos >= 16623 && pos < 17588) {
				if (!misLyrFinish[9]) {
					misLyrFinish[9] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[9]);
				}
			} else if (pos >= 18199 && pos < 18859) {
				if (!misLyrFinish[10]) {
					misLyrFinish[10] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[10]);
				}
			} else if (pos >= 18910 && pos < 19520) {
				if (!misLyrFinish[11]) {
					misLyrFinish[11] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[11]);
				}
			} else if (pos >= 19673 && pos < 19876) {
				if (!misLyrFinish[12]) {
					misLyrFinish[12] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[12]);
				}
			} else if (pos >= 19972 && pos < 20344) {
				if (!misLyrFinish[13]) {
					misLyrFinish[13] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[13]);
				}
			} else if (pos >= 20458 && pos < 21000) {
				if (!misLyrFinish[14]) {
					misLyrFinish[14] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[14]);
				}
			} else if (pos >= 21163 && pos < 21300) {
				if (!misLyrFinish[15]) {
					misLyrFinish[15] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[15]);
				}
			} else if (pos >= 21560 && pos < 21770) {
				if (!misLyrFinish[16]) {
					misLyrFinish[16] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[16]);
				}
			} else if (pos >= 21851 && pos < 22134) {
				if (!misLyrFinish[17]) {
					misLyrFinish[17] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[17]);
				}
			} else if (pos >= 22354 && pos < 22564) {
				if (!misLyrFinish[18]) {
					misLyrFinish[18] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[18]);
				}
			} else if (pos >= 22686 && pos < 23641) {
				if (!misLyrFinish[19]) {
					misLyrFinish[19] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[19]);
				}
			} else if (pos >= 33224 && pos < 33637) {
				Log.i(TAG, "11111111111111");
				if (!misLyrFinish[20]) {
					misLyrFinish[20] = true;
					// The second verse shows the first verse's fragments again, with flags shifted
					// by 20.
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[0]);
					Log.i(TAG, "222222222");
				}
			} else if (pos >= 33969 && pos < 34268) {
				if (!misLyrFinish[21]) {
					misLyrFinish[21] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[1]);
				}
			} else if (pos >= 34657 && pos < 34891) {
				if (!misLyrFinish[22]) {
					misLyrFinish[22] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[2]);
				}
			} else if (pos >= 35038 && pos < 35272) {
				if (!misLyrFinish[23]) {
					misLyrFinish[23] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[3]);
				}
			} else if (pos >= 35451 && pos < 35710) {
				if (!misLyrFinish[24]) {
					misLyrFinish[24] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[4]);
				}
			} else if (pos >= 36196 && pos < 36430) {
				if (!misLyrFinish[25]) {
					misLyrFinish[25] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[5]);
				}
			} else if (pos >= 36537 && pos < 36771) {
				if (!misLyrFinish[26]) {
					misLyrFinish[26] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[6]);
				}
			} else if (pos >= 36982 && pos < 37192) {
				if (!misLyrFinish[27]) {
					misLyrFinish[27] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[7]);
				}
			} else if (pos >= 37282 && pos < 37565) {
				if (!misLyrFinish[28]) {
					misLyrFinish[28] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[8]);
				}
			} else if (pos >= 37711 && pos < 38618) {
				if (!misLyrFinish[29]) {
					misLyrFinish[29] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[9]);
				}
			} else if (pos >= 39226 && pos < 39841) {
				if (!misLyrFinish[30]) {
					misLyrFinish[30] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[10]);
				}
			} else if (pos >= 39955 && pos < 40521) {
				if (!misLyrFinish[31]) {
					misLyrFinish[31] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[11]);
				}
			} else if (pos >= 40716 && pos < 40918) {
				if (!misLyrFinish[32]) {
					misLyrFinish[32] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[12]);
				}
			} else if (pos >= 41056 && pos < 41355) {
				if (!misLyrFinish[33]) {
					misLyrFinish[33] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[13]);
				}
			} else if (pos >= 41461 && pos < 42036) {
				if (!misLyrFinish[34]) {
					misLyrFinish[34] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[14]);
				}
			} else if (pos >= 42182 && pos < 42279) {
				if (!misLyrFinish[35]) {
					misLyrFinish[35] = true;
					mLyrUnderLayerIV.setImageBitmap(mLyrUnderLayer[3]);
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[15]);
				}
			} else if (pos >= 42571 && pos < 42805) {
				if (!misLyrFinish[36]) {
					misLyrFinish[36] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[16]);
				}
			} else if (pos >= 42919 && pos < 43145) {
				if (!misLyrFinish[37]) {
					misLyrFinish[37] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[17]);
				}
			} else if (pos >= 43340 && pos < 43582) {
				if (!misLyrFinish[38]) {
					misLyrFinish[38] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[18]);
				}
			} else if (pos >= 43750 && pos < 44721) {
				if (!misLyrFinish[39]) {
					misLyrFinish[39] = true;
					mLyrUpperLayerIV.setImageBitmap(mLyrWords[19]);
				}
			}
		}
	};

	/**
	 * Scales to exactly width by height, stretching when the aspect ratios differ, and returns
	 * null for a negative size. Example: a 240 by 400 image sent to 480 by 800 gives sx = sy = 2.0
	 * and a new filtered bitmap.
	 */
	public static final Bitmap scaleBitmap(Bitmap originalBitmap, int width, int height) {
		if (width < 0 || height < 0) {
			return null;
		}

		float sx = (float) width / originalBitmap.getWidth();
		float sy = (float) height / originalBitmap.getHeight();

		// When both factors are 1 the same object is returned unchanged; otherwise a new bitmap is
		// returned and the input is not recycled.
		if (sx != 1.0f || sy != 1.0f) {
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
					originalBitmap.getWidth(), originalBitmap.getHeight(),
					matrix, true);
		}

		return originalBitmap;
	}
}
