package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class CommonUtils {

	/** Whether there is an active, connected network. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The bitmap as a JPEG at quality 100 / count (10 at the least), in Base64 without line breaks. */
	public static String bitmap2Base64(Bitmap bitmap, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(10, 100 / count), out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
