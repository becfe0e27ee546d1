package com.google.android.gms.common.api;

/** Google Play services stand-in: the status of a call. */
public final class Status
{
    private final int m_statusCode;

    public Status(int statusCode) { m_statusCode = statusCode; }

    public int getStatusCode() { return m_statusCode; }

    public boolean isSuccess() { return m_statusCode <= 0; }
}
