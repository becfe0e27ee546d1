package com.google.android.gms.auth;

import android.content.Intent;

/** Google auth stand-in: Google Play services must be installed or updated first. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
    private final int m_connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent)
    {
        super(message, intent);
        m_connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() { return m_connectionStatusCode; }
}
