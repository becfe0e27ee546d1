/*
 * Callback that receives a result Bundle together with an error value.
 */
package com.facebook.internal;

import android.os.Bundle;

public interface v0_2 {
	void a(Bundle result, com.facebook.q_2 error);
}
