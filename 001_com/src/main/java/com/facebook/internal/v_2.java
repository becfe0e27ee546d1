/*
 * Callback that is told a boolean enabled state through h.
 */
package com.facebook.internal;

public interface v_2 {
	void h(boolean enabled);
}
