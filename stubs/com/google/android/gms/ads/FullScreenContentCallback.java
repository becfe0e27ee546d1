package com.google.android.gms.ads;

/** Google Mobile Ads stand-in: hears a full-screen ad shown, dismissed or failing to show. */
public abstract class FullScreenContentCallback
{
    public void onAdShowedFullScreenContent() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
