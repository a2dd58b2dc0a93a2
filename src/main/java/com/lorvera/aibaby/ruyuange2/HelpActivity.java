/*
 * Shows a help screen whose image switches among three help pages, depending on which of three
 * on-screen areas the user touches, and returns to the main menu on Back. onCreate records the
 * display size. onTouchEvent then uses that size either to test the raw touch against areas drawn
 * for 800x480 or to scale it into 480x320 coordinates. In both cases touchedRect does the
 * rectangle test.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HelpActivity extends Activity {
	private int screenWidth;
	private int screenHeight;
	private ImageView helpContentImgView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.help);
		helpContentImgView = (ImageView) findViewById(R.id.image_view_help);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Hit areas are pixel rectangles for 480x320 and 800x480 screens. On any other resolution
		// the touch is scaled to 480x320 and matched against those areas.
		if (!(800 == screenWidth && 480 == screenHeight)) {
			// Example: on a 960x540 display a touch at (100, 200) becomes (50, about 118.5), which
			// falls in the first area and shows help1.
			x = x * 480 / screenWidth;
			y = y * 320 / screenHeight;
			if (touchedRect(x, y, 40, 85, 147, 129)) {
				helpContentImgView.setBackgroundResource(R.drawable.help1);
			} else if (touchedRect(x, y, 40, 142, 147, 200)) {
				helpContentImgView.setBackgroundResource(R.drawable.help2);
			} else if (touchedRect(x, y, 40, 202, 147, 255)) {
				helpContentImgView.setBackgroundResource(R.drawable.help3);
			}
		} else {
			// Only an exact 800x480 display tests the raw pixel coordinates without scaling.
			if (touchedRect(x, y, 69, 128, 247, 193)) {
				helpContentImgView.setBackgroundResource(R.drawable.help1);
			} else if (touchedRect(x, y, 69, 213, 247, 298)) {
				helpContentImgView.setBackgroundResource(R.drawable.help2);
			} else if (touchedRect(x, y, 69, 306, 247, 378)) {
				helpContentImgView.setBackgroundResource(R.drawable.help3);
			}
		}
		// Every touch is reported as handled, including touches outside all three areas, which
		// leave the image unchanged.
		return true;
	}
	
	/**
	 * Edges are inclusive: a point lying exactly on x1, x2, y1 or y2 counts as inside.
	 */
	public boolean touchedRect(float x, float y, float x1, float y1, float x2, float y2) {
		return !(x < x1) && !(x > x2) && !(y < y1) && !(y > y2);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			SpaUtil.switchActivity(this, MainMenuActivity.class, true);
		}
		// Only Back is consumed; other keys, such as volume, reach the default handling.
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
	}
}
