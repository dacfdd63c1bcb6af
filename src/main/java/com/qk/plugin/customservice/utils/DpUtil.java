/*
 * Reads display measurements from the context's resources: the screen size in pixels, and the
 * status bar height converted to dp.
 */
package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DpUtil {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** The status bar's height in dp. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimen, so the height falls back to
		// 0.
		if (id == 0) {
			return 0;
		}
		// Pixels are divided by density and truncated: 63 px at density 2.625 gives 24.
		return (int) (context.getResources().getDimensionPixelSize(id) / getDisplayMetrics(context).density);
	}

	/** In pixels. */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/** In pixels. */
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}
}
