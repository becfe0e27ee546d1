package com.usercentrics.sdk;

import java.util.List;

/** Usercentrics stand-in: the user's answer to the banner. */
public class UsercentricsConsentUserResponse
{
    private final UsercentricsUserInteraction m_interaction;
    private final List<UsercentricsServiceConsent> m_consents;
    private final String m_controllerId;

    /**
     * The constructor is package-private here, so only this stub's classes build a response, while
     * the SDK's constructor is public.
     */
    UsercentricsConsentUserResponse(UsercentricsUserInteraction interaction, List<UsercentricsServiceConsent> consents, String controllerId)
    {
        m_interaction = interaction;
        m_consents = consents;
        m_controllerId = controllerId;
    }

    public UsercentricsUserInteraction getUserInteraction() { return m_interaction; }
    public List<UsercentricsServiceConsent> getConsents() { return m_consents; }
    public String getControllerId() { return m_controllerId; }
}
