package com.google.android.gms.common.api;

/** Google Play services stand-in: what a call gives back. */
public interface Result
{
    Status getStatus();
}
