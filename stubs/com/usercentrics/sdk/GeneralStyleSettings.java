package com.usercentrics.sdk;

/** Usercentrics stand-in: the banner's general style; the stand-in's banner is plain. */
public class GeneralStyleSettings
{
    public GeneralStyleSettings(Object... settings) {}
}
