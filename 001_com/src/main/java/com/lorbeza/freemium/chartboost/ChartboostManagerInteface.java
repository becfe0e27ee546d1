/*
 * Contract between ChartboostManager and the implementation it loads from the secondary dex. The
 * wrapper calls the outer methods, and the implementation reports results back through the nested
 * listener. The wrapper treats a false return from showInterstitial as an immediate close.
 */
package com.lorbeza.freemium.chartboost;

import android.graphics.Bitmap;

public interface ChartboostManagerInteface
{
	public interface ChartboostManagerListener
	{
		public void getInPlay(Bitmap image, String appName, String location);
		public void interstitialClosed(boolean didClick);
		public void didCacheInPlay(boolean success, String error);
		public void didCacheInterstitial(boolean success, String error);
	};

	public void startSession(String appId, String appSignature);
	public void cacheInterstitial(String location);
	public boolean hasCachedInterstitial(String location);
	public boolean showInterstitial(String location);
	public void closeInterstitial();
	public void cacheInplay(String location);
	public void getInPlay(String location);
	public void clickInPlay();
}
