/*
 * Tests the record screen. Pressing record a second time releases the first MediaRecorder and
 * starts a new take. Both takes end up as .amr files in the recordings folder, with no colon in
 * their names, and the record list then shows both.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.widget.ListView;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaRecorder;

public class RecordActivityTest extends AppTest {

	@Test
	public void recordingsGoToTheRecordListAndASecondStartEndsTheFirst() throws Exception {
		Activity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		// mRecorder is read by reflection after each click because the second click replaces it;
		// the first recorder must be captured before that.
		Field recorder = RecordActivity.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		click(record, R.id.record_record_image_button);
		MediaRecorder first = (MediaRecorder) recorder.get(record);
		click(record, R.id.record_record_image_button);
		// Robolectric's shadow shows that the first recorder was released when recording
		// restarted.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		click(record, R.id.record_stop_image_button);

		// Only .amr files are counted, so any other files in the shared folder do not affect the
		// count of 2.
		File[] amr = RecordListActivityTest.folder().listFiles((dir, name) -> name.endsWith(".amr"));
		assertEquals(2, amr.length);
		for (File file : amr) {
			// The file name is the failure message, so a bad name shows up in the report.
			assertFalse(file.getName(), file.getName().contains(":"));
		}
		Activity list = open(R.id.image_button_main_baby_records);
		assertEquals(2, ((ListView) list.findViewById(R.id.record_manager_list_view)).getCount());
	}
}
