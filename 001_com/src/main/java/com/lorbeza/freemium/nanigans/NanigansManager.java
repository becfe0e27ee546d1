/*
 * Forwards setup, the user id and launch tracking to the Nanigans event manager singleton. init
 * also registers this object for activity state callbacks, and only the destroy callback is passed
 * on.
 */
package com.lorbeza.freemium.nanigans;

import android.app.Activity;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.IActivityStateListener;
import com.nanigans.android.sdk.NanigansEventManager;

class NanigansManager implements IActivityStateListener
{
	@Override
	public void onStart()
	{
	}
	
	@Override
	public void onResume()
	{
	}
	
	@Override
	public void onRestart()
	{
	}
	
	@Override
	public void onPause()
	{
	}
	
	@Override
	public void onDestroy()
	{
		NanigansEventManager.getInstance().onDestroy();
		
	}
	
	@Override
	public void onStop()
	{
	}
	
	public void init(Activity activity, String nanigansId, String facebookAppId)
	{
		// nanigansId must be a decimal integer string; otherwise parseInt throws
		// NumberFormatException before the listener is registered.
		NanigansEventManager.getInstance().onActivityCreate(activity, facebookAppId, Integer.parseInt(nanigansId));
		ActivityManager.addActivityStateListener(this);
	}
	
	public void setUserId(String userId)
	{
		NanigansEventManager.getInstance().setUserId(userId);
	}
	
	public void trackAppLaunch(String param)
	{
		NanigansEventManager.getInstance().trackAppLaunch(param);
	}
}
