package com.adcolony.sdk;

import standin.AdPlaceholder;

/**
 * AdColony stand-in: a filled interstitial. Shown once as a placeholder: opened at once, and
 * closed when tapped; a rewarded one rewards its zone's reward first.
 */
public class AdColonyInterstitial
{
    private final AdColonyZone m_zone;
    private final AdColonyInterstitialListener m_listener;
    private final boolean m_rewarded;
    private boolean m_shown;

    AdColonyInterstitial(AdColonyZone zone, AdColonyInterstitialListener listener, boolean rewarded)
    {
        m_zone = zone;
        m_listener = listener;
        m_rewarded = rewarded;
    }

    public String getZoneID() { return m_zone.getZoneID(); }

    public boolean show()
    {
        if (m_shown)
            return false;
        m_shown = true;
        AdPlaceholder.show(AdColony.s_activity, "AdColony ad", () -> {
            if (m_rewarded && AdColony.s_rewardListener != null)
                AdColony.s_rewardListener.onReward(new AdColonyReward(m_zone, true));
            m_listener.onClosed(this);
        });
        m_listener.onOpened(this);
        return true;
    }
}
