/*
 * Opens the about screen from the launched menu and checks the picture it shows. It then checks
 * that the back key is consumed, starts the menu and finishes the screen.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;
import org.junit.Test;

public class AboutActivityTest extends AppTest {

	@Test
	public void showsAboutPictureAndBackReturnsToMenu() throws Exception {
		Activity about = open(R.id.image_button_main_about);
		ImageView picture = (ImageView) about.findViewById(R.id.image_view_about);
		// Compares the resource the drawable was created from, not the image's pixels.
		assertEquals(R.drawable.about1, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertTrue(about.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(MainMenuActivity.class.getName(), started(about));
		assertTrue(about.isFinishing());
	}
}
