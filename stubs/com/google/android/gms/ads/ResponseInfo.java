package com.google.android.gms.ads;

/** Google Mobile Ads stand-in: the response an ad came with. */
public class ResponseInfo
{
    private final String m_responseId;

    public ResponseInfo(String responseId) { m_responseId = responseId; }

    public String getResponseId() { return m_responseId; }
    public String getMediationAdapterClassName() { return MobileAds.class.getName(); }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return new AdapterResponseInfo(); }
}
