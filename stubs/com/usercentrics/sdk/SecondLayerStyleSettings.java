package com.usercentrics.sdk;

/** Usercentrics stand-in: the second layer's style; the stand-in's banner is plain. */
public class SecondLayerStyleSettings
{
    public SecondLayerStyleSettings(Object buttonLayout, Boolean showCloseButton) {}
}
