package com.lorbeza.framework.admob;

/** What one rewarded ad impression earned, and the ad source that served it. */
public class AdMobAdInfos
{
    public String m_adUnitId;
    public long m_valueMicros;
    public int m_precision;
    public String m_currencyCode;
    public String m_adapterClassName;
    public String m_adSourceName;
    public String m_adSourceId;
    public String m_adSourceInstanceName;
    public String m_adSourceInstanceId;
}
