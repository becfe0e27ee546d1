// A stand-in, not the real SDK: see the class comment and the README.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Stand-in for Google Play games services (a sign-in service, not rebuilt here), answering from
 * the stand-in Play Games server as the client's signed-in account. The player's name is the
 * account's name; the achievements screen is an intent for the Play Games app.
 */
public final class Games
{
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {}

    public static String getCurrentAccountName(GoogleApiClient client)
    {
        if (client.getAccount() == null)
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client.getAccount().name;
    }

    public static final Players Players = client -> client.getAccount() == null ? null : new Player(client.getAccount().name);

    public static final Achievements Achievements = new Achievements()
    {
        private PendingResult<UpdateAchievementResult> update(final Status status)
        {
            return new PendingResult<UpdateAchievementResult>(() -> status);
        }

        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
        {
            return update(PlayGamesServer.unlock(client.getAccount(), id));
        }

        public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps)
        {
            return update(PlayGamesServer.setSteps(client.getAccount(), id, numSteps));
        }

        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
        {
            final AchievementBuffer buffer = new AchievementBuffer(PlayGamesServer.load(client.getAccount()));
            final Status status = new Status(client.getAccount() == null ? PlayGamesServer.STATUS_NOT_SIGNED_IN : PlayGamesServer.STATUS_OK);
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                public Status getStatus() { return status; }
                public AchievementBuffer getAchievements() { return buffer; }
            });
        }

        public Intent getAchievementsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    };
}
