package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local replacement for the MobileAppTracker SDK, which no registry serves: it keeps the ids it is
 * started with, the user's fields it is given, and the actions and sessions it measures, where the
 * SDK would send them to its server.
 */
public class MobileAppTracker
{
    private static MobileAppTracker s_instance;

    private final String m_advertiserId;
    private final String m_conversionKey;
    private String m_referralSource;
    private final Map<String, Object> m_fields = new HashMap<String, Object>();
    private final List<String> m_actions = new ArrayList<String>();

    private MobileAppTracker(String advertiserId, String conversionKey)
    {
        m_advertiserId = advertiserId;
        m_conversionKey = conversionKey;
    }

    /**
     * The context is ignored here and nothing is sent, whereas the real SDK uses the context to
     * set itself up.
     */
    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey)
    {
        s_instance = new MobileAppTracker(advertiserId, conversionKey);
        return s_instance;
    }

    public static synchronized MobileAppTracker getInstance()
    {
        return s_instance;
    }

    /** The app that opened this one, from the activity's launch. */
    public void setReferralSources(Activity activity)
    {
        m_referralSource = activity.getCallingPackage();
    }

    public synchronized void measureAction(String name, double revenue, String currency, String refId)
    {
        m_actions.add(name + " ref=" + refId + " revenue=" + revenue + " " + currency);
    }

    public synchronized void measureAction(String name, List<MATEventItem> items, double revenue, String currency, String refId, String receiptData, String receiptSignature)
    {
        m_actions.add(name + " ref=" + refId + " revenue=" + revenue + " " + currency + " receipt=" + receiptData + "/" + receiptSignature + " items=" + items);
    }

    public synchronized void measureSession()
    {
        m_actions.add("session");
    }

    private synchronized void set(String field, Object value) { m_fields.put(field, value); }

    public void setExistingUser(boolean existing) { set("existingUser", existing); }
    public void setGoogleAdvertisingId(String id, boolean limitAdTracking) { set("googleAdvertisingId", id); set("googleAdTrackingLimited", limitAdTracking); }
    public void setAge(int age) { set("age", age); }
    public void setGender(int gender) { set("gender", gender); }
    public void setAppAdTrackingEnabled(boolean enabled) { set("appAdTracking", enabled); }
    public void setDebugMode(boolean debug) { set("debugMode", debug); }
    public void setCurrencyCode(String code) { set("currencyCode", code); }
    public void setEventAttribute1(String value) { set("eventAttribute1", value); }
    public void setEventAttribute2(String value) { set("eventAttribute2", value); }
    public void setEventAttribute3(String value) { set("eventAttribute3", value); }
    public void setEventAttribute4(String value) { set("eventAttribute4", value); }
    public void setEventAttribute5(String value) { set("eventAttribute5", value); }
    public void setFacebookUserId(String id) { set("facebookUserId", id); }
    public void setGoogleUserId(String id) { set("googleUserId", id); }
    public void setTwitterUserId(String id) { set("twitterUserId", id); }
    public void setUserEmail(String email) { set("userEmail", email); }
    public void setUserId(String id) { set("userId", id); }
    public void setAltitude(double altitude) { set("altitude", altitude); }
    public void setLatitude(double latitude) { set("latitude", latitude); }
    public void setLongitude(double longitude) { set("longitude", longitude); }
}
