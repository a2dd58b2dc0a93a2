/*
 * Drives the karaoke screen from the menu through real recordings. AppTest's microphone yields
 * 88200 bytes per second of wall time, so each take writes real WAV data into the aibaby folder on
 * external storage. The tests then check which files survive, which buttons respond and what the
 * screen shows.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TreeSet;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CaraOKActivityTest extends AppTest {

	private static File folder() {
		// Takes are expected in an aibaby folder at the root of external storage.
		return new File(Environment.getExternalStorageDirectory(), "aibaby");
	}

	/** Records a take of about half a second and stops it; returns its file. */
	private static File recordTake(Activity karaoke) throws Exception {
		// Taken before recording, so the name's first twelve digits, down to the minute, match;
		// the last two are the seconds.
		String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		click(karaoke, R.id.record_record_image_button);
		assertTrue(player(karaoke, "bgMusicPlayer").isPlaying());
		assertFalse(clickable(karaoke, R.id.record_record_image_button));
		// The real sleep lets the recorder thread read about half a second, 44100 bytes, while
		// play advances the main looper's clock by the same amount.
		Thread.sleep(500);
		play(500);
		click(karaoke, R.id.record_stop_image_button);
		assertFalse(player(karaoke, "bgMusicPlayer").isPlaying());
		File[] takes = folder().listFiles();
		// The take must be the folder's only file, so this helper suits only a test's first take.
		assertEquals(1, takes.length);
		assertTrue(takes[0].getName(), takes[0].getName().matches(now + "\\d\\d\\.wav"));
		return takes[0];
	}

	private static boolean clickable(Activity activity, int id) {
		return activity.findViewById(id).isClickable();
	}

	/** A WAV file: 16-bit PCM, mono, 44100 Hz, with its sizes filled in. */
	static void assertWave(File file) throws Exception {
		// For example, a take of 44100 data bytes gives a 44144-byte file, a RIFF size of 44136 at
		// offset 4 and a data size of 44100 at offset 40.
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath()), 0, 44)
				.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(header.array(), 0, 4, "US-ASCII"));
		assertEquals(file.length() - 8, header.getInt(4));
		assertEquals("WAVEfmt ", new String(header.array(), 8, 8, "US-ASCII"));
		// Offsets 20, 22, 24 and 34 hold format 1 for PCM, one channel, the sample rate and 16
		// bits per sample.
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		assertEquals(16, header.getShort(34));
		assertEquals(file.length() - 44, header.getInt(40));
		// A file longer than the header proves some audio was written.
		assertTrue(file.length() > 44);
	}

	@Test
	public void recordsAWaveTakeListensSavesAndKeepsItOnBack() throws Exception {
		Activity karaoke = open(R.id.image_button_main_karaoke);
		File take = recordTake(karaoke);
		assertWave(take);

		click(karaoke, R.id.record_listen_image_button);
		assertTrue(player(karaoke, "playbackPlayer").isPlaying());

		click(karaoke, R.id.record_save_image_button);
		Dialog save = ShadowDialog.getLatestDialog();
		// The save dialog's name field starts with the take's file name.
		assertEquals(take.getName(),
				((EditText) save.findViewById(R.id.save_dlg_name_edit)).getText().toString());
		save.findViewById(R.id.save_dlg_ok_button).performClick();
		// Runs the work queued on the main looper before checking that OK closed the dialog.
		play(0);
		assertFalse(save.isShowing());

		click(karaoke, R.id.record_back_image_button);
		assertTrue(take.exists());
		assertEquals(MainMenuActivity.class.getName(), started(karaoke));
		assertTrue(karaoke.isFinishing());
	}

	@Test
	public void cancelledSaveLeavesTheTakeUnsavedSoBackDeletesIt() throws Exception {
		Activity karaoke = open(R.id.image_button_main_karaoke);
		File take = recordTake(karaoke);
		click(karaoke, R.id.record_save_image_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.save_dlg_cancel_button).performClick();
		assertTrue(take.exists());
		click(karaoke, R.id.record_back_image_button);
		assertFalse(take.exists());
	}

	@Test
	public void aNewTakeDropsTheLastOneUnlessItWasSaved() throws Exception {
		Activity karaoke = open(R.id.image_button_main_karaoke);
		String[] takes = new String[4];
		for (int i = 0; i < takes.length; i++) {
			// Names have one-second resolution, so each take starts in a later second.
			Thread.sleep(1000);
			click(karaoke, R.id.record_record_image_button);
			play(100);
			click(karaoke, R.id.record_stop_image_button);
			// Names sort by time, so the largest is the take just made.
			takes[i] = Collections.max(Arrays.asList(folder().list()));
			if (i == 1) {
				click(karaoke, R.id.record_save_image_button);
				ShadowDialog.getLatestDialog().findViewById(R.id.save_dlg_ok_button).performClick();
			}
		}
		// Only take 1, which was saved, and take 3, the latest, remain; unsaved takes 0 and 2 went
		// once a later take was made.
		assertEquals(new TreeSet<>(Arrays.asList(takes[1], takes[3])),
				new TreeSet<>(Arrays.asList(folder().list())));
		click(karaoke, R.id.record_back_image_button);
		// Back then removes the unsaved latest take too.
		assertArrayEquals(new String[] { takes[1] }, folder().list());
	}

	@Test
	public void leavingAndComingBackBeforeAnyTakeKeepsListenAndSaveOff() throws Exception {
		Activity karaoke = open(R.id.image_button_main_karaoke);
		// Pausing, stopping and resuming before any recording must not turn on listen or save,
		// which need a take.
		leaveAndReturn(karaoke);
		assertFalse(clickable(karaoke, R.id.record_save_image_button));
		assertFalse(clickable(karaoke, R.id.record_listen_image_button));
		assertTrue(clickable(karaoke, R.id.record_record_image_button));
	}

	@Test
	public void eachTakeRevealsTheLyricsFromTheStart() throws Exception {
		Activity karaoke = open(R.id.image_button_main_karaoke);
		ImageView lyrics = (ImageView) karaoke.findViewById(R.id.record_upper_lrc_image_view);
		Bitmap firstWord = null;
		for (int take = 0; take < 2; take++) {
			click(karaoke, R.id.record_record_image_button);
			// At 12.3 s the first lyric bitmap is showing; 0.7 s later, at 13 s, a different one
			// has replaced it.
			play(12300);
			settle();
			if (firstWord == null) {
				firstWord = ((BitmapDrawable) lyrics.getDrawable()).getBitmap();
			}
			// On the second take the same bitmap object shows again at 12.3 s, so the lyrics
			// restarted from the beginning.
			assertSame(firstWord, ((BitmapDrawable) lyrics.getDrawable()).getBitmap());
			play(700);
			settle();
			assertNotSame(firstWord, ((BitmapDrawable) lyrics.getDrawable()).getBitmap());
			click(karaoke, R.id.record_stop_image_button);
			settle();
		}
	}

	@Test
	public void theSongsEndStopsTheTake() throws Exception {
		Activity karaoke = open(R.id.image_button_main_karaoke);
		click(karaoke, R.id.record_record_image_button);
		// 45000 ms, the length every MediaPlayer reports under AppTest, runs the song to its end
		// without pressing stop.
		play(SONG_MS);
		settle();
		assertTrue(clickable(karaoke, R.id.record_record_image_button));
		assertFalse(clickable(karaoke, R.id.record_stop_image_button));
		// A take ended by the song still gets its sizes written into the header.
		assertWave(folder().listFiles()[0]);
	}

	@Test
	public void withoutSdCardRecordAsksForOneAndRecordsNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity karaoke = open(R.id.image_button_main_karaoke);
		click(karaoke, R.id.record_record_image_button);
		assertEquals("请插入SD卡！", ShadowToast.getTextOfLatestToast());
		assertFalse(player(karaoke, "bgMusicPlayer").isPlaying());
		// The folder is not even created, so nothing was written.
		assertFalse(folder().exists());
	}
}
