package com.qk.plugin.customservice.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible display frame on each global layout: a shrink of more than 200 px
 * means the soft keyboard came up, a growth of more than 200 px that it went down.
 */
public class SoftKeyBoardListener {
	private static final int THRESHOLD = 200;

	private final View rootView;
	private int visibleHeight;

	private SoftKeyBoardListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int height = r.height();
				if (visibleHeight == 0) {
					visibleHeight = height;
				} else if (visibleHeight - height > THRESHOLD) {
					listener.keyBoardShow(visibleHeight - height);
					visibleHeight = height;
				} else if (height - visibleHeight > THRESHOLD) {
					listener.keyBoardHide(height - visibleHeight);
					visibleHeight = height;
				}
			}
		});
	}

	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
		new SoftKeyBoardListener(activity, listener);
	}

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}
}
