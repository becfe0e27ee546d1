/*
 * Wraps the Nanigans event SDK singleton: init starts it with the application context of the
 * current activity and a numeric app id, then registers this object for activity lifecycle
 * callbacks so onDestroy can shut the SDK down; the other methods pass values straight through.
 */
package com.lorbeza.framework.nanigans;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.IActivityStateListener;
import com.nanigans.android.sdk.NanigansEventManager;

class NanigansManager implements IActivityStateListener
{
	public void init(String appId)
	{
		// Integer.parseInt throws on a non-numeric appId, so the listener below is then never
		// added.
		NanigansEventManager.getInstance().onActivityCreate(ActivityManager.getActivity().getApplicationContext(), Integer.parseInt(appId));
		ActivityManager.addActivityStateListener(this);
	}

	public void setUserId(String userId)
	{
		NanigansEventManager.getInstance().setUserId(userId);
	}

	public void trackAppLaunch(String data)
	{
		NanigansEventManager.getInstance().trackAppLaunch(data);
	}

	public void setDebugMode(boolean bDebug)
	{
		NanigansEventManager.getInstance().setDebug(bDebug);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		
	}
	
	@Override
	public void onRestart() {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onDestroy() {
		// This is the only lifecycle callback here that acts.
		NanigansEventManager.getInstance().onDestroy();
	}
	
	@Override
	public void onRecreate() {
		
	}
}
