/*
 * Drives the Chartboost SDK for one GameActivity. startSession starts the SDK with a delegate that
 * wraps the listener, and the lifecycle methods forward the activity's events to the SDK. The
 * constructor registers this object with the activity, so forwarding begins at construction,
 * independent of startSession. The interstitial and in-play methods cache, check and show ads by
 * location, and the last in-play ad fetched is kept for clickInPlay.
 */
package com.lorbeza.dex.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.lorbeza.freemium.chartboost.ChartboostManagerInteface;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityStateListener;

public class ChartboostManagerImpl implements ChartboostManagerInteface, IActivityStateListener
{
    private Activity m_activity = null;
	final ChartboostManagerListener m_listener;
	CBInPlay m_inPlayAd;
	public ChartboostManagerImpl(ChartboostManagerListener listener, GameActivity activity)
	{
        m_listener = listener;
        m_activity = activity;
        activity.addActivityStateListener(this);
	}
	
	public void startSession(String appId, String appSignature)
	{
        Chartboost.startWithAppId(m_activity, appId, appSignature);
		Chartboost.setDelegate(new ChartboostManagerDelegate(m_listener));
		// Brings the SDK through create, resume and start for the current activity at once,
		// without waiting for the next lifecycle callbacks.
		Chartboost.onCreate(m_activity);
		Chartboost.onResume(m_activity);
        Chartboost.onStart(m_activity);
	}

    public void onRestart()
    {
        // do nothing
    }
    
    public void onStart()
    {
        Chartboost.onStart(m_activity);
    }
    
	public void onResume() 
	{
        Chartboost.onResume(m_activity);
    }
    
	public void onPause()
	{
        Chartboost.onPause(m_activity);
    }
    
	public void onStop()
	{
        Chartboost.onStop(m_activity);
    }
    
	public void onDestroy()
	{
        Chartboost.onDestroy(m_activity);
    }	
	///
	/// INTERSTITIAL
	///
	public void cacheInterstitial(String location) 
	{
		Chartboost.cacheInterstitial(location);
	}
	
	public boolean hasCachedInterstitial(String location) 
	{
		return Chartboost.hasInterstitial(location);		
	}
	
	public boolean showInterstitial(String location) 
	{
		// Returns false and shows nothing unless the SDK already reports an interstitial for this
		// location, as requested through cacheInterstitial.
		if(hasCachedInterstitial(location))
		{
			Chartboost.showInterstitial(location);
			return true;
		}
		return false;
	}
	
	public void closeInterstitial()
	{
		// Closing goes through the SDK's back-press handling.
		Chartboost.onBackPressed();
	}
	
	///
	/// INPLAY	
	///
	public void cacheInplay(String location)
	{
		CBInPlay.cacheInPlay(location);
	}
	
	public void getInPlay(String location)
	{
		// A null result is stored too, so after a failed fetch clickInPlay does nothing. On
		// success the icon and name go to the listener; on failure it gets null and an empty name.
		m_inPlayAd = CBInPlay.getInPlay(location);
		if(m_inPlayAd != null)
		{
			m_inPlayAd.show();
			m_listener.getInPlay(m_inPlayAd.getAppIcon(), m_inPlayAd.getAppName(), location);
		}
		else
		{
			m_listener.getInPlay(null, "", location);
		}
	}
	
	public void clickInPlay()
	{
		if(m_inPlayAd != null)
			m_inPlayAd.click();
	}
}
