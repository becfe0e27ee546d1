// A stand-in, not the real SDK: see the class comment and the README.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import standin.AdPlaceholder;

/**
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt here). While a session is started
 * (until its activity is destroyed), every location's interstitial and in-play ad cache; otherwise
 * they fail with SESSION_NOT_STARTED. An interstitial shows as a placeholder: tapping it is a click,
 * back closes it. The delegate hears back on the main thread.
 */
public class Chartboost
{
    protected static final Handler s_handler = new Handler(Looper.getMainLooper());
    protected static ChartboostDelegate s_delegate = new ChartboostDelegate() {};
    protected static boolean s_started;
    private static Activity s_activity;
    private static final Set<String> s_interstitials = new HashSet<String>();
    private static boolean s_autoCache = true;
    private static TextView s_shown;
    private static String s_shownLocation;

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        s_activity = activity;
        s_started = true;
    }

    public static void setDelegate(ChartboostDelegate delegate) { s_delegate = delegate; }
    public static void setAutoCacheAds(boolean autoCache) { s_autoCache = autoCache; }
    public static boolean getAutoCacheAds() { return s_autoCache; }
    public static void setShouldPrefetchVideoContent(boolean prefetch) {}

    public static void onCreate(Activity activity) { s_activity = activity; }
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}
    /** The session ends with its activity, and what it cached with it. */
    public static void onDestroy(Activity activity)
    {
        if (activity == s_activity)
        {
            s_started = false;
            s_interstitials.clear();
        }
    }

    public static void cacheInterstitial(final String location)
    {
        s_handler.post(() -> {
            if (!s_started)
                s_delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            else if (s_delegate.shouldRequestInterstitial(location))
            {
                s_interstitials.add(location);
                s_delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location)
    {
        return s_interstitials.contains(location);
    }

    public static void showInterstitial(final String location)
    {
        if (!s_interstitials.contains(location) || !s_delegate.shouldDisplayInterstitial(location))
            return;
        s_interstitials.remove(location);
        s_shownLocation = location;
        s_shown = AdPlaceholder.show(s_activity, "Chartboost ad", () -> {
            s_shown = null;
            s_delegate.didClickInterstitial(location);
            dismissed(location);
        });
    }

    /** Closes the interstitial shown, if any; true when there was one. */
    public static boolean onBackPressed()
    {
        if (s_shown == null)
            return false;
        ((ViewGroup) s_shown.getParent()).removeView(s_shown);
        s_shown = null;
        s_delegate.didCloseInterstitial(s_shownLocation);
        dismissed(s_shownLocation);
        return true;
    }

    private static void dismissed(String location)
    {
        s_delegate.didDismissInterstitial(location);
        if (s_autoCache)
            cacheInterstitial(location);
    }
}
