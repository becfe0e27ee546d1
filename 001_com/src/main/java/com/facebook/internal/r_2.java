/*
 * Maps u_2 ordinals to case numbers: 1 to 1, 0 to 2 and 2 to 3, with any others left at 0.
 */
package com.facebook.internal;

public abstract class r_2 {
    public static final int[] $SwitchMap$com$facebook$u_2;

    static {
        int[] mapping = new int[com.facebook.u_2.values().length];
        mapping[1] = 1;
        mapping[0] = 2;
        mapping[2] = 3;
        $SwitchMap$com$facebook$u_2 = mapping;
    }
}
