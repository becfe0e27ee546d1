package com.usercentrics.sdk;

/** Usercentrics stand-in: the banner's settings. */
public class BannerSettings
{
    /**
     * All five arguments are ignored here, while the real class keeps them for the banner to use.
     */
    public BannerSettings(GeneralStyleSettings general, FirstLayerStyleSettings firstLayer, SecondLayerStyleSettings secondLayer, Object variantName, Object font) {}
}
