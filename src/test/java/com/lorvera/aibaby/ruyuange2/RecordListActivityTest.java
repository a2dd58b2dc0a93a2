/*
 * Tests the list of the baby's recordings, which mirrors the files in the aibaby folder on
 * external storage. Rows can be deleted, opening a row starts the detail screen for that file, and
 * the back key returns to the menu. folder() and openDetail() are shared with the record, detail
 * and Weibo tests.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;

public class RecordListActivityTest extends AppTest {

	/**
	 * Every recording test reads and writes this one folder on Robolectric's external storage.
	 */
	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "aibaby");
	}

	/** Opens the baby's recordings from the menu and taps the row of that file. */
	static Activity openDetail(String name) throws Exception {
		Activity list = open(R.id.image_button_main_baby_records);
		ListView rows = (ListView) list.findViewById(R.id.record_manager_list_view);
		// The row position is the index of the name in folder().list(), which relies on the list's
		// rows being in the same order as the directory listing.
		rows.performItemClick(null, java.util.Arrays.asList(folder().list()).indexOf(name), 0);
		// Returns the detail activity that the list started.
		return follow(list);
	}

	@Test
	public void listsTheTakesDeletesARowsFileAndOpensARowsDetail() throws Exception {
		Activity list = open(R.id.image_button_main_baby_records);
		assertTrue(folder().isDirectory());
		// Opening the screen leaves the folder as a directory even before any file exists; the
		// list starts empty.
		assertEquals(0, ((ListView) list.findViewById(R.id.record_manager_list_view)).getCount());

		new File(folder(), "a.wav").createNewFile();
		new File(folder(), "b.wav").createNewFile();
		new File(folder(), "c.wav").createNewFile();
		// The screen is reopened so it reads the three new files.
		list = open(R.id.image_button_main_baby_records);
		ListView rows = (ListView) list.findViewById(R.id.record_manager_list_view);
		assertEquals(3, rows.getCount());
		// Row 1 is built through the adapter so that its name text and delete button can be
		// reached.
		View row = rows.getAdapter().getView(1, null, rows);
		String name = ((TextView) row.findViewById(R.id.list_file_name)).getText().toString();
		assertEquals(folder().list()[1], name);
		row.findViewById(R.id.list_del_button).performClick();
		assertFalse(new File(folder(), name).exists());
		// The adapter's count drops to 2 at once, without reopening the screen.
		assertEquals(2, rows.getCount());
		assertEquals(2, folder().list().length);

		// After the delete, position 1 opens the detail of the second remaining file, passed in
		// the "name" extra.
		rows.performItemClick(null, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(RecordOperateActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(folder().list()[1], detail.getStringExtra("name"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void backKeyReturnsToMenu() throws Exception {
		Activity list = open(R.id.image_button_main_baby_records);
		// The back key is consumed: onKeyDown returns true.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(MainMenuActivity.class.getName(), started(list));
		assertTrue(list.isFinishing());
	}
}
