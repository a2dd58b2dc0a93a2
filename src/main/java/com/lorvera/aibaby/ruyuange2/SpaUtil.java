/*
 * Window setup and screen switching for the activities: the screens here call both window helpers
 * before setting their layout, then move on with switchActivity, finishing themselves when asked.
 */
package com.lorvera.aibaby.ruyuange2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Window;
import android.view.WindowManager;

public final class SpaUtil {

	/** 无标题、全屏；须在 setContentView 之前调用 */
	public static void setFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** 屏幕常亮 */
	public static void setKeepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 切换到 cls 页面；finish 为 true 时关闭当前页面
	 */
	public static void switchActivity(Activity activity, Class<?> cls, boolean finish) {
		switchActivity(activity, new Intent(activity, cls), finish);
	}

	/**
	 * With finish true the current screen leaves the back stack, so back from the new screen
	 * cannot return to it.
	 */
	public static void switchActivity(Activity activity, Intent intent, boolean finish) {
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	public static Bitmap scaleBitmap(Bitmap originalBitmap, int width, int height) {
		return SingActivity.scaleBitmap(originalBitmap, width, height);
	}
}
