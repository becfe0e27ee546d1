package com.google.android.gms.ads;

/** Google Mobile Ads stand-in: what an impression earned. */
public class AdValue
{
    private final int m_precision;
    private final String m_currencyCode;
    private final long m_valueMicros;

    public AdValue(int precision, String currencyCode, long valueMicros)
    {
        m_precision = precision;
        m_currencyCode = currencyCode;
        m_valueMicros = valueMicros;
    }

    public int getPrecisionType() { return m_precision; }
    public String getCurrencyCode() { return m_currencyCode; }
    public long getValueMicros() { return m_valueMicros; }
}
