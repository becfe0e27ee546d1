/*
 * Runnable over an app-events object, with the constructor used setting the mode. Mode 0 only
 * null-checks the object through getClass. The other mode null-checks it and then registers eight
 * numbered callbacks with y_2, one for each feature from AAM to CloudBridge.
 */
package com.facebook.internal;

public final class e0_2 implements Runnable {
    public final int a;
    public final com.facebook.appevents.q_2 b;

    public e0_2(com.facebook.appevents.q_2 thiz, d0_2 keyRegistrar) {
        this.a = 1;
        this.b = thiz;
    }

    public e0_2(com.facebook.appevents.q_2 thiz) {
        this.a = 0;
        this.b = thiz;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0: {
                var thiz = b;
                thiz.getClass();
                break;
            }
            default: {
                var thiz = b;
                thiz.getClass();
                final var manager = y_2.a;
                // Callback numbers 1 through 8 pair with the features in the order listed here.
                y_2.a(new com.facebook.v_2(1), w_2.AAM);
                y_2.a(new com.facebook.v_2(2), w_2.RestrictiveDataFiltering);
                y_2.a(new com.facebook.v_2(3), w_2.PrivacyProtection);
                y_2.a(new com.facebook.v_2(4), w_2.EventDeactivation);
                y_2.a(new com.facebook.v_2(5), w_2.IapLogging);
                y_2.a(new com.facebook.v_2(6), w_2.ProtectedMode);
                y_2.a(new com.facebook.v_2(7), w_2.MACARuleMatching);
                y_2.a(new com.facebook.v_2(8), w_2.CloudBridge);
                break;
            }
        }
    }
}
