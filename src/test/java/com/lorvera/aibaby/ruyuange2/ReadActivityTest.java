/*
 * Tests the read screen opened from the main menu. Play and pause swap their buttons, and the seek
 * bar follows the track position. At the end of the song a cover with replay and next links
 * appears: replay restarts from zero and next moves on to the sing screen. The on-screen back
 * button and the hardware back key both stop playback and return to the menu.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.SeekBar;
import org.junit.Test;

public class ReadActivityTest extends AppTest {

	@Test
	public void playsWithSeekBarPausesAndOffersReplayAndSingingAtTheEnd() throws Exception {
		Activity read = open(R.id.image_button_main_read);
		// The player is fetched by its field name, so renaming mReadPlayer in the screen breaks
		// this test.
		SpaMusicPlayer track = player(read, "mReadPlayer");
		SeekBar bar = (SeekBar) read.findViewById(R.id.read_seek_bar);
		// The seek bar's maximum is the track length in milliseconds, so its progress can be
		// compared directly with playback time.
		assertEquals(SONG_MS, bar.getMax());

		click(read, R.id.image_button_read_play);
		assertTrue(track.isPlaying());
		assertTrue(shown(read, R.id.image_button_read_pause) && !shown(read, R.id.image_button_read_play));
		play(2000);
		// After 2000 ms of play the progress may be off by at most 100 ms in either direction.
		assertEquals(2000, bar.getProgress(), 100);

		click(read, R.id.image_button_read_pause);
		assertFalse(track.isPlaying());
		assertTrue(shown(read, R.id.image_button_read_play) && !shown(read, R.id.image_button_read_pause));
		play(1000);
		// A paused track holds its position exactly at 2000 while 1000 ms pass, so pausing stops
		// the track and does not only swap the buttons.
		assertEquals(2000, track.getCurrentPosition());

		click(read, R.id.image_button_read_play);
		assertFalse(shown(read, R.id.image_view_shade_cover));
		// Playing a full SONG_MS from 2000 ms runs past the end, so the track has stopped and the
		// end cover is up.
		play(SONG_MS);
		assertFalse(track.isPlaying());
		for (int id : new int[] { R.id.image_view_shade_cover, R.id.image_view_tip_motion,
				R.id.image_view_tip_motion_str, R.id.image_button_replay_link,
				R.id.image_button_next_link }) {
			assertTrue(shown(read, id));
		}

		click(read, R.id.image_button_replay_link);
		assertFalse(shown(read, R.id.image_view_shade_cover));
		assertTrue(track.isPlaying());
		play(1000);
		// Replay restarts from zero: 1000 ms later the position is near 1000, not near 3000.
		assertEquals(1000, track.getCurrentPosition(), 100);

		play(SONG_MS);
		click(read, R.id.image_button_next_link);
		assertEquals(SingActivity.class.getName(), started(read));
		assertTrue(read.isFinishing());
	}

	@Test
	public void backButtonAndBackKeyStopAndReturnToMenu() throws Exception {
		// The loop runs twice: pass 0 presses the on-screen back button, and pass 1 sends the back
		// key with a null event.
		for (int back = 0; back < 2; back++) {
			Activity read = open(R.id.image_button_main_read);
			SpaMusicPlayer track = player(read, "mReadPlayer");
			click(read, R.id.image_button_read_play);
			if (back == 0) {
				click(read, R.id.read_back_image_button);
			} else {
				read.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			// Back must leave the player neither playing nor prepared.
			assertFalse(track.isPlaying() || track.isPrepared());
			assertEquals(MainMenuActivity.class.getName(), started(read));
			assertTrue(read.isFinishing());
		}
	}
}
