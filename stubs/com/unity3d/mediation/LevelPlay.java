package com.unity3d.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ironSource LevelPlay mediation (an ad service, not rebuilt here): it keeps the
 * metadata and the consent it is given for the ad networks it would mediate.
 */
public class LevelPlay
{
    private static final Map<String, String> s_metaData = new HashMap<String, String>();
    private static Boolean s_consent;

    public static synchronized void setMetaData(String key, String value)
    {
        s_metaData.put(key, value);
    }

    public static synchronized void setConsent(boolean consent)
    {
        s_consent = consent;
    }
}
