package com.android.billingclient.api;

/** Play Billing stand-in: the user's billing country. */
public class BillingConfig
{
    private final String m_countryCode;

    BillingConfig(String countryCode)
    {
        m_countryCode = countryCode;
    }

    public String getCountryCode()
    {
        return m_countryCode;
    }
}
