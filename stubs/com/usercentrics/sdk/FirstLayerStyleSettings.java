package com.usercentrics.sdk;

/** Usercentrics stand-in: the first layer's style; the stand-in's banner is plain. */
public class FirstLayerStyleSettings
{
    public FirstLayerStyleSettings(UsercentricsLayout layout, HeaderImageSettings headerImage, Object... settings) {}
}
