/*
 * Connects native game code to an ad implementation that is loaded by reflection from the
 * secondary dex. The wrapper methods pass calls from native code straight to impl. Results come
 * back through the listener, which turns them into calls on the native methods. The constructor
 * must load the class before any other method is used.
 */
package com.lorbeza.freemium.chartboost;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.GameEngineApplication;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;

public class ChartboostManager
{

	/**
	 * Handed to the impl's constructor. Each callback turns its arguments into types that native
	 * code can take. A Bitmap becomes PNG file bytes, and PNG is lossless, so the quality value of
	 * 100 has no effect. A null image calls onGetInPlayVoid instead.
	 */
	private final ChartboostManagerInteface.ChartboostManagerListener listener = new ChartboostManagerInteface.ChartboostManagerListener()
	{
		@Override
		public void getInPlay(Bitmap image, String appName, String location)
		{
			if (image != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				onGetInPlay(byteArray, appName, location);
			}
			else
			{
				onGetInPlayVoid();
			}
		}
		
		@Override
		public void interstitialClosed(boolean didClick) 
		{
			onInterstitialClosed(didClick);
		}
		
		@Override
		public void didCacheInPlay(boolean success, String error)
		{
			// The error text is only traced; native code receives just the boolean.
			if (!success) {
				Application.trace("Chartboost: Fail to cache in play with error: " + error);
			}
			onDidCacheInPlay(success);
		}
		
		@Override
		public void didCacheInterstitial(boolean success, String error)
		{
			if (!success) {
				Application.trace("Chartboost: Fail to cache interstitial with error: " + error);
			}
			onDidCacheInterstitial(success);
		}
	};
	
	private ChartboostManagerInteface impl;
	
	public ChartboostManager(Activity activity)
	{
		try
        {
	        // The impl class needs a constructor taking exactly (ChartboostManagerListener,
	        // GameActivity). The activity is cast to GameActivity, so any other Activity ends in
	        // the catch block.
	        Class<?> libProviderClazz = GameEngineApplication.SECONDARY_DEX.loadClass("com.lorbeza.dex.chartboost.ChartboostManagerImpl"); 
	        Constructor<?> libProviderConstructor = libProviderClazz.getDeclaredConstructor(ChartboostManagerInteface.ChartboostManagerListener.class, GameActivity.class);
	        
	        impl = (ChartboostManagerInteface) libProviderConstructor.newInstance(listener, (GameActivity)activity);
        }
		catch (Exception e) {} // impl stays set to null
	}
	
	public void startSession(String appId, String appSignature)
	{
		impl.startSession(appId, appSignature);
	}
	
	public void cacheInterstitial(String location)
	{
		impl.cacheInterstitial(location);
	}
	
	public boolean hasCachedInterstitial(String location)
	{
		return impl.hasCachedInterstitial(location);
	}
	
	public void showInterstitial(String location)
	{
		// When the impl reports false, the closed callback is sent at once with didClick false,
		// the same event native code gets after a shown ad is closed.
		if (!impl.showInterstitial(location))
		{
			onInterstitialClosed(false);
		}
	}
	
	public void closeInterstitial()
	{
		impl.closeInterstitial();
	}
	
	public void cacheInPlay(String location)
	{
		// The interface method is spelled cacheInplay, with a lowercase p.
		impl.cacheInplay(location);
	}
	
	public void getInPlay(String location)
	{
		impl.getInPlay(location);
	}
	
	public void clickInPlay()
	{
		impl.clickInPlay();
	}
	
	/**
	 * Declared native, so they are bound through JNI; the listener above is the only caller shown
	 * here.
	 */
	public native void onGetInPlay(byte[] imageData, String appName, String location);
	public native void onGetInPlayVoid();
	public native void onInterstitialClosed(boolean DidClick);
	public native void onDidCacheInPlay(boolean DidCache);
	public native void onDidCacheInterstitial(boolean DidCache);
	
}
