/*
 * Wraps the AdColony SDK for the engine and passes every SDK event on to native code through two
 * native methods. configure registers this object as the SDK's availability and V4VC listener. The
 * show methods build a video ad on the UI thread with this object as its ad listener. The
 * virtual-currency ad that was last created is kept in a volatile field, so the reward getters
 * read from it and return empty or zero until one exists. Activity pause and resume are passed on
 * to the SDK.
 */
package com.lorbeza.freemium.adcolony;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.lorbeza.engine.application.Application;

public class AdColonyManager extends Activity implements AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener
{

	/**
	 * Only stores the host activity; nothing reaches the SDK until configure is called.
	 */
	public AdColonyManager(Activity activity) 
	{
		Application.trace("AdColonyManager.<init>()");
		_activity = activity;
	}
	
	/**
	 * Must run before any show call. The zone ids are traced one by one and then handed to the SDK
	 * together. Registering this object as listener here is what sends availability changes and
	 * rewards on to the native callbacks.
	 */
	public void configure(String clientOptions, String appId, String[] zoneIds)
	{
		Application.trace("AdColony configure - clientOptions : " + clientOptions + ", appId : " + appId);
		for(String zoneId : zoneIds)
		{
			Application.trace("AdColony configure - zoneIds : " + zoneId);
		}
		AdColony.configure(_activity, clientOptions, appId, zoneIds);
		AdColony.addAdAvailabilityListener(this);
		AdColony.addV4VCListener(this);
	}
	
	public void setCustomId(String customNumber)
	{
		Application.trace("AdColony setCustomId : " + customNumber);
		AdColony.setCustomID(customNumber);
	}
	
	public void showInterstitialVideo(final String zoneId)
	{
		// The ad is built and shown in a Runnable posted to the UI thread, so this method returns
		// before the ad appears. An empty zoneId uses the constructor without a zone; any other
		// value targets that zone.
		Application.runInUiThread(new Runnable() {
			@Override
			public void run()
			{
				AdColonyVideoAd adColonyVideoAd;
				if(zoneId.isEmpty())
				{
					Application.trace("AdColony ShowInterstitialVideo");
					adColonyVideoAd = new AdColonyVideoAd().withListener(AdColonyManager.this);
				}
				else
				{
					Application.trace("AdColony ShowInterstitialVideo, Zone Id : " + zoneId);
					adColonyVideoAd = new AdColonyVideoAd(zoneId).withListener(AdColonyManager.this);
				}
				if (adColonyVideoAd != null)
				{
					adColonyVideoAd.show();
				}
			}
		});
	}
	
	/**
	 * Written on the UI thread by showVideoForVirtualCurrency and read by the reward getters,
	 * which is why it is volatile. Each call replaces it, so the getters describe the last
	 * requested ad only.
	 */
	private volatile AdColonyV4VCAd v4vc_ad;
	
	public void showVideoForVirtualCurrency(final String zoneId, final boolean withConfirmationDialog, final boolean withResultsDialog)
	{
		Application.runInUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if(zoneId.isEmpty())
				{
					Application.trace("AdColony ShowVideoForVirtualCurrency");
					v4vc_ad = new AdColonyV4VCAd().withListener(AdColonyManager.this);
				}
				else
				{
					Application.trace("AdColony ShowVideoForVirtualCurrency, Zone Id : " + zoneId);
					v4vc_ad = new AdColonyV4VCAd(zoneId).withListener(AdColonyManager.this);
				}
				
				// The optional dialogs are added to the ad object before show is called. Their
				// traces begin with a comma because they go on from the zone trace.
				if(withConfirmationDialog)
				{
					Application.trace(", with Confirmation Dialog");
					v4vc_ad.withConfirmationDialog();
				}
				
				if(withResultsDialog)
				{
					Application.trace(", with Results Dialog");
					v4vc_ad.withResultsDialog();
				}
				
				v4vc_ad.show();
			}
		});
	}
	
	/**
	 * These four getters return "" or 0 until the first virtual-currency ad is created, because
	 * v4vc_ad starts as null.
	 */
	public String getRewardName()
	{
		return (v4vc_ad != null) ? v4vc_ad.getRewardName() : "";
	}
	public int getRewardAmount()
	{
		return (v4vc_ad != null) ? v4vc_ad.getRewardAmount() : 0;
	}
	public int getViewsPerReward()
	{
		return (v4vc_ad != null) ? v4vc_ad.getViewsPerReward() : 0;
	}
	public int getRemainingViewsUntilReward()
	{
		return (v4vc_ad != null) ? v4vc_ad.getRemainingViewsUntilReward() : 0;
	}

	//Implements AdColonyAdListener
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad)
	{
		Application.trace("AdColonyManager onAdColonyAdStarted");
		// The six flags go in this order: available, started, shown, cancelled, noFill, skipped. A
		// start sets only the second one to true.
		onAdColonyCallback(false, true, false, false, false, false);
	}

	//Implements V4VCListener
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
	{
		
		Application.trace("AdColonyManager onAdColonyV4VCReward - Name : " + reward.name() + ", Amount : " + reward.amount() + ", Result : " + ((reward.success() == true) ? "Success" : "Failed"));
		
		// The native side gets the success flag, name and amount as given, so a failed reward also
		// arrives here with success false.
		onAdColonyV4VCRewardCallback(reward.success(), reward.name(), reward.amount());
		
	}

	//Implements AdColonyAdListener
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad)
	{
		Application.trace("AdColonyManager onAdColonyAdAttemptFinished");
		
		// Sends available and started as false; the four outcome flags are read from the ad that
		// just finished.
		onAdColonyCallback(false, false, ad.shown(), ad.canceled(), ad.noFill(), ad.skipped());
	}

	//Implements AdColonyAdAvailabilityListener
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
	{
		Application.trace("AdColonyManager onAdColonyAdAvailabilityChange, Availability : " + available);
		
		// Only the availability flag varies. zone_id is not passed on, so native code does not
		// learn which zone changed.
		onAdColonyCallback(available, false, false, false, false, false);
	}


	//Application life cycle callbacks
	@Override
	public void onPause()
	{
		super.onPause();
		
		AdColony.pause();
	  }
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Passes the host activity, as configure does.
		AdColony.resume(_activity);
	}

	//Native callbacks
	public native void onAdColonyCallback(boolean Available, boolean Started, boolean Shown, boolean Cancelled, boolean NoFill, boolean Skipped);
	public native void onAdColonyV4VCRewardCallback(boolean success, String Name, int Amount);
	
	private Activity _activity;
}
