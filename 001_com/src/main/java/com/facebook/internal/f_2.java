/*
 * Immutable holder of a single int that is set at construction.
 */
package com.facebook.internal;

public final class f_2 {
	public final int a;

	public f_2(final int value) {
		a = value;
	}
}
