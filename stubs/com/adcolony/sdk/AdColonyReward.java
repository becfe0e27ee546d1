/*
 * AdColony's reward also has getZoneID, which this stub lacks.
 */
package com.adcolony.sdk;

/** AdColony stand-in: the reward of a completed video. */
public class AdColonyReward
{
    private final AdColonyZone m_zone;
    private final boolean m_success;

    AdColonyReward(AdColonyZone zone, boolean success)
    {
        m_zone = zone;
        m_success = success;
    }

    public String getRewardName() { return m_zone.getRewardName(); }
    public int getRewardAmount() { return m_zone.getRewardAmount(); }
    public boolean success() { return m_success; }
}
