/*
 * Immutable pair of a v_2 listener and a w_2 feature.
 */
package com.facebook.internal;

public final class x_2 {
	public final v_2 a;

	public final w_2 b;

	public x_2(final v_2 listener, final w_2 feature) {
		this.a = listener;
		this.b = feature;
	}
}
