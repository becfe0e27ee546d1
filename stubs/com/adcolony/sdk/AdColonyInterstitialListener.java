package com.adcolony.sdk;

/** AdColony stand-in: hears an interstitial request filled or not, opened, closed, expiring. */
public abstract class AdColonyInterstitialListener
{
    public abstract void onRequestFilled(AdColonyInterstitial ad);
    public void onRequestNotFilled(AdColonyZone zone) {}
    public void onOpened(AdColonyInterstitial ad) {}
    public void onClosed(AdColonyInterstitial ad) {}
    public void onExpiring(AdColonyInterstitial ad) {}
}
