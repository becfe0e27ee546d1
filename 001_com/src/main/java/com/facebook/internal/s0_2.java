/*
 * Callback that receives either JSON data through i or an error through r.
 */
package com.facebook.internal;

import org.json.JSONObject;

public interface s0_2 {
	void i(JSONObject data);
	void r(com.facebook.q_2 error);
}
