/*
 * Checks which help page a touch selects at 480x320, at 800x480 and at Robolectric's default size.
 * The page is read from the resource behind the help image's background.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpActivityTest extends AppTest {

	private static int touch(Activity help, float x, float y) {
		// Only an ACTION_DOWN is sent, straight to onTouchEvent rather than through the views.
		help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		return shadowOf(help.findViewById(R.id.image_view_help).getBackground()).getCreatedFromResId();
	}

	@Test
	public void areasShowTheirPagesAt480x320And800x480AndBackReturnsToMenu() throws Exception {
		// Qualifiers are set before opening, so the screen is created at that size.
		RuntimeEnvironment.setQualifiers("w480dp-h320dp");
		Activity help = open(R.id.image_button_main_help);
		assertEquals(R.drawable.help3, touch(help, 147, 255));
		assertEquals(R.drawable.help2, touch(help, 40, 142));
		assertEquals(R.drawable.help1, touch(help, 100, 100));
		assertEquals(R.drawable.help1, touch(help, 148, 210));

		RuntimeEnvironment.setQualifiers("w800dp-h480dp");
		help = open(R.id.image_button_main_help);
		assertEquals(R.drawable.help3, touch(help, 69, 306));
		assertEquals(R.drawable.help2, touch(help, 247, 298));
		assertEquals(R.drawable.help2, touch(help, 100, 200));

		assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(MainMenuActivity.class.getName(), started(help));
		assertTrue(help.isFinishing());
	}

	@Test
	public void otherScreenSizesUseTheAreasScaledFrom480x320() throws Exception {
		Activity help = open(R.id.image_button_main_help);
		// These asserts pin the default display at 320 by 470 pixels before the scaled areas are
		// tried.
		assertEquals(320, help.getResources().getDisplayMetrics().widthPixels);
		assertEquals(470, help.getResources().getDisplayMetrics().heightPixels);
		// 480x320's help2 area, x 40 to 147 and y 142 to 200, is x 27 to 98 and y 209 to 293 here.
		assertEquals(R.drawable.help2, touch(help, 67, 250));
		// y 300 lies just below the scaled help2 area, which ends at 293, and selects help3.
		assertEquals(R.drawable.help3, touch(help, 30, 300));
	}
}
