/*
 * Checks the app's resource table against R: for every field of every nested class of R, the
 * resource is looked up by name and type in the app's package. Where one exists, its id must equal
 * the R constant, and more than 130 must match.
 */
package com.lorvera.aibaby.ruyuange2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResourcesTest extends AppTest {

	@Test
	public void everyShippedResourceHasTheIdThatRJavaGivesIt() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// getSimpleName gives the resource type, such as id or drawable, as getIdentifier
				// expects it.
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(),
						"com.lorvera.aibaby.ruyuange2");
				// 0 means there is no such resource, so the field is skipped rather than failed.
				if (id != 0) {
					assertEquals(field.getName(), field.getInt(null), id);
					shipped++;
				}
			}
		}
		// The lower bound stops a run in which no lookup matches from passing with nothing
		// checked.
		assertTrue(shipped > 130);
	}
}
