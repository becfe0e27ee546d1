package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Play Games stand-in: the achievements API. */
public interface Achievements
{
    /**
     * Unlike Play Games, this update result carries only a status, no achievement id.
     */
    interface UpdateAchievementResult extends Result {}

    interface LoadAchievementsResult extends Result
    {
        AchievementBuffer getAchievements();
    }

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    Intent getAchievementsIntent(GoogleApiClient client);
}
