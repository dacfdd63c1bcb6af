/*
 * Checks three page commands against Android services. Code 168 puts text on the clipboard, and
 * 169 deletes WebView database and cache files. Code 171 posts a notification only when the app's
 * process is not in the foreground. Each command is sent through ChatTestBase.page, and the test
 * then reads a service shadow or the file system.
 */
package com.qk.plugin.customservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;

import com.qk.plugin.customservice.view.ChatActivity;

import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ClipboardCacheNotificationTest extends ChatTestBase {

	@Test
	public void code168CopiesTheTextToTheClipboard() throws Exception {
		ChatActivity activity = start();
		// The text to copy sits under data.text in the message.
		page(168, "{\"data\":{\"text\":\"order 42\"}}");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("order 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Creates the file and its parent folders so code 169 has something to delete.
	 */
	private static File touch(File file) throws Exception {
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	@Test
	public void code169WipesTheWebViewCache() throws Exception {
		ChatActivity activity = start();
		// The last two entries are the folders two levels above each file, so the whole tree must
		// go, not only the file.
		File[] wiped = {
				touch(activity.getDatabasePath("webview.db")),
				touch(activity.getDatabasePath("webviewCache.db")),
				touch(new File(activity.getCacheDir(), "webviewCache/a/b.txt")).getParentFile().getParentFile(),
				touch(new File(activity.getExternalCacheDir(), "webcache/a/b.txt")).getParentFile().getParentFile(),
		};
		page(169, "{}");
		for (File file : wiped) {
			assertFalse(file.getPath(), file.exists());
		}
	}

	@Test
	public void code171NotifiesOnlyInTheBackground() throws Exception {
		ChatActivity activity = start();
		// Named after the package, which is what ClassUtil.isForeground matches on.
		RunningAppProcessInfo process = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Collections.singletonList(process));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// At foreground importance, no notification may appear.
		process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		page(171, "{\"title\":\"Support\",\"msg\":\"New reply\",\"icon\":\"qk_image_close\",\"id\":\"7\"}");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Cached importance is not foreground, so the same message now posts, with title and msg
		// as the notification's title and text.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		page(171, "{\"title\":\"Support\",\"msg\":\"New reply\",\"icon\":\"qk_image_close\",\"id\":\"7\"}");
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Support", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New reply", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
