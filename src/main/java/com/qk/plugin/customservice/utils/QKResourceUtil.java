/*
 * Thin wrappers that resolve a resource name to its id through Resources.getIdentifier, each one
 * fixing the resource type.
 */
package com.qk.plugin.customservice.utils;

import android.content.Context;

/** Looks resources up by name in the app's package; 0 when there is none. */
public class QKResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getAnimId(Context context, String name) {
		return getId(context, name, "anim");
	}

	/**
	 * Searches only the app's own package, so platform resources are not found. Callers must check
	 * for 0 before they use the id.
	 */
	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
