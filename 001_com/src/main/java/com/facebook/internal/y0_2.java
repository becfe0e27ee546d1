/*
 * Maps z_2 ordinal 1 to case number 1, and every other ordinal to 0.
 */
package com.facebook.internal;

public abstract class y0_2 {
	public static final int[] $SwitchMap$com$facebook$login$z_2;

	static {
		int[] mapping = new int[com.facebook.login.z_2.values().length];
		mapping[1] = 1;
		$SwitchMap$com$facebook$login$z_2 = mapping;
	}
}
