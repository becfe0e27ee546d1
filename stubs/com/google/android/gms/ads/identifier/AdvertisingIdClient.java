package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id client (an ad service, not rebuilt here): the
 * device's advertising id is a random UUID made once per process, with ad tracking not limited.
 */
public class AdvertisingIdClient
{
    private static Info s_info;

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        if (s_info == null)
            s_info = new Info(UUID.randomUUID().toString(), false);
        return s_info;
    }

    public static final class Info
    {
        private final String m_id;
        private final boolean m_limitAdTracking;

        Info(String id, boolean limitAdTracking)
        {
            m_id = id;
            m_limitAdTracking = limitAdTracking;
        }

        public String getId()
        {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return m_limitAdTracking;
        }
    }
}
