/*
 * Passes tracking calls on to an implementation loaded by reflection from the secondary dex, whose
 * constructor takes only the activity. Each public method hands its arguments to m_impl unchanged
 * and adds no state or checks of its own. The constructor must load the class before any other
 * method is called. The interface lists init first, but nothing here enforces an order of calls.
 */
package com.lorbeza.freemium.hasoffers;

import android.app.Activity;
import android.util.Log;

import com.lorbeza.engine.application.GameEngineApplication;

import java.lang.reflect.Constructor;

public class HasOffersManager
{

	private HasOffersManagerInteface m_impl;
	
	public HasOffersManager(Activity activity)
	{
		try
        {
	        Class<?> libProviderClazz = GameEngineApplication.SECONDARY_DEX.loadClass("com.lorbeza.dex.hasoffers.HasOffersManagerImpl"); 
	        // The impl class must declare a constructor with exactly one Activity parameter.
	        Constructor<?> libProviderConstructor = libProviderClazz.getDeclaredConstructor(Activity.class);
	        
	        m_impl = (HasOffersManagerInteface) libProviderConstructor.newInstance(activity);
        }
		catch (Exception e) {
			// A failure is logged under the tag TEST with its stack trace and is not rethrown, so
			// the constructor still returns normally.
			Log.e("TEST", "Exception: " + e.getMessage());
			e.printStackTrace();
			//m_impl stays set to null
		}
	}
	
	public void init(String advertiserId, String conversionKey, boolean isExistingUser)
	{
		m_impl.init(advertiserId, conversionKey, isExistingUser);
	}
	
	public void trackAction(String eventName, String refId, double revenue, String currency)
	{
		m_impl.trackAction(eventName, refId, revenue, currency);
	}
	
	public void trackActionWithItems(String eventName, String refId, double revenue, String currency, String inAppPurchaseData, String inAppSignature)
	{
		m_impl.trackActionWithItems(eventName, refId, revenue, currency, inAppPurchaseData, inAppSignature);
	}
	
	public void trackSession() {
		m_impl.trackSession();
	}

	/**
	 * setter picks which value is set. This class passes it through unchanged, so the valid codes
	 * are whatever the impl accepts; setBool and setString take it in the same way.
	 */
	public void setInt(int setter, int value)
	{
		m_impl.setInt(setter, value);
	}
	
	public void setBool(int setter, boolean value)
	{
		m_impl.setBool(setter, value);
	}
	
	public void setString(int setter, String value)
	{
		m_impl.setString(setter, value);
	}
	
	public void setLocation(double latitude, double longitude, double altitude)
	{
		m_impl.setLocation(latitude, longitude, altitude);
	}
	
	public void setGoogleAdvertisingId(String advertisingId, boolean isLATEnabled)
	{
		m_impl.setGoogleAdvertisingId(advertisingId, isLATEnabled);
	}
	
	/**
	 * All five attribute strings are passed on as given, whether null or empty.
	 */
	public void addMATEventItem(String itemName, int quantity, double unitPrice, double revenue, String att1, String att2, String att3, String att4, String att5)
	{
		m_impl.addMATEventItem(itemName, quantity, unitPrice, revenue, att1, att2, att3, att4, att5);
	}
}
