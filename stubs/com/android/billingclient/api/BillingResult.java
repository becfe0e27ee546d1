package com.android.billingclient.api;

/** Play Billing stand-in: a response code and its message. */
public class BillingResult
{
    private final int m_responseCode;
    private final String m_debugMessage;

    /**
     * Play Billing builds results through newBuilder, which this stub lacks.
     */
    BillingResult(int responseCode, String debugMessage)
    {
        m_responseCode = responseCode;
        m_debugMessage = debugMessage;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }

    public String getDebugMessage()
    {
        return m_debugMessage;
    }
}
