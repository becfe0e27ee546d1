package com.google.android.gms.ads;

/** Google Mobile Ads stand-in: an error's code and message. */
public class AdError
{
    private final int m_code;
    private final String m_message;

    public AdError(int code, String message, String domain)
    {
        m_code = code;
        m_message = message;
    }

    public int getCode() { return m_code; }
    public String getMessage() { return m_message; }
}
