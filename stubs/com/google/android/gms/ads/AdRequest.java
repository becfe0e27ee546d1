package com.google.android.gms.ads;

/** Google Mobile Ads stand-in: a plain ad request. */
public class AdRequest
{
    public static class Builder
    {
        public AdRequest build() { return new AdRequest(); }
    }
}
