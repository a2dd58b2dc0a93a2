package com.lorvera.aibaby.ruyuange2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device around the app: its decoder's durations, an SD card, a microphone in real time. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final int SONG_MS = 45000;
	private static final List<ActivityController<?>> STARTED = new ArrayList<>();

	@Before
	public void setUpDevice() {
		setDuration(SONG_MS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size * 1000L / 88200);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	/** Each screen the test started pauses and goes, as on the device, so its threads end. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : STARTED) {
			screen.pause().stop().destroy();
		}
		STARTED.clear();
	}

	static void setDuration(int ms) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** Starts the activity that the manifest names MAIN/LAUNCHER, as Android's launcher does. */
	static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		return start(main.setClassName(main.getPackage(), found.get(0).activityInfo.name));
	}

	/** Starts the activity that from started last, with its intent. */
	static <T extends Activity> T follow(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		STARTED.add(screen);
		return screen.setup().get();
	}

	/** Leaves a started screen, as for another app, and comes back to it. */
	static void leaveAndReturn(Activity activity) {
		for (ActivityController<?> screen : STARTED) {
			if (screen.get() == activity) {
				screen.pause().stop().restart().start().resume();
			}
		}
	}

	static Activity open(int menuButton) throws Exception {
		Activity menu = launch();
		click(menu, menuButton);
		return follow(menu);
	}

	static SpaMusicPlayer player(Activity activity, String field) throws Exception {
		java.lang.reflect.Field player = activity.getClass().getDeclaredField(field);
		player.setAccessible(true);
		return (SpaMusicPlayer) player.get(activity);
	}

	static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Lets the device's clock run. */
	static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the app's own threads post, then runs what they posted. */
	static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		Thread.sleep(60);
		for (int i = 0; i < 200 && main.isIdle(); i++) {
			Thread.sleep(10);
		}
		main.idle();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			settle();
		}
	}
}
