package com.google.android.gms.ads;

/** Google Mobile Ads stand-in: hears what an impression earned. */
public interface OnPaidEventListener
{
    void onPaidEvent(AdValue adValue);
}
