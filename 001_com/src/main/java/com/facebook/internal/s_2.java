/*
 * Holds three maps given at construction in a, b and c, along with a static shared instance e and
 * a static token d.
 */
package com.facebook.internal;

import common.SharedToken;

import java.util.HashMap;

public final class s_2 {
	public final HashMap a;
	public final HashMap b;
	public final HashMap c;
	public static final SharedToken d = new SharedToken(13);
	public static s_2 e;

	public s_2(
		final HashMap settings,
		final HashMap overrides,
		final HashMap defaults,
		final String trainingDataPath,
		final String vocabFile,
		final String vocabPath
	) {
		this.a = settings;
		this.b = overrides;
		this.c =  defaults;
	}
}
