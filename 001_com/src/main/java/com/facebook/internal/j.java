/*
 * Routes a request code to its handler. The instance map is checked first, then the shared static
 * map, which is read under lock b.
 */
package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;

import locks.LockToken;

public final class j implements com.facebook.j {
    public static final LockToken b = new LockToken(12);
    public final HashMap<Integer, h_2> a = new HashMap<>();
    public static final HashMap<Integer, h_2> c = new HashMap<>();

    /**
     * Returns the chosen handler's result. Returns false when neither map holds a handler for the
     * code.
     */
    public final boolean a(
            final int requestCode, int resultCode, Intent intent
    ) {
        final h_2 handler = a.get(requestCode);
        if (handler != null) {
            return handler.a(intent, resultCode);
        } else {
            h_2 handler2;
            synchronized (b) {
                handler2 = c.get(requestCode);
            }
            if (handler2 != null) {
                return handler2.a(intent, resultCode);
            } else {
                return false;
            }
        }
    }
}
