/*
 * Declares the common set of achievement operations for the game engine and keeps the game
 * activity they work with. Subclasses supply availability and connection checks, player
 * authentication, progress updates, loading, showing and resetting of achievements. Results travel
 * back through three methods declared native, so their bodies are provided by native code through
 * JNI. The Google subclass calls them from its listener when its loaded implementation reports a
 * result.
 */
package com.lorbeza.gameengineaddons.achievement;

import com.lorbeza.engine.application.GameActivity;

public abstract class LudAchievement
{  
    /**
     * Activity handed in at construction; subclasses use it, and GoogleAchievement passes it on to
     * the implementation it loads.
     */
    protected GameActivity m_activity;
    
    public LudAchievement(GameActivity activity)
    {
        m_activity = activity;
    }
    

    /****************************************************************************************
     *****                                                                              *****
     *****                              ACHIEVEMENT IMPLEMENTATION                      *****
     *****                                                                              *****
     ****************************************************************************************/
    
    public abstract boolean isAPIAvailable();
    
    public abstract boolean isConnectedToSystem();
    
    public abstract void authenticatePlayer();

    /**
     * Takes the key plus current, desired and maximum progress values; how they are used is left
     * to each subclass.
     */
    public abstract void updateAchievement(String achievementKey, int currentProgress, int desiredProgress, int maxProgress);
    
    public abstract void loadAchievements();
    
    public abstract void showAchievements();

    public abstract void resetAchievements(String requestKey);

    /****************************************************************************************
     *****                                                                              *****
     *****                              ACHIEVEMENT CALLBACK                            *****
     *****                                                                              *****
     ****************************************************************************************/
    
    public native void onAchievementLoaded(boolean success, String jsonAchievements);
    
    /**
     * Native callback reporting whether the update for the given achievement key succeeded.
     */
    public native void onAchievementUpdated(String achievementKey, boolean success);
    
    /**
     * Native callback invoked once authentication ends, with its success flag and the string the
     * implementation reports.
     */
    public native void onAuthentificationComplete(boolean success, String playerName);
}
