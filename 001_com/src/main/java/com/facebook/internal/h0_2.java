/*
 * Two entries, each carrying its lowercase wire string in field a.
 */
package com.facebook.internal;

public enum h0_2 {
    ContextChoose("context_choose"),
    JoinTournament("join_tournament");

    public final String a;

    h0_2(final String wireName) {
        this.a = wireName;
    }
}
