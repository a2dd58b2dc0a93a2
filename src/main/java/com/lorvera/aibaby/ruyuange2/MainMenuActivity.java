/*
 * Runs the main menu, where a looping background tune plays and each image button stops it and
 * moves to another screen or opens a web page. The player field is shared by onCreate, which
 * starts it, onPause and onResume, which pause and play it, and the button listeners, which stop
 * it before leaving. The exit button and the Back key both ask for confirmation in a dialog that
 * only its buttons can close. Answering yes ends the whole process.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

public class MainMenuActivity extends Activity {

	private ImageButton readImgBtn;
	private ImageButton singImgBtn;
	private ImageButton karaokeImgBtn;
	private ImageButton helpImgBtn;
	private ImageButton moreSongsImgBtn;
	private ImageButton babyRecordsImgBtn;
	private ImageButton aboutImgBtn;
	private ImageButton backImgBtn;
	private ImageButton updatePictureImgBtn;
	private SpaMusicPlayer bgMusicPlayer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.main_menu);

		{
			// Playback starts here. onPause pauses it and onResume plays it on.
			bgMusicPlayer = new SpaMusicPlayer();
			// The file is looked up by name in the app's assets, so renaming it there means
			// changing this string too.
			bgMusicPlayer.loadFromAssets(this, "sound_menu.mp3");
			bgMusicPlayer.setLooping(true);
			bgMusicPlayer.play();
		}

		{
			readImgBtn = (ImageButton) findViewById(R.id.image_button_main_read);
			readImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stopping before the switch keeps the menu music from carrying into the next
					// screen; the onPause that follows would only pause it.
					bgMusicPlayer.stop();
					SpaUtil.switchActivity(MainMenuActivity.this, ReadActivity.class, true);
				}
			});
		}

		{
			singImgBtn = (ImageButton) findViewById(R.id.image_button_main_sing);
			singImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgMusicPlayer.stop();
					SpaUtil.switchActivity(MainMenuActivity.this, SingActivity.class, true);
				}
			});
		}

		{
			karaokeImgBtn = (ImageButton) findViewById(R.id.image_button_main_karaoke);
			karaokeImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgMusicPlayer.stop();
					SpaUtil.switchActivity(MainMenuActivity.this, CaraOKActivity.class, true);
				}
			});
		}

		{
			helpImgBtn = (ImageButton) findViewById(R.id.image_button_main_help);
			helpImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgMusicPlayer.stop();
					SpaUtil.switchActivity(MainMenuActivity.this, HelpActivity.class, true);
				}
			});
		}

		{
			moreSongsImgBtn = (ImageButton) findViewById(R.id.image_button_main_more_songs);
			moreSongsImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgMusicPlayer.stop();
					Uri uri = Uri.parse("http://203.0.113.10/");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// Unlike the other buttons, this passes an ACTION_VIEW Intent, so the URI
					// opens in whatever app handles it, and the last argument is false instead of
					// true.
					SpaUtil.switchActivity(MainMenuActivity.this, it, false);
				}
			});
		}

		{
			babyRecordsImgBtn = (ImageButton) findViewById(R.id.image_button_main_baby_records);
			babyRecordsImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgMusicPlayer.stop();
					SpaUtil.switchActivity(MainMenuActivity.this, RecordListActivity.class, true);
				}
			});
		}

		{
			aboutImgBtn = (ImageButton) findViewById(R.id.image_button_main_about);
			aboutImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgMusicPlayer.stop();
					SpaUtil.switchActivity(MainMenuActivity.this, AboutActivity.class, true);
				}
			});
		}

		{// 退出
			backImgBtn = (ImageButton) findViewById(R.id.image_button_main_back);
			// One builder is made here and reused on each click; the setters run again every time,
			// replacing the earlier title, message and buttons before show creates a new dialog.
			AlertDialog.Builder builderBack = new AlertDialog.Builder(this);
			backImgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					builderBack.setTitle("退出");
					builderBack.setMessage("是否退出？");
					// Not cancelable, so the Back key and outside taps do not close the dialog;
					// only the two buttons do.
					builderBack.setCancelable(false);
					builderBack.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainMenuActivity.this.finish();
							// finish alone would leave the process and any other activities alive;
							// killing the process ends everything at once, including the music
							// player.
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					});
					builderBack.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builderBack.show();
				}
			});
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	public void onStart() {
		super.onStart();
		Log.i("mainmenu", "onStart");
		Log.i("mainmenu", "onStart");
		Log.i("mainmenu", "onStart");
	}

	public void onResume() {
		super.onResume();
		Log.i("mainmenu", "onResume");
		Log.i("mainmenu", "onResume");
		Log.i("mainmenu", "onResume");
		// onResume also runs right after onCreate, so on first display play is called twice in a
		// row.
		bgMusicPlayer.play();
	}

	public void onPause() {
		super.onPause();
		Log.i("mainmenu", "onPause");
		Log.i("mainmenu", "onPause");
		Log.i("mainmenu", "onPause");
		Log.i("mainmenu", " ");
		// Pauses whenever the menu is covered, for example by another app, and onResume plays it
		// again.
		bgMusicPlayer.pause();
	}

	public void onStop() {
		super.onStop();
		Log.i("mainmenu", "onStop");
		Log.i("mainmenu", "onStop");
		Log.i("mainmenu", "onStop");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key shows the same confirmation as the exit button, but creates a fresh builder
		// each time instead of reusing one.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
			builder.setTitle("退出");
			builder.setMessage("是否退出？");
			builder.setCancelable(false);
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainMenuActivity.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		}
		// Only Back is consumed; other keys, such as volume, reach the default handling.
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
	}
}
