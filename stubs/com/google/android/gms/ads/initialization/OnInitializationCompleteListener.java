package com.google.android.gms.ads.initialization;

/** Google Mobile Ads stand-in: hears the end of initialization. */
public interface OnInitializationCompleteListener
{
    void onInitializationComplete(InitializationStatus initializationStatus);
}
