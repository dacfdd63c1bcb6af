/*
 * A WebView subclass with no behaviour of its own beyond a one-argument constructor. It also
 * declares a listener interface for scroll changes and for reaching the page's end or top.
 */
package com.qk.plugin.customservice.customview;

import android.content.Context;
import android.webkit.WebView;

/** The chat WebView that QKCustomService shares across screens. */
public class ScrollWebView extends WebView {

	public ScrollWebView(Context context) {
		super(context);
	}

	public interface OnScrollChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onPageEnd(int l, int t, int oldl, int oldt);

		void onPageTop(int l, int t, int oldl, int oldt);
	}
}
