package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK (an ad service, not rebuilt here). Requests for the zones it was
 * configured with fill; others are not filled. Listeners hear back on the main thread.
 */
public class AdColony
{
    static Activity s_activity;
    static AdColonyRewardListener s_rewardListener;
    private static final Set<String> s_zones = new HashSet<String>();
    private static final Handler s_handler = new Handler(Looper.getMainLooper());

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds)
    {
        s_activity = activity;
        if (zoneIds != null)
            s_zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean setAppOptions(AdColonyAppOptions options)
    {
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener)
    {
        s_rewardListener = listener;
        return true;
    }

    public static AdColonyZone getZone(String zoneId)
    {
        return new AdColonyZone(zoneId, s_zones.contains(zoneId));
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener)
    {
        return request(zoneId, listener, false);
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options)
    {
        // Passing options makes the request rewarded here, whereas the real AdColony SDK decides
        // that from the zone's setup, not from these options.
        return request(zoneId, listener, true);
    }

    private static boolean request(String zoneId, final AdColonyInterstitialListener listener, final boolean rewarded)
    {
        final AdColonyZone zone = getZone(zoneId);
        s_handler.post(() -> {
            if (zone.isValid())
                listener.onRequestFilled(new AdColonyInterstitial(zone, listener, rewarded));
            else
                listener.onRequestNotFilled(zone);
        });
        return true;
    }
}
