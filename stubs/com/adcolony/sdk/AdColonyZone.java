package com.adcolony.sdk;

/**
 * AdColony stand-in: a zone. A zone configured with the SDK is valid and rewards one "credit" a
 * view; any other is invalid.
 */
public class AdColonyZone
{
    private final String m_zoneId;
    private final boolean m_valid;

    AdColonyZone(String zoneId, boolean valid)
    {
        m_zoneId = zoneId;
        m_valid = valid;
    }

    public String getZoneID() { return m_zoneId; }
    public boolean isValid() { return m_valid; }
    public String getRewardName() { return m_valid ? "credit" : ""; }
    public int getRewardAmount() { return m_valid ? 1 : 0; }
    public int getViewsPerReward() { return m_valid ? 1 : 0; }
    public int getRemainingViewsUntilReward() { return m_valid ? 1 : 0; }
}
