/*
 * BundleHolder subclass that only forwards a Bundle and a name to its parent.
 */
package com.facebook.internal;

import android.os.Bundle;

import bundles.BundleHolder;

public final class i0 extends BundleHolder {
	public i0(Bundle bundle, String name) {
		super(bundle, name);
	}
}
