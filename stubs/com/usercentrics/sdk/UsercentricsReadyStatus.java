package com.usercentrics.sdk;

import java.util.List;

/** Usercentrics stand-in: the SDK is ready; whether to ask for consent, and the consents. */
public class UsercentricsReadyStatus
{
    private final boolean m_shouldCollectConsent;
    private final List<UsercentricsServiceConsent> m_consents;
    private final GeolocationRuleset m_geolocationRuleset;

    UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents, GeolocationRuleset ruleset)
    {
        m_shouldCollectConsent = shouldCollectConsent;
        m_consents = consents;
        m_geolocationRuleset = ruleset;
    }

    public boolean getShouldCollectConsent() { return m_shouldCollectConsent; }
    public List<UsercentricsServiceConsent> getConsents() { return m_consents; }
    public GeolocationRuleset getGeolocationRuleset() { return m_geolocationRuleset; }

    /** Whether the banner is required where the user is. */
    public static class GeolocationRuleset
    {
        private final boolean m_bannerRequiredAtLocation;

        GeolocationRuleset(boolean bannerRequiredAtLocation) { m_bannerRequiredAtLocation = bannerRequiredAtLocation; }

        public boolean getBannerRequiredAtLocation() { return m_bannerRequiredAtLocation; }
    }
}
