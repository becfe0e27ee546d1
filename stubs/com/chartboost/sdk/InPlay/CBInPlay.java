// A stand-in, not the real SDK: see the class comment and the README.
package com.chartboost.sdk.InPlay;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;
import java.util.Map;

/**
 * Chartboost stand-in: an in-play ad, the icon and name of an app to promote. Cached per location
 * once a session is started; taken by getInPlay.
 */
public class CBInPlay
{
    private static final Map<String, CBInPlay> s_cache = new HashMap<String, CBInPlay>();

    public String appName;
    private final Bitmap m_appIcon;

    private CBInPlay(String location)
    {
        appName = "Promoted app (" + location + ")";
        m_appIcon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        m_appIcon.eraseColor(Color.rgb(0xFF, 0x6F, 0x00));
    }

    public static void cacheInPlay(final String location)
    {
        // Through a delegate call on the main thread, as the SDK does.
        InPlayCache.post(location);
    }

    public static CBInPlay getInPlay(String location)
    {
        return s_cache.remove(location);
    }

    public Bitmap getAppIcon() { return m_appIcon; }
    public String getAppName() { return appName; }
    /** The impression and the click would be reported to the ad server; there is none here. */
    public void show() {}
    public void click() {}

    /** Reaches the SDK's session state and delegate. */
    private static final class InPlayCache extends Chartboost
    {
        static void post(final String location)
        {
            s_handler.post(() -> {
                if (!s_started)
                    s_delegate.didFailToLoadInPlay(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                else
                {
                    s_cache.put(location, new CBInPlay(location));
                    s_delegate.didCacheInPlay(location);
                }
            });
        }
    }
}
