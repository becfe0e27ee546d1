package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Chartboost stand-in: hears interstitials and in-play ads cached, shown, clicked and closed. */
public abstract class ChartboostDelegate
{
    public boolean shouldRequestInterstitial(String location) { return true; }
    public boolean shouldDisplayInterstitial(String location) { return true; }
    public void didCacheInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
    public void didDismissInterstitial(String location) {}
    public void didCloseInterstitial(String location) {}
    public void didClickInterstitial(String location) {}
    public void didFailToRecordClick(String uri, CBError.CBClickError error) {}
    public void didCacheInPlay(String location) {}
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {}
}
