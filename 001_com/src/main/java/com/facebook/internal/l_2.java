/*
 * Contract for items that expose a name, a string and an int.
 */
package com.facebook.internal;

public interface l_2 {
	String name();
	String b();
	int a();
}
