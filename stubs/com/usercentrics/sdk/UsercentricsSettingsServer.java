package com.usercentrics.sdk;

import com.usercentrics.sdk.v2.settings.data.PublishedApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Usercentrics consent server, where a settings id's services and apps are
 * published. Nothing is published unless the app's tests publish it.
 */
public final class UsercentricsSettingsServer
{
    static final class Settings
    {
        final List<UsercentricsServiceConsent> services;
        final List<PublishedApp> publishedApps;
        final boolean bannerRequiredAtLocation;

        Settings(List<UsercentricsServiceConsent> services, List<PublishedApp> publishedApps, boolean bannerRequiredAtLocation)
        {
            this.services = services;
            this.publishedApps = publishedApps;
            this.bannerRequiredAtLocation = bannerRequiredAtLocation;
        }
    }

    private static final Map<String, Settings> s_published = new HashMap<String, Settings>();

    private UsercentricsSettingsServer() {}

    /** Publishes the services (their status unused) and apps of a settings id. */
    public static synchronized void publish(String settingsId, List<UsercentricsServiceConsent> services, List<PublishedApp> apps, boolean bannerRequiredAtLocation)
    {
        s_published.put(settingsId, new Settings(services, apps, bannerRequiredAtLocation));
    }

    static synchronized Settings fetch(String settingsId)
    {
        return s_published.get(settingsId);
    }
}
