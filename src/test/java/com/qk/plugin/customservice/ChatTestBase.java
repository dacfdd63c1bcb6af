/*
 * Base for the plug-in's Robolectric tests. Every ChatActivity goes through open, which records
 * its controller so destroyOpened can end it after the test. Static screen state is reset before
 * each test.
 */
package com.qk.plugin.customservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qk.plugin.customservice.view.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts the plug-in as a host app does (init, then ChatActivity) and plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
	protected static final String URL = "http://localhost/chat";

	private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();

	@Before
	public void resetStatics() {
		// Static state on ChatActivity survives from one test to the next in the same JVM, so its
		// isLoaded flag is set back to false first.
		ReflectionHelpers.setStaticField(ChatActivity.class, "isLoaded", false);
	}

	@After
	public void destroyOpened() {
		for (ActivityController<ChatActivity> controller : opened) {
			// Runs the rest of each opened screen's life cycle, so no activity from one test stays
			// alive into the next.
			controller.pause().stop().destroy();
		}
	}

	protected ChatActivity start() {
		// init replaces the shared WebView, so start begins from a fresh one, while open alone
		// keeps the current one.
		QKCustomService.getInstance().init(RuntimeEnvironment.getApplication(), URL);
		return open();
	}

	protected ChatActivity open() {
		// setup takes the activity through create, start, post-create, resume and visible.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
		opened.add(controller);
		return controller.get();
	}

	protected ShadowWebView web() {
		return shadowOf(QKCustomService.getInstance().getWebView());
	}

	/** The page posts code with json through the JavaScript interface. */
	protected void page(int code, String json) throws Exception {
		((QKCustomService) web().getJavascriptInterface("QKCustomService")).postMessage(code, json);
		// Runs the main-looper tasks that the post queued, so any work the screen does on the main
		// thread is done before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String lastJs() {
		return web().getLastEvaluatedJavascript();
	}
}
