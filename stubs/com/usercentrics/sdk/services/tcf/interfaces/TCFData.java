package com.usercentrics.sdk.services.tcf.interfaces;

/** Usercentrics stand-in: the TCF data, of which the consent string. */
public class TCFData
{
    private final String m_tcString;

    public TCFData(String tcString)
    {
        m_tcString = tcString;
    }

    public String getTcString()
    {
        return m_tcString;
    }
}
