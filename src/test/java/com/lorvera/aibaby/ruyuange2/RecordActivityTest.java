package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RecordActivityTest extends AppTest {

	@Test
	public void recordAndStopLeaveAnAmrFileOnTheSdCard() throws Exception {
		Activity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		click(record, R.id.record_record_image_button);
		click(record, R.id.record_stop_image_button);
		File[] amr = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".amr"));
		assertEquals(1, amr.length);
	}
}
