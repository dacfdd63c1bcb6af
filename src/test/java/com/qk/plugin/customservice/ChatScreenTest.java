/*
 * Robolectric checks of the chat screen's life cycle, seen through its views and the shared
 * WebView: the page loads once, an error page appears with no network or after 30 s, reconnect
 * works, the screen closes and back is handled. Each test opens ChatActivity through ChatTestBase
 * and may play page messages by result code. It then reads view visibility, toasts, the last
 * loaded URL or the last evaluated script.
 */
package com.qk.plugin.customservice;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.qk.plugin.customservice.view.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ChatScreenTest extends ChatTestBase {

	private static int shown(ChatActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Advances the main looper's clock by 30 s and runs every delayed task that falls due within
	 * that time, which is how the load timeout checked below gets to run.
	 */
	private static void wait30s() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	@Test
	public void openLoadsThePageOnceInTheSharedWebView() {
		ChatActivity first = start();
		ViewGroup firstHolder = first.findViewById(R.id.rl_wb_chat);
		assertSame(firstHolder, QKCustomService.getInstance().getWebView().getParent());
		assertEquals(URL, web().getLastLoadedUrl());
		assertEquals(VISIBLE, shown(first, R.id.load_page));
		assertEquals(VISIBLE, shown(first, R.id.close_container));

		// Marks the page as finished through the client that init installed. Loading about:blank
		// next means a fresh load of URL would show up as the last loaded URL.
		web().getWebViewClient().onPageFinished(QKCustomService.getInstance().getWebView(), URL);
		QKCustomService.getInstance().getWebView().loadUrl("about:blank");
		ChatActivity second = open();
		assertSame(second.findViewById(R.id.rl_wb_chat), QKCustomService.getInstance().getWebView().getParent());
		// The WebView has moved, so the first screen's holder is left empty.
		assertEquals(0, firstHolder.getChildCount());
		// Still about:blank, so the second screen reused the loaded page and did not load URL
		// again.
		assertEquals("about:blank", web().getLastLoadedUrl());
		assertEquals(GONE, shown(second, R.id.load_page));
		assertEquals(GONE, shown(second, R.id.close_container));
	}

	@Test
	public void noNetworkShowsToastAndErrorPage() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, CommonUtils.isNetworkAvailable reports false.
		shadowOf(manager).setActiveNetworkInfo(null);
		ChatActivity activity = start();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(VISIBLE, shown(activity, R.id.error_page));
	}

	@Test
	public void errorPageShowsOnlyWhenThePageDidNotLoadIn30s() throws Exception {
		ChatActivity notLoaded = start();
		wait30s();
		assertEquals(VISIBLE, shown(notLoaded, R.id.error_page));

		ChatActivity loaded = start();
		// Code 161 reports the page as loaded, so the same 30 s wait must not show the error page
		// this time.
		page(161, "{}");
		wait30s();
		assertEquals(GONE, shown(loaded, R.id.error_page));
	}

	@Test
	public void reconnectHidesErrorPageAndLoadsAgain() {
		ChatActivity activity = start();
		wait30s();
		// about:blank first, so seeing URL as the last loaded URL proves that the reconnect loaded
		// the page again.
		QKCustomService.getInstance().getWebView().loadUrl("about:blank");
		activity.findViewById(R.id.tv_reconnect).performClick();
		assertEquals(GONE, shown(activity, R.id.error_page));
		assertEquals(VISIBLE, shown(activity, R.id.load_page));
		assertEquals(URL, web().getLastLoadedUrl());
	}

	@Test
	public void closeButtonAndCodes174And163FinishTheScreen() throws Exception {
		ChatActivity tapped = start();
		tapped.findViewById(R.id.close_container).performClick();
		assertTrue(tapped.isFinishing());
		// Each page code gets a fresh screen and must finish it, the same as the close button
		// does.
		for (int code : new int[]{174, 163}) {
			ChatActivity activity = start();
			page(code, "{}");
			assertTrue("code " + code, activity.isFinishing());
		}
	}

	@Test
	public void pageLoadedHidesTheOverlays() throws Exception {
		ChatActivity activity = start();
		page(161, "{}");
		assertEquals(GONE, shown(activity, R.id.img_load_more));
		assertEquals(GONE, shown(activity, R.id.load_page));
		assertEquals(GONE, shown(activity, R.id.close_container));
	}

	@Test
	public void backRunsThePageHandler() {
		start().onBackPressed();
		assertEquals("onBackButtonClick()", lastJs());
	}
}
