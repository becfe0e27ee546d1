package com.adcolony.sdk;

/** AdColony stand-in: hears the rewards of completed videos. */
public interface AdColonyRewardListener
{
    void onReward(AdColonyReward reward);
}
