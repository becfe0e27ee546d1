/*
 * Bridges the AdColony SDK to native code through the four native callbacks declared at the end.
 * configure stores the options and zone IDs, then calls onRecreate, which passes them to
 * AdColony.configure along with the app id read through HconfHelper. Requests build a fresh
 * listener that reports fills, openings, expiries and closings back to native code, and rewards
 * arrive through the single reward listener. One filled interstitial is cached in the ad field: a
 * fill sets it, and both an expiry of that same ad and showInterstitial clear it.
 */
package com.lorbeza.framework.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.IActivityStateListener;

public class AdColonyManager implements IActivityStateListener {
	/**
	 * Cached filled interstitial, or null when none is ready. Every listener writes to this one
	 * field, so a later fill in any zone replaces an earlier one.
	 */
	private AdColonyInterstitial ad;

    private String[] m_zoneIds;
	private AdColonyAppOptions  m_options;
	
	public AdColonyManager() {
		Application.trace("AdColonyManager.<init>()");
		// Registering here lets the lifecycle methods below, onRecreate in particular, reach this
		// instance.
		ActivityManager.addActivityStateListener(this);
	}

	public void configure(AdColonyAppOptions options, String[] zoneIds) {
		m_zoneIds    = zoneIds;
		m_options    = options;
		// The fields must be assigned first, because onRecreate reads them when it configures the
		// SDK.
		onRecreate();

		// Every reward, successful or not, is forwarded with its name and amount.
		AdColony.setRewardListener(new AdColonyRewardListener() {
				@Override
				public void onReward(AdColonyReward reward) {
					Application.trace("AdColonyManager::loadVideoForVirtualCurrency::AdColonyRewardListener::onReward"
					                   + " - Name : " + reward.getRewardName()
					                   + ", Amount : " + reward.getRewardAmount()
					                   + ", Result : " + (reward.success() ? "Success" : "Failed"));
					
					AdColonyManager.this.onAdColonyRewardCallback(reward.success(), reward.getRewardName(), reward.getRewardAmount());
				}
			});
	}
	
	public void setAppOptions(AdColonyAppOptions options) {
		Application.trace("AdColonyManager::setAppOptions");
		m_options = options;
		// Applies the options to the SDK now and also keeps them, so a later onRecreate configures
		// with the same options.
		AdColony.setAppOptions(m_options);
	}

	private AdColonyInterstitialListener makeInterstitialListener() {
		Application.trace("AdColonyManager::makeInterstitialListener");
		
		// The native callbacks are invoked on the outer instance, since they are declared on
		// AdColonyManager.
		final AdColonyManager self = this;
		AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
				@Override 
				public void onRequestFilled(AdColonyInterstitial a) {
					Application.trace("AdColonyManager::AdColonyInterstitialListener::onRequestFilled");

					String zoneid = a.getZoneID();
					Application.trace("AdColonyManager: request filled, zoneid = " + zoneid);
					// Overwrites any previously cached ad, so only the newest fill can be shown.
					ad = a;

					self.onAdColonyFilledCallback(true, zoneid);
				}

				@Override 
				public void onOpened(AdColonyInterstitial a) {
					Application.trace("AdColonyManager::AdColonyInterstitialListener::onOpened");
					// The status travels to native code as an ordinal, here 1.
					self.onAdColonyResultCallback(ADCOLONY_AD_STATUS.ADCOLONY_AD_STATUS_OPENED.ordinal(), a.getZoneID());
				}

				@Override 
				public void onRequestNotFilled(AdColonyZone zone)  {
					Application.trace("AdColonyManager::AdColonyInterstitialListener::onRequestNotFill");
					self.onAdColonyFilledCallback(false, zone.getZoneID());
				}
				
				@Override 
				public void onExpiring(AdColonyInterstitial a) {
					Application.trace("AdColonyManager::AdColonyInterstitialListener::onRequestNotFill");
					// Only clears the cache when the expiring ad is the cached one. An expiry from
					// an older, already replaced ad must not drop a newer fill.
					if (ad == a)
						ad = null;
					self.onAdColonyResultCallback(ADCOLONY_AD_STATUS.ADCOLONY_AD_STATUS_EXPIRED.ordinal(), a.getZoneID());
				} 
				
				@Override 
				public void onClosed(AdColonyInterstitial a) {
					Application.trace("AdColonyManager::AdColonyInterstitialListener::onClosed");
					self.onAdColonyResultCallback(ADCOLONY_AD_STATUS.ADCOLONY_AD_STATUS_CLOSED.ordinal(), a.getZoneID());
				}
			};

		return listener;
	}

	public void loadInterstitialVideo(String zoneId) {
		// The call returns without a result. Fill or no-fill is reported later through the
		// listener's native callbacks.
		AdColony.requestInterstitial(zoneId, makeInterstitialListener());
	}
	
	public void showInterstitial() {
		// Does nothing when nothing is cached, for example before a fill or after an expiry.
		if (ad != null) {
			// An interstitial shows once, so the field is cleared after showing.
			ad.show();
			ad = null;
		}
	}

	public void loadVideoForVirtualCurrency(String zoneId, boolean showConfirmation, boolean showResult) {
		Application.trace("AdColonyManager::loadVideoForVirtualCurrency");
		
		// Whether AdColony shows its own confirmation and result dialogs around the rewarded
		// video.
		AdColonyAdOptions ad_options = new AdColonyAdOptions()
				.enableConfirmationDialog(showConfirmation)
				.enableResultsDialog(showResult);

		AdColony.requestInterstitial(zoneId, makeInterstitialListener(), ad_options);
	}
	
	public void getZone(String zoneId) {
		Application.trace("AdColonyManager::getZone");
		// Zone data is pushed to native code through a callback rather than returned.
		AdColonyZone zone = AdColony.getZone(zoneId);
		onAdColonyZoneCallback(zone.isValid(), zone.getRewardName(), zone.getZoneID(), 
		                       zone.getRewardAmount(), zone.getViewsPerReward(), zone.getRemainingViewsUntilReward());
	}

	public boolean hasCachedInterstitial() {
		Application.trace("AdColonyManager::hasCachedInterstitial");
		// True after a fill until that ad expires or is shown.
		return ad != null;
	}

	// Activity state management -------------------------------------------

	public void onPause() {
		Application.trace("AdColonyManager::onPause");
    }

    public void onStop() {
		Application.trace("AdColonyManager::onStop");
    }

    public void onDestroy() {
		Application.trace("AdColonyManager::onDestroy");
    }

    public void onRecreate() {
		Application.trace("AdColonyManager::onRecreate");
		// The app id is read again on every call, and the call passes whatever m_options and
		// m_zoneIds hold at that moment.
		AdColony.configure(ActivityManager.getActivity(), m_options, HconfHelper.readNetwork("adcolony app id"), m_zoneIds);
	}
	
    public void onResume() {
		Application.trace("AdColonyManager::onResume");
	}

    public void onStart() {
		Application.trace("AdColonyManager::onStart");
	}

    public void onRestart() {
		Application.trace("AdColonyManager::onRestart");
	}

	private native void onAdColonyFilledCallback(boolean filled, String zoneid);
	private native void onAdColonyResultCallback(int status, String zoneid);
	private native void onAdColonyRewardCallback(boolean success, String rewardName, int rewardAmout);
	private native void onAdColonyZoneCallback(boolean isValid, String rewardName, String zoneid,
										int rewardAmount, int viewsPerReward, int remainingViews);

  	/**
  	 * Native code receives these as ordinals: NOT_READY 0, OPENED 1, EXPIRED 2, CLOSED 3.
  	 * Reordering the constants changes the values it sees.
  	 */
  	public enum ADCOLONY_AD_STATUS {
        ADCOLONY_AD_STATUS_NOT_READY,
        ADCOLONY_AD_STATUS_OPENED,
        ADCOLONY_AD_STATUS_EXPIRED,
        ADCOLONY_AD_STATUS_CLOSED
    }
}
