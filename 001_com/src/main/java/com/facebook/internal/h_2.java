/*
 * Callback that takes an Intent and a result code and returns a boolean.
 */
package com.facebook.internal;

import android.content.Intent;

public interface h_2 {
	boolean a(Intent data, int resultCode);
}
