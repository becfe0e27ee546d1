package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it keeps the request
 * configuration and initializes at once, on the main thread, with no mediation adapters.
 */
public class MobileAds
{
    private static RequestConfiguration s_config = new RequestConfiguration();

    public static void setRequestConfiguration(RequestConfiguration config) { s_config = config; }

    public static RequestConfiguration getRequestConfiguration() { return s_config; }

    public static void initialize(Context context, final OnInitializationCompleteListener listener)
    {
        new android.os.Handler(context.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
