package com.usercentrics.sdk.v2.settings.data;

/** Usercentrics stand-in: an app that the consent settings are published for. */
public class PublishedApp
{
    private final String m_bundleId;

    public PublishedApp(String bundleId)
    {
        m_bundleId = bundleId;
    }

    public String getBundleId()
    {
        return m_bundleId;
    }
}
