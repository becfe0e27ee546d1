package com.google.android.gms.common.api;

/** Google Play services stand-in: hears a call's result. */
public interface ResultCallback<R extends Result>
{
    void onResult(R result);
}
