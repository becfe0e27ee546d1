/*
 * Wraps the Chartboost SDK for native game code: Java methods cache, check and show interstitial
 * and in-play ads, and the SDK's delegate callbacks are forwarded to native methods implemented
 * outside Java through JNI. The constructor registers the object with ActivityManager, so activity
 * lifecycle events reach the SDK through the IActivityStateListener overrides. startSession must
 * run before any ad call, because it starts the SDK with the configured app id and signature and
 * installs this object as the delegate. The last in-play ad fetched by getInPlay is kept in a
 * field that clickInPlay and showInPlay act on.
 */
package com.lorbeza.framework.chartboost;

import android.graphics.Bitmap;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.chartboost.sdk.Model.CBError;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.IActivityStateListener;

import java.io.ByteArrayOutputStream;

public class ChartboostManager extends ChartboostDelegate implements IActivityStateListener {

    public ChartboostManager() {
        Application.trace("ChartBoostManager.<init>()");
        // Once registered, each later activity lifecycle event calls the matching override below,
        // which passes the current activity to the SDK.
        ActivityManager.addActivityStateListener(this);
    }
    
    public void startSession() {
        // The SDK is started and created before it gets this delegate, and is then sent resume and
        // start for the current activity.
        onRecreate(); // first initialization
        Chartboost.setDelegate(this);
        onResume();
        onStart();
    }
    
    public void cacheInterstitial(String location) {
        // Cache a new interstitial from the server
        Chartboost.cacheInterstitial(location);
    }

    public boolean hasCachedInterstitial(String location) {
        // Checks if a local copy already exists
        return Chartboost.hasInterstitial(location);
    }

    /**
     * When nothing is cached for the location, this does nothing and no delegate callback follows.
     */
    public void showInterstitial(String location) {
        // Present an interstitial advertisement if a local copy already exists
        if (hasCachedInterstitial(location)) {
            Chartboost.showInterstitial(location);
        }
    }

    public void closeInterstitial() {
        // Dismissal goes through the SDK's back-press handling rather than a dedicated close call.
        Chartboost.onBackPressed();
    }

    public void cacheInPlay(String location) {
        CBInPlay.cacheInPlay(location);
    }

    public void getInPlay(String location) {
        // The result is kept in m_inPlayAd, so clickInPlay and showInPlay act on the ad from the
        // latest call, or do nothing if that call returned null.
        m_inPlayAd = CBInPlay.getInPlay(location);
        if (m_inPlayAd != null) {
            // Any exception in the icon step is caught and dropped, and then neither onGetInPlay
            // nor onGetInPlayVoid is called.
            try {
                ByteArrayOutputStream awicon = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the output.
                m_inPlayAd.getAppIcon().compress(Bitmap.CompressFormat.PNG, 100, awicon);
                byte [] inPlayIcon = awicon.toByteArray();
                onGetInPlay(inPlayIcon, m_inPlayAd.appName, location);
            }
            catch (Exception e) {
            }
        } else
            onGetInPlayVoid();
    }

    public void clickInPlay() {
        if (m_inPlayAd != null)
            m_inPlayAd.click();
    }

    public void showInPlay() {
        if(m_inPlayAd != null) {
            Application.trace("Chartboostmanager: showInPlay");
            m_inPlayAd.show();
        } else {
            Application.trace("Chartboostmanager: InplayAd is null...can't show");
        }
    }

    public void setAutoCacheAds(boolean value) {
        Application.trace("Chartboostmanager: setAutoCacheAds");
        Chartboost.setAutoCacheAds(value);
    }

    public void setShouldPrefetchVideoContent(boolean value) {
        Application.trace("Chartboostmanager: setShouldPrefetchVideoContent");
        Chartboost.setShouldPrefetchVideoContent(value);
    }

    /**
     * Chartboost delegate
     * Pass app lifecycle events to the Chartboost SDK
     */


    @Override
    public void onStart() {
        Chartboost.onStart(ActivityManager.getActivity());
    }

    @Override
    public void onStop() {
        Chartboost.onStop(ActivityManager.getActivity());
    }

    @Override
    public void onRecreate() {
        // The app id and signature come from the network configuration entries with these keys.
        Chartboost.startWithAppId(ActivityManager.getActivity(), HconfHelper.readNetwork("chartboost app id"), HconfHelper.readNetwork("chartboost signature"));
        Chartboost.onCreate(ActivityManager.getActivity());
    }


  @Override
  public void onRestart() {
  }

    @Override
    public void onResume() {
        Chartboost.onResume(ActivityManager.getActivity());
    }

    @Override
    public void onDestroy() {
        Chartboost.onDestroy(ActivityManager.getActivity());
    }

    @Override
    public void onPause() {
        Chartboost.onPause(ActivityManager.getActivity());
    }

    @Override
    public void didCacheInterstitial(String location) {
        Application.trace("ChartboostListener: cached interstitial");
        onDidCacheInterstitial(true);
    }

    @Override
    public void didClickInterstitial(String location) {
        Application.trace("ChartboostListener: click interstitial");
        // A click and a close report through the same native callback, with true for a click and
        // false for a close.
        onInterstitialClosed(true);
    }

    @Override
    public void didCloseInterstitial(String location) {
        Application.trace("ChartboostListener: closed interstitial");

        onInterstitialClosed(false);
    }


    @Override
    public void didDismissInterstitial(String location) {
        Application.trace("ChartboostListener: dismiss interstitial");
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        // Return true to indicate that the ad can be displayed immediately.
        return true;
    }

  @Override
  public boolean shouldRequestInterstitial(String location) {
    return true;

  }


    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        Application.trace("ChartboostListener: fail to load interstitial with error: " + error.toString());
        // A failed load reports false through the callback that a successful cache reports true
        // on.
        onDidCacheInterstitial(false);
    }


    @Override
    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
        Application.trace("ChartboostListener: Failed to open ad url %s with error: %s", uri, error.toString());
    }

    @Override
    public void didCacheInPlay(String location) {
        onDidCacheInPlay(true);
    }

    @Override
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
        Application.trace("ChartboostListener: Failed to load ad in play %s with error: %s", location, error.toString());
        onDidCacheInPlay(false);
    }

    /**
     * These native methods are the only channel from the delegate callbacks and getInPlay back to
     * native code.
     */
    public native void onDidCacheInterstitial(boolean result);

    public native void onInterstitialClosed(boolean result);

    public native void onDidCacheInPlay(boolean result);

    public native void onGetInPlayVoid();

    public native void onGetInPlay(byte[] data, String name, String location);


    CBInPlay    m_inPlayAd;
}
