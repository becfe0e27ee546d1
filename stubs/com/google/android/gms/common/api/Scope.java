package com.google.android.gms.common.api;

/** Google Play services stand-in: an OAuth scope a client asks for. */
public final class Scope
{
    public Scope(String uri) {}
}
