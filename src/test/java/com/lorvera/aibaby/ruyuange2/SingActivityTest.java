/*
 * Tests the sing screen, which holds two players: the original song in mYCPlayer and the backing
 * track in mBZPlayer. Switching between them carries the position over and keeps the paused or
 * playing state. As the song runs, the timeline swaps the background and lyric images. At the end
 * a cover and a motion tip appear while motionMusicPlayer plays; replay stops it and restarts the
 * song, and next moves on to the karaoke screen.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import org.junit.Test;

public class SingActivityTest extends AppTest {

	/** The song goes on in steps of a second, several in each period of the timeline. */
	private static void sing(int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			play(1000);
			settle();
		}
	}

	@Test
	public void switchesPauseAndPlayKeepTheTrackOnScreenAndTheTimelineRunsToTheTip() throws Exception {
		Activity sing = open(R.id.image_button_main_sing);
		SpaMusicPlayer original = player(sing, "mYCPlayer");
		SpaMusicPlayer backing = player(sing, "mBZPlayer");
		ImageView bg = (ImageView) sing.findViewById(R.id.sing_bg_image_view);
		ImageView lyrics = (ImageView) sing.findViewById(R.id.sing_lyr_upper_image_view);

		click(sing, R.id.sing_play_image_button);
		assertTrue(original.isPlaying() && !backing.isPlaying());
		Drawable before = bg.getDrawable();
		sing(4);
		// After 4 s the background holds a different drawable object.
		assertNotSame(before, bg.getDrawable());
		assertTrue(shown(sing, R.id.sing_lyr_under_image_view));

		click(sing, R.id.sing_banzou_image_button);
		play(0);
		assertTrue(backing.isPlaying() && !original.isPlaying());
		// The backing track starts at the position the original had reached.
		assertEquals(original.getCurrentPosition(), backing.getCurrentPosition());
		assertTrue(shown(sing, R.id.sing_yuanchang_image_button));
		assertFalse(shown(sing, R.id.sing_banzou_image_button));
		click(sing, R.id.sing_pause_image_button);
		assertFalse(backing.isPlaying() || original.isPlaying());
		click(sing, R.id.sing_play_image_button);
		assertTrue(backing.isPlaying() && !original.isPlaying());
		before = bg.getDrawable();
		sing(10);
		assertNotSame(before, bg.getDrawable());
		assertTrue(lyrics.getDrawable() != null);

		click(sing, R.id.sing_yuanchang_image_button);
		play(0);
		click(sing, R.id.sing_pause_image_button);
		click(sing, R.id.sing_play_image_button);
		assertTrue(original.isPlaying() && !backing.isPlaying());
		// Switching back gives the original the backing track's position.
		assertEquals(backing.getCurrentPosition(), original.getCurrentPosition());

		assertFalse(shown(sing, R.id.image_view_shade_cover));
		// Playing SONG_MS / 1000 more seconds from the current position runs past the end.
		sing(SONG_MS / 1000);
		assertTrue(shown(sing, R.id.image_view_shade_cover) && shown(sing, R.id.image_view_tip_motion_str));
		assertTrue(player(sing, "motionMusicPlayer").isPlaying());

		click(sing, R.id.image_button_replay_link);
		assertFalse(shown(sing, R.id.image_view_shade_cover));
		assertTrue(original.isPlaying());
		assertFalse(player(sing, "motionMusicPlayer").isPlaying());
		play(SONG_MS);
		settle();
		click(sing, R.id.image_button_next_link);
		assertEquals(CaraOKActivity.class.getName(), started(sing));
		assertTrue(sing.isFinishing());
	}

	@Test
	public void backStopsTheSongAndReturnsToMenu() throws Exception {
		Activity sing = open(R.id.image_button_main_sing);
		click(sing, R.id.sing_play_image_button);
		click(sing, R.id.sing_back_image_button);
		assertFalse(player(sing, "mYCPlayer").isPlaying());
		assertEquals(MainMenuActivity.class.getName(), started(sing));
		assertTrue(sing.isFinishing());
	}
}
