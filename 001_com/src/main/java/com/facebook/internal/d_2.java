/*
 * a() returns field a only when x_2.o is true and m0_2.b() returns true, otherwise null.
 */
package com.facebook.internal;

public final class d_2 {
	public static d_2 f;
	public String a;
	public long b;
	public String c;
	public String d;
	public boolean e;

	public final String a() {
		boolean sdkReady = com.facebook.x_2.o.get();
		boolean allowed = sdkReady && com.facebook.m0_2.b();
		String localToken = allowed ? this.a : null;
		return localToken;
	}
}
