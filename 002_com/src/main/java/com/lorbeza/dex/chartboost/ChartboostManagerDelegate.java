/*
 * Adapts Chartboost SDK callbacks to ChartboostManagerListener calls. Interstitial click, close,
 * cache and load failure are forwarded, as are in-play cache and load failure; dismiss and a
 * failed click recording only write a trace. Success calls pass true with an empty message, and
 * failures pass false with the SDK error's text.
 */
package com.lorbeza.dex.chartboost;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lorbeza.freemium.chartboost.ChartboostManagerInteface;
import com.lorbeza.engine.application.Application;

public class ChartboostManagerDelegate extends ChartboostDelegate 
{
	private final ChartboostManagerInteface.ChartboostManagerListener m_listener;
	public ChartboostManagerDelegate(ChartboostManagerInteface.ChartboostManagerListener listener)
	{
        m_listener = listener;
	}
	
    @Override
    public void didDismissInterstitial(String location)
    {
    	// Only traced; the listener hears nothing about a dismiss.
    	Application.trace("ChartboostListener: dismiss interstitial");	
    }
    
    @Override
    public void didClickInterstitial(String location)
    {
    	Application.trace("ChartboostListener: click interstitial");
    	// A click is reported as a close with true, so the listener can tell it apart from the
    	// plain close below, which passes false.
    	m_listener.interstitialClosed(true);
    }
    
    @Override
    public void didCloseInterstitial(String location) 
    {
    	Application.trace("ChartboostListener: closed interstitial");
    	m_listener.interstitialClosed(false);
    }
    
    @Override
    public void didCacheInterstitial(String location)
    {
    	Application.trace("ChartboostListener: cached interstitial");
    	m_listener.didCacheInterstitial(true, "");
    }
    
    /**
     * Returning true here and in shouldRequestInterstitial lets the SDK show and request
     * interstitials at every location without asking the game.
     */
    @Override
    public boolean shouldDisplayInterstitial(String location) 
	{
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location)
	{
        return true;
    }
	
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
	{
    	Application.trace("ChartboostListener: fail to load interstitial with error: " + error.toString());
		m_listener.didCacheInterstitial(false, error.toString());
    }
	
    @Override
    public void didFailToRecordClick(String uri, CBError.CBClickError error) 
	{
		Application.trace("ChartboostListener: Failed to open ad url %s with error: %s", uri, error.toString());
    }
	
    @Override
    public void didCacheInPlay(String location) 
	{
		m_listener.didCacheInPlay(true, "");
    }
	
    @Override
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) 
	{
		m_listener.didCacheInPlay(false, error.toString());
    }
}
