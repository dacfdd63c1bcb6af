package com.qk.plugin.customservice.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qk.plugin.customservice.utils.QKResourceUtil;

/** Posts the page's message notifications on a channel of the plug-in's own. */
public class QKNotification {
	private static final String CHANNEL_ID = "qk_cs_messages";

	/**
	 * Tapping the notification opens pack's launch activity. The small icon is the drawable named
	 * icon, or the app's own icon; a repeated id replaces the earlier notification.
	 */
	public static void notify(Context context, String pack, String title, String subTitle, String icon, String id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int smallIcon = QKResourceUtil.getDrawableId(context, icon);
		if (smallIcon == 0) {
			smallIcon = context.getApplicationInfo().icon;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title).setContentText(subTitle).setSmallIcon(smallIcon).setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(pack);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(id, 0, builder.build());
	}
}
