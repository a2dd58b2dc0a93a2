/*
 * Shows the about layout full screen with the display kept on; the back key starts the main menu
 * and finishes this screen.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class AboutActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpaUtil.setFullScreen(this);
		SpaUtil.setKeepScreenOn(this);
		setContentView(R.layout.about);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			SpaUtil.switchActivity(this, MainMenuActivity.class, true);
		}
		// True consumes the back key; every other key gets the default handling.
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
	}
}
