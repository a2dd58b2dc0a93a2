/*
 * Plays the bundled reading clip while a disabled seek bar tracks it; play and pause swap which of
 * their two buttons is shown and clickable. When the clip ends it rewinds and pauses, then shows a
 * tip layer whose buttons replay the clip or move on to the singing screen. A self-rescheduling
 * handler message moves the bar only while the player plays. Back, by button or key, stops the
 * player and returns to the main menu.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * 朗读页面：播放朗读音频，进度条跟随播放位置，播完后显示提示层（重听或去唱歌）。
 */
public class ReadActivity extends Activity {

	private SpaMusicPlayer mReadPlayer; // 朗读播放器

	private ImageButton mPlayIB; // 播放按钮
	private ImageButton mPauseIB; // 暂停按钮
	private ImageButton mBackIB; // 退出按钮
	private SeekBar mSeekBar; // 播放进度条

	private ImageView shadeCoverImgView;
	private ImageView tipMotionImgView;
	private ImageView tipMotionStrImgView;
	private ImageButton repeatLinkImgBtn;
	private ImageButton nextLinkImgBtn;

	/** 播放时每 50 ms 更新一次进度条 */
	private Handler mRefreshUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after a pause or completion schedules no next one, which ends
			// the loop.
			if (mReadPlayer.isPlaying()) {
				mSeekBar.setProgress(mReadPlayer.getCurrentPosition());
				sendEmptyMessageDelayed(0, 50);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.read);

		mReadPlayer = new SpaMusicPlayer();
		mReadPlayer.loadFromAssets(this, "song_read.mp3");
		mReadPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 回到开头，重听时从头播放
				mReadPlayer.seekTo(0);
				// Pausing swaps back to the play button; the bar is reset by hand because no
				// refresh message follows.
				pause();
				mSeekBar.setProgress(0);
				enableTipWindow();
			}
		});

		mSeekBar = (SeekBar) findViewById(R.id.read_seek_bar);
		// The bar's range is the clip's length in milliseconds, the same unit as
		// getCurrentPosition; disabled, it can't be dragged.
		mSeekBar.setMax(mReadPlayer.getDuration());
		mSeekBar.setEnabled(false);

		mPlayIB = (ImageButton) findViewById(R.id.image_button_read_play);
		mPlayIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});

		mPauseIB = (ImageButton) findViewById(R.id.image_button_read_pause);
		mPauseIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});

		mBackIB = (ImageButton) findViewById(R.id.read_back_image_button);
		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backMainMenu();
			}
		});

		shadeCoverImgView = (ImageView) findViewById(R.id.image_view_shade_cover);
		tipMotionImgView = (ImageView) findViewById(R.id.image_view_tip_motion);
		tipMotionStrImgView = (ImageView) findViewById(R.id.image_view_tip_motion_str);
		repeatLinkImgBtn = (ImageButton) findViewById(R.id.image_button_replay_link);
		repeatLinkImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableTipWindow();
				play();
			}
		});
		nextLinkImgBtn = (ImageButton) findViewById(R.id.image_button_next_link);
		nextLinkImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableTipWindow();
				SpaUtil.switchActivity(ReadActivity.this, SingActivity.class, true);
			}
		});
		// Hides the tip layer, so it starts hidden whatever the layout sets.
		disableTipWindow();
	}

	public void play() {
		mPlayIB.setClickable(false);
		mPlayIB.setVisibility(View.INVISIBLE);
		mPauseIB.setClickable(true);
		mPauseIB.setVisibility(View.VISIBLE);

		mReadPlayer.play();
		// Dropping a pending message first keeps only one refresh loop running when play is
		// pressed again within 50 ms.
		mRefreshUIHandler.removeMessages(0);
		mRefreshUIHandler.sendEmptyMessage(0);
	}

	public void pause() {
		mPlayIB.setClickable(true);
		mPlayIB.setVisibility(View.VISIBLE);
		mPauseIB.setClickable(false);
		mPauseIB.setVisibility(View.INVISIBLE);

		mReadPlayer.pause();
	}

	/** 播放完后的提示层：重听或去唱歌 */
	public void enableTipWindow() {
		// The play button stays visible but ignores clicks while the tip layer is up.
		mPlayIB.setClickable(false); // 播放按钮不可用

		shadeCoverImgView.setVisibility(View.VISIBLE);
		tipMotionImgView.setVisibility(View.VISIBLE);
		tipMotionStrImgView.setVisibility(View.VISIBLE);

		repeatLinkImgBtn.setClickable(true);
		repeatLinkImgBtn.setVisibility(View.VISIBLE);
		nextLinkImgBtn.setClickable(true);
		nextLinkImgBtn.setVisibility(View.VISIBLE);
	}

	public void disableTipWindow() {
		shadeCoverImgView.setVisibility(View.INVISIBLE);
		tipMotionImgView.setVisibility(View.INVISIBLE);
		tipMotionStrImgView.setVisibility(View.INVISIBLE);

		repeatLinkImgBtn.setClickable(false);
		repeatLinkImgBtn.setVisibility(View.INVISIBLE);
		nextLinkImgBtn.setClickable(false);
		nextLinkImgBtn.setVisibility(View.INVISIBLE);
	}

	public void backMainMenu() {
		// Stopped before leaving, so the clip does not keep sounding after the screen finishes.
		mReadPlayer.stop();
		SpaUtil.switchActivity(this, MainMenuActivity.class, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMainMenu();
		}
		// True consumes back; other keys, such as volume, go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen pauses the clip, and the play button is showing on return.
		pause();
	}
}
