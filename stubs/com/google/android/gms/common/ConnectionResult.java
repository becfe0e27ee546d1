package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** Google Play services stand-in: why a connection failed, and how the user can resolve it. */
public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;

    private final int m_errorCode;
    private final PendingIntent m_resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution)
    {
        m_errorCode = errorCode;
        m_resolution = resolution;
    }

    public int getErrorCode() { return m_errorCode; }

    /**
     * A null resolution throws NullPointerException here; the real class does nothing without a
     * resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        activity.startIntentSenderForResult(m_resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    @Override
    public String toString() { return "ConnectionResult{statusCode=" + m_errorCode + "}"; }
}
