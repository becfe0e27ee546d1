package com.chartboost.sdk.Model;

/** Chartboost stand-in: why an impression or a click failed. */
public class CBError
{
    public enum CBImpressionError
    {
        SESSION_NOT_STARTED,
        NO_AD_FOUND
    }

    public enum CBClickError
    {
        URI_INVALID
    }
}
