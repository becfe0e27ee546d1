/*
 * Only the published apps are carried here, while the real data also holds the services and
 * categories.
 */
package com.usercentrics.sdk;

import com.usercentrics.sdk.v2.settings.data.PublishedApp;

import java.util.List;

/** Usercentrics stand-in: the consent settings fetched for the settings id. */
public class UsercentricsCMPData
{
    private final UsercentricsSettings m_settings;

    UsercentricsCMPData(List<PublishedApp> publishedApps)
    {
        m_settings = new UsercentricsSettings(publishedApps);
    }

    public UsercentricsSettings getSettings()
    {
        return m_settings;
    }

    public static class UsercentricsSettings
    {
        private final List<PublishedApp> m_publishedApps;

        UsercentricsSettings(List<PublishedApp> publishedApps)
        {
            m_publishedApps = publishedApps;
        }

        public List<PublishedApp> getPublishedApps()
        {
            return m_publishedApps;
        }
    }
}
