/*
 * Tests the detail screen of one recording, reached through the list. It shows the name, the
 * modification time and the duration, plays and pauses with a background polling thread, plays
 * again through listen, deletes after a confirm dialog, and exports by email with a MIME type
 * chosen from the file's extension. take() writes a small file and is reused by the Weibo tests.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RecordOperateActivityTest extends AppTest {

	/**
	 * The parent folders are created so that a take can be written on empty storage, and three
	 * bytes make the file non-empty.
	 */
	static File take(String name) throws Exception {
		File take = new File(RecordListActivityTest.folder(), name);
		take.getParentFile().mkdirs();
		java.nio.file.Files.write(take.toPath(), new byte[] { 1, 2, 3 });
		return take;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether a thread of this screen, such as play()'s polling thread, is still running. */
	private static boolean polling() {
		// Scans every live thread's stack for a frame of a nested or anonymous class of
		// RecordOperateActivity, whose name contains '$'. Any such thread counts, not only
		// play()'s.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(RecordOperateActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void showsTheTakeAndPlaysPausesAndListens() throws Exception {
		File take = take("take.wav");
		// A fixed modification time lets the shown time be compared with Date.toLocaleString of
		// that same value.
		take.setLastModified(1300000000000L);
		// 125000 ms is 125 s, which shows as 2 minutes and 5 seconds.
		setDuration(125000);
		Activity detail = RecordListActivityTest.openDetail("take.wav");
		assertEquals("take.wav", text(detail, R.id.record_info_name_text_view));
		assertEquals("take.wav", ((EditText) detail.findViewById(R.id.record_info_name_edit_text))
				.getText().toString());
		assertEquals(new Date(1300000000000L).toLocaleString(), text(detail, R.id.record_info_time_text_view));
		assertEquals("2 分 5 秒", text(detail, R.id.record_info_sec_text_view));

		SpaMusicPlayer playback = player(detail, "playbackPlayer");
		// Three rounds of play and pause: each play must have a polling thread alive after 150 ms,
		// and 250 ms after each pause gives that thread time to end, so none remain after the
		// loop.
		for (int i = 0; i < 3; i++) {
			click(detail, R.id.record_info_play_image_button);
			assertTrue(playback.isPlaying());
			Thread.sleep(150);
			assertTrue(polling());
			assertTrue(shown(detail, R.id.record_info_pause_image_button));
			assertFalse(shown(detail, R.id.record_info_play_image_button));
			click(detail, R.id.record_info_pause_image_button);
			assertFalse(playback.isPlaying());
			Thread.sleep(250);
		}
		assertFalse(polling());
		assertTrue(shown(detail, R.id.record_info_play_image_button));
		click(detail, R.id.record_info_listen_image_button);
		assertTrue(playback.isPlaying());
		// The volume key is not consumed, so the system still handles it.
		assertFalse(detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		click(detail, R.id.record_info_back_image_button);
		assertFalse(playback.isPlaying());
		assertEquals(RecordListActivity.class.getName(), started(detail));
	}

	@Test
	public void aTakeUnderAMinuteShowsSecondsOnly() throws Exception {
		take("short.wav");
		// 59999 ms gives 59 s: the seconds are truncated, not rounded, and under a minute no
		// minute part is shown.
		setDuration(59999);
		assertEquals("59 秒", text(RecordListActivityTest.openDetail("short.wav"),
				R.id.record_info_sec_text_view));
	}

	@Test
	public void deleteAsksThenDeletesAndReturnsToTheList() throws Exception {
		File take = take("take.wav");
		Activity detail = RecordListActivityTest.openDetail("take.wav");
		click(detail, R.id.record_info_del_image_button);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.del_dlg_cancel_button).performClick();
		play(0);
		assertFalse(ask.isShowing());
		assertTrue(take.exists());

		click(detail, R.id.record_info_del_image_button);
		// OK is pressed on the dialog object from the first tap.
		ask.findViewById(R.id.del_dlg_ok_button).performClick();
		assertFalse(take.exists());
		assertEquals(RecordListActivity.class.getName(), started(detail));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void exportByEmailSendsTheFileWithTypeByItsName() throws Exception {
		// Each case pairs a file name with the type the email intent must carry: .wav gives
		// application/octet-stream, .gz gives application/x-gzip and .txt gives text/plain.
		String[][] cases = { { "take.wav", "application/octet-stream" },
				{ "take.gz", "application/x-gzip" }, { "take.txt", "text/plain" } };
		for (String[] sent : cases) {
			File take = take(sent[0]);
			Activity detail = RecordListActivityTest.openDetail(sent[0]);
			click(detail, R.id.record_info_export_image_button);
			ShadowDialog.getLatestDialog().findViewById(R.id.export_dlg_email_button).performClick();
			Intent mail = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			// The attachment is the take itself, passed as a file URI in EXTRA_STREAM.
			assertEquals(Uri.fromFile(take), mail.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(sent[1], mail.getType());
		}
	}
}
