/*
 * Asks NotificationManager whether the user allows this app's notifications at all, not whether
 * any single channel is allowed.
 */
package com.qk.plugin.customservice.utils;

import android.app.NotificationManager;
import android.content.Context;

public class PermissionUtils {

	/** Whether the app may post notifications. */
	public static boolean isNotificationEnabled(Context context) {
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}
}
