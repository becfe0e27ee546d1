/*
 * Builds its real implementation at run time by loading a named class from the engine's secondary
 * dex class loader and calling its (GameActivity, listener) constructor through reflection. Every
 * achievement operation is then forwarded to that instance. Results come back through the private
 * listener, which relays each one to the matching native callback of the base class. If loading
 * fails, the object still exists but isAPIAvailable returns false.
 */
package com.lorbeza.gameengineaddons.achievement.google;

import android.util.Log;

import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.GameEngineApplication;
import com.lorbeza.gameengineaddons.achievement.LudAchievement;
import com.lorbeza.gameengineaddons.achievement.google.GoogleAchievementInterface.GoogleAchievementListener;

public class GoogleAchievement extends LudAchievement
{
	private GoogleAchievementInterface m_impl;

	
    public GoogleAchievement(GameActivity activity)
	{
        super(activity);
        
        try
        {
            // The class is not linked at compile time, so it can only be reached through this
            // loader.
            final ClassLoader _classLoader = GameEngineApplication.SECONDARY_DEX;
            
            Class<?> libProviderClazz = _classLoader.loadClass("com.lorbeza.dex.achievement.GoogleAchievementImpl");
            // Field initializers run after super() returns and before this body, so m_listener is
            // already assigned when it is handed to the implementation's constructor here.
            m_impl = (GoogleAchievementInterface)libProviderClazz.getDeclaredConstructor(   GameActivity.class, GoogleAchievementListener.class).newInstance(activity, m_listener);
        }
        catch (Exception e)
        {
            // Failure is only logged; the object is still built, with m_impl left null, and
            // reports the API as unavailable.
            Log.e("TEST", "Exception: " + e.toString());
            e.printStackTrace();
        }
	}
	
	@Override
    public boolean isAPIAvailable()
    {
        // Checks the instance first, so a failed load yields false instead of a call on null.
        return m_impl != null && m_impl.isAPIAvailable();
    }
	
    @Override
    public boolean isConnectedToSystem()
    {
        return m_impl.isConnectedToSystem();
    }

    @Override
    public void authenticatePlayer()
    {
        m_impl.authenticatePlayer();
    }

    @Override
    public void updateAchievement(String achievementKey, int currentProgress, int desiredProgress, int maxProgress)
    {
        m_impl.updateAchievement(achievementKey, currentProgress, desiredProgress, maxProgress);
    }

    @Override
    public void loadAchievements()
    {
        m_impl.loadAchievements();
        
    }

    @Override
    public void showAchievements()
    {
        m_impl.showAchievements();
        
    }
    
    @Override
    public void resetAchievements(String requestKey)
    {
        m_impl.resetAchievements(requestKey);
    }
    
    
    /**
     * Bridges the implementation's callbacks to the base class's native methods, passing each
     * argument through unchanged.
     */
    private final GoogleAchievementListener m_listener = new GoogleAchievementListener()
    {

        @Override
        public void authentificationComplete(boolean success, String playerName)
        {
            // The implementation's second argument, named jsonPlayerProfile in the interface,
            // arrives here as playerName and is forwarded as is.
            onAuthentificationComplete(success, playerName);
        }

        @Override
        public void achievementUpdated(String achievementKey, boolean success)
        {
            onAchievementUpdated(achievementKey, success);
        }

        @Override
        public void achievementLoaded(boolean success, String jsonAchievements)
        {
            onAchievementLoaded(success, jsonAchievements);
        }
        
    };
}
