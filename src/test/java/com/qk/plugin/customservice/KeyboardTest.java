/*
 * Checks the keyboard link between ChatActivity and the page. Changes in the visible frame seen at
 * global layout reach the page by script, and codes 164 and 165 show and hide the soft input.
 */
package com.qk.plugin.customservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qk.plugin.customservice.view.ChatActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

public class KeyboardTest extends ChatTestBase {

	private View decor;
	private int fullHeight;

	/** Under Robolectric the window's visible frame is the display: it loses shrink px, as a keyboard takes them. */
	private void keyboard(int shrink) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight - shrink);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	@Test
	@Config(qualifiers = "420dpi")
	public void keyboardUpAndDownAreToldToThePage() {
		decor = start().getWindow().getDecorView();
		fullHeight = ShadowDisplay.getDefaultDisplay().getHeight();
		// The first layout only records the full height as the baseline.
		keyboard(0);
		// A 150 px shrink is within the 200 px threshold, so nothing is sent.
		keyboard(150);
		assertNull(lastJs());
		keyboard(840);
		// 840 px at 420 dpi, a density of 2.625, is 320 dp, which is the height sent.
		assertEquals("onNativeCall({\"action\":\"setInputArea\",\"params\":{\"height\":320}})", lastJs());
		// Growing back by 840 px passes the threshold the other way.
		keyboard(0);
		assertEquals("onNativeCall({\"action\":\"keyboardHide\"})", lastJs());
	}

	@Test
	public void codes164And165ShowAndHideTheKeyboard() throws Exception {
		ChatActivity activity = start();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		page(164, "{}");
		assertTrue(shadowOf(manager).isSoftInputVisible());
		page(165, "{}");
		assertFalse(shadowOf(manager).isSoftInputVisible());
	}
}
