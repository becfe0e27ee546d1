/*
 * Holds one shared, thread-safe map in the static field a.
 */
package com.facebook.internal;

import java.util.concurrent.ConcurrentHashMap;

public abstract class o0_2 {

	public static final ConcurrentHashMap a = new ConcurrentHashMap<>();

}
