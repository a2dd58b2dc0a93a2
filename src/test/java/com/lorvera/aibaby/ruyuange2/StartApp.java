/*
 * Launches the app as the launcher would, under Robolectric, and prints the first screen: its
 * title and class, the resource name of each visible ImageButton, and whether each SpaMusicPlayer
 * field is playing and looping. Nothing is asserted.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import java.lang.reflect.Field;
import org.junit.Test;

/**
 * Starts the app as Android's launcher does, under Robolectric, and prints what its first screen
 * shows: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println("== " + screen.getTitle() + ": " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		// Only fields declared by the screen's own class are checked, not those of its
		// superclasses.
		for (Field field : screen.getClass().getDeclaredFields()) {
			if (field.getType() == SpaMusicPlayer.class) {
				field.setAccessible(true);
				SpaMusicPlayer player = (SpaMusicPlayer) field.get(screen);
				System.out.println("music " + field.getName() + ": "
						+ (player.isPlaying() ? "playing" : "silent")
						+ (player.isLooping() ? ", looping" : ""));
			}
		}
	}

	private static void print(View view) {
		// Walks the view tree depth-first and prints only the buttons that are shown.
		if (view instanceof ImageButton && view.isShown()) {
			System.out.println("button " + view.getResources().getResourceEntryName(view.getId()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
