/*
 * WebView whose behavior depends on the constructor used. Built from a context alone, it drops a
 * NullPointerException from focus changes. Built with attributes, it still dispatches clicks and
 * touches but always reports them as unhandled by returning false.
 */
package com.facebook.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class z0_2 extends WebView {
	public final int a;

	public z0_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.a = 1;
	}
	public z0_2(Context context) {
		super(context);
		this.a = 0;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		switch (this.a) {
			// A NullPointerException thrown by the superclass is caught and dropped, so the focus
			// change simply has no further effect.
			case 0: {
				try {
					super.onWindowFocusChanged(hasWindowFocus);
				} catch (final NullPointerException ignore) {}
				break;
			}
			case 1: {
				super.onWindowFocusChanged(hasWindowFocus);
				break;
			}
			default: {
				super.onWindowFocusChanged(hasWindowFocus);
				break;
			}
		}
	}

	@Override
	public boolean performClick() {
		switch (this.a) {
			case 0: {
				return super.performClick();
			}
			case 1: {
				super.performClick();
				return false;
			}
			default: {
				return super.performClick();
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (this.a) {
			case 0: {
				return super.onTouchEvent(event);
			}
			case 1: {
				super.onTouchEvent(event);
				return false;
			}
			default: {
				return super.onTouchEvent(event);
			}
		}
	}
}
