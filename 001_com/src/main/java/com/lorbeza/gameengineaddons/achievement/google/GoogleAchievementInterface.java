/*
 * Defines the contract that the dynamically loaded Google implementation must satisfy: the same
 * operations as LudAchievement, plus a nested listener through which it reports results.
 */
package com.lorbeza.gameengineaddons.achievement.google;

public interface GoogleAchievementInterface
{
    /**
     * The implementation receives this in its constructor and invokes it asynchronously to report
     * each outcome.
     */
    public interface GoogleAchievementListener
    {
       void authentificationComplete(boolean success, String jsonPlayerProfile);
       void achievementUpdated(String achievementKey, boolean success);
       void achievementLoaded(boolean success, String jsonAchievements);
    }
    
    public abstract boolean isAPIAvailable();
    
    public abstract boolean isConnectedToSystem();
    
    public abstract void authenticatePlayer();

    public abstract void updateAchievement(String achievementKey, int currentProgress, int desiredProgress, int maxProgress);
    
    public abstract void loadAchievements();
    
    public abstract void showAchievements();

    public abstract void resetAchievements(String requestKey);

}
