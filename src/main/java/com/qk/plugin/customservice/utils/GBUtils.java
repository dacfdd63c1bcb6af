package com.qk.plugin.customservice.utils;

import android.webkit.WebView;

import org.json.JSONObject;

public class GBUtils {

	/** Runs the page function onNativeCall with the given JSON. Call on the main thread. */
	public static void callJsFunc(JSONObject json, WebView webView) {
		webView.evaluateJavascript("onNativeCall(" + json + ")", null);
	}
}
