package com.google.android.gms.games.achievement;

/** Play Games stand-in: an achievement and the player's progress on it. */
public interface Achievement
{
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();
    String getName();
    String getDescription();
    int getType();
    int getCurrentSteps();
    int getTotalSteps();
    int getState();
}
