package com.google.android.gms.common.api;

/** Google Play services stand-in: an API a client can use. */
public final class Api
{
    public Api(String name) {}
}
