package com.ironsource.mediationsdk.logger;

/** ironSource stand-in: an error's code and message. */
public class IronSourceError
{
    private final int m_code;
    private final String m_message;

    public IronSourceError(int code, String message)
    {
        m_code = code;
        m_message = message;
    }

    public int getErrorCode() { return m_code; }
    public String getErrorMessage() { return m_message; }
}
