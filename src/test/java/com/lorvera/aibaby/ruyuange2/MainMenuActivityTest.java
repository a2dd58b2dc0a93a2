/*
 * Launches the menu as the launcher would, then checks its looping music, the screen each button
 * opens, the browser link, the exit dialog and that keys the menu doesn't use are passed on.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainMenuActivityTest extends AppTest {

	private static SpaMusicPlayer music(Activity menu) throws Exception {
		return player(menu, "bgMusicPlayer");
	}

	@Test
	public void launcherStartsMenuWithLoopingMusicAndEachButtonOpensItsScreen() throws Exception {
		int[] buttons = { R.id.image_button_main_read, R.id.image_button_main_sing,
				R.id.image_button_main_karaoke, R.id.image_button_main_help,
				R.id.image_button_main_baby_records, R.id.image_button_main_about };
		Class<?>[] screens = { ReadActivity.class, SingActivity.class, CaraOKActivity.class,
				HelpActivity.class, RecordListActivity.class, AboutActivity.class };
		// A fresh menu is launched for each button, since each click finishes the menu it was made
		// on.
		for (int i = 0; i < buttons.length; i++) {
			Activity menu = launch();
			assertTrue(menu instanceof MainMenuActivity);
			assertTrue(music(menu).isPlaying() && music(menu).isLooping());
			// Reads the private MediaPlayer inside SpaMusicPlayer to get the volume set on it.
			java.lang.reflect.Field device = SpaMusicPlayer.class.getDeclaredField("musicPlayer");
			device.setAccessible(true);
			// Step 7 of 15, as the share of full volume that MediaPlayer takes.
			assertEquals(7 / 15f, shadowOf((MediaPlayer) device.get(music(menu))).getLeftVolume(), 0.001f);
			click(menu, buttons[i]);
			// Opening a screen leaves the menu's music stopped and the menu finishing.
			assertFalse(music(menu).isPlaying());
			assertEquals(screens[i].getName(), started(menu));
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void moreSongsOpensBrowserAndKeepsMenu() throws Exception {
		Activity menu = launch();
		click(menu, R.id.image_button_main_more_songs);
		// A VIEW intent is started for the browser while the menu stays open with its music
		// stopped.
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://203.0.113.10/", browser.getDataString());
		assertFalse(menu.isFinishing());
		assertFalse(music(menu).isPlaying());
	}

	@Test
	public void backButtonAndBackKeyAskBeforeExit() throws Exception {
		Activity menu = launch();
		click(menu, R.id.image_button_main_back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The negative button only closes the dialog; play(0) runs the queued main-looper work
		// before the checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		play(0);
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());

		// The back key is consumed and shows a new dialog instead of the dismissed one.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}

	/** A key that a screen doesn't use, such as volume, is left to the system. */
	@Test
	public void volumeKeysReachTheSystemOnTheMenuAndItsScreens() throws Exception {
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// False means the screen left the key to the system.
		assertFalse(launch().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		// Each of these screens is opened from a freshly launched menu.
		for (int button : new int[] { R.id.image_button_main_read, R.id.image_button_main_sing,
				R.id.image_button_main_karaoke, R.id.image_button_main_help,
				R.id.image_button_main_about }) {
			Activity screen = open(button);
			// The screen's class name labels any failure.
			assertFalse(screen.getClass().getName(), screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		}
	}
}
