package com.google.android.gms.ads;

/** Google Mobile Ads stand-in: the ad source that served an ad (here the stand-in itself). */
public class AdapterResponseInfo
{
    public String getAdapterClassName() { return MobileAds.class.getName(); }
    public String getAdSourceName() { return "Stand-in"; }
    public String getAdSourceId() { return "0"; }
    public String getAdSourceInstanceName() { return "Stand-in"; }
    public String getAdSourceInstanceId() { return "0"; }

    @Override
    public String toString() { return "{Adapter: " + getAdapterClassName() + "}"; }
}
