/*
 * Keeps one URL string in a private SharedPreferences file: save writes it under a fixed key, and
 * getFromSharedPreferences reads it back into a new instance.
 */
package com.qk.plugin.customservice;

import android.content.Context;
import android.content.SharedPreferences;

/** The chat page's address, kept in SharedPreferences by QKCustomService.init. */
public class CustomServiceBean {
	private static final String PREFS = "qk_custom_service";
	private static final String KEY_URL = "url";

	private final String url;

	public CustomServiceBean(String url) {
		this.url = url;
	}

	public void save(Context context) {
		// apply writes to disk in the background, but a read in the same process right after sees
		// the new value at once.
		prefs(context).edit().putString(KEY_URL, url).apply();
	}

	public static CustomServiceBean getFromSharedPreferences(Context context) {
		// When save never ran, the key is absent and the url is null.
		return new CustomServiceBean(prefs(context).getString(KEY_URL, null));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
