package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** Google Mobile Ads stand-in: hears a rewarded ad loaded or failing to load. */
public abstract class RewardedAdLoadCallback
{
    public void onAdLoaded(RewardedAd ad) {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
