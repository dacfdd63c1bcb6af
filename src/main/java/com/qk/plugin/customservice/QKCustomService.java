/*
 * The plug-in's start. A host app calls init once before it opens ChatActivity; init creates the
 * WebView that every ChatActivity shares and lets the page post result codes to EventBus through
 * the JavaScript interface "QKCustomService".
 */
package com.qk.plugin.customservice;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qk.plugin.customservice.customview.ScrollWebView;
import com.qk.plugin.customservice.utils.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QKCustomService {
	public static String URL;

	private static QKCustomService instance;

	/** Set once the WebViewClient reports that the page finished loading. */
	public boolean isLoad = false;

	private ScrollWebView webView;

	public static synchronized QKCustomService getInstance() {
		if (instance == null) {
			instance = new QKCustomService();
		}
		return instance;
	}

	public ScrollWebView getWebView() {
		return webView;
	}

	public void init(Context context, String url) {
		URL = url;
		new CustomServiceBean(url).save(context);
		isLoad = false;
		webView = new ScrollWebView(context.getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isLoad = true;
			}
		});
		webView.addJavascriptInterface(this, "QKCustomService");
	}

	/** Called by the page: code is the result code that ChatActivity handles, json its message. */
	@JavascriptInterface
	public void postMessage(int code, String json) throws JSONException {
		EventBus.getDefault().post(new EventCenter<>(new JSONObject(json), code));
	}
}
