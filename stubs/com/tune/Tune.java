package com.tune;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local replacement for the Tune attribution SDK, which no registry serves: it keeps the ids it
 * is started with, the user's fields it is given, and the events and sessions it measures, where
 * the SDK would send them to its server.
 */
public class Tune
{
    private static Tune s_instance;

    private final String m_advertiserId;
    private final String m_conversionKey;
    private final Map<String, Object> m_fields = new HashMap<String, Object>();
    private final List<TuneEvent> m_events = new ArrayList<TuneEvent>();
    private int m_sessions;

    private Tune(String advertiserId, String conversionKey)
    {
        m_advertiserId = advertiserId;
        m_conversionKey = conversionKey;
    }

    /**
     * The context is ignored here and nothing is sent, whereas the real SDK uses the context to
     * set itself up.
     */
    public static synchronized Tune init(Context context, String advertiserId, String conversionKey)
    {
        s_instance = new Tune(advertiserId, conversionKey);
        return s_instance;
    }

    public static synchronized Tune getInstance()
    {
        return s_instance;
    }

    public synchronized void measureEvent(TuneEvent event) { m_events.add(event); }
    public synchronized void measureSession() { m_sessions++; }

    private synchronized void set(String field, Object value) { m_fields.put(field, value); }

    public void setExistingUser(boolean existing) { set("existingUser", existing); }
    public void setGoogleAdvertisingId(String id, boolean limitAdTracking) { set("googleAdvertisingId", id); set("googleAdTrackingLimited", limitAdTracking); }
    public void setAge(int age) { set("age", age); }
    public void setGender(TuneGender gender) { set("gender", gender); }
    public void setAppAdTrackingEnabled(boolean enabled) { set("appAdTracking", enabled); }
    public void setDebugMode(boolean debug) { set("debugMode", debug); }
    public void setCurrencyCode(String code) { set("currencyCode", code); }
    public void setFacebookUserId(String id) { set("facebookUserId", id); }
    public void setGoogleUserId(String id) { set("googleUserId", id); }
    public void setTwitterUserId(String id) { set("twitterUserId", id); }
    public void setUserEmail(String email) { set("userEmail", email); }
    public void setUserId(String id) { set("userId", id); }
    public void setAltitude(double altitude) { set("altitude", altitude); }
    public void setLatitude(double latitude) { set("latitude", latitude); }
    public void setLongitude(double longitude) { set("longitude", longitude); }
    public void setPackageName(String name) { set("packageName", name); }
}
