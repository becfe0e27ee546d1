/*
 * Wraps the MobileAppTracker SDK for event, purchase and session tracking. init must run first: it
 * creates the tracker held in _mobileAppTracker, which the tracking and setter methods use, and
 * starts a background lookup of the Google advertising ID. setInt, setBool and setString map an
 * int id through HasOffers_Setter to one tracker setter each. addMATEventItem collects items in
 * _eventItems until trackActionWithItems sends them with a single event and clears the list.
 */
package com.lorbeza.dex.hasoffers;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorbeza.freemium.hasoffers.HasOffersManagerInteface;
import com.lorbeza.engine.application.Application;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HasOffersManagerImpl implements HasOffersManagerInteface
{
	private Activity _activity = null;
    private MobileAppTracker _mobileAppTracker = null;
    /**
     * Items added by addMATEventItem wait here for the next trackActionWithItems, which sends and
     * then empties them; nothing else clears the list.
     */
    private List<MATEventItem> _eventItems = new ArrayList<MATEventItem>();
	
	public HasOffersManagerImpl(Activity activity)
	{
		Application.trace("HasOffersManager.<init>()");
		_activity = activity;
	}
	
    public void init(String advertiserId, String conversionKey, boolean isExistingUser)
    {
    	Application.trace("HasOffers MobileAppTracking - init - advertiserId : " + advertiserId);
    		
        MobileAppTracker.init(_activity.getApplicationContext(), advertiserId, conversionKey);
        _mobileAppTracker = MobileAppTracker.getInstance();
        _mobileAppTracker.setReferralSources(_activity);
        
        // The existing-user flag is only ever set to true here; passing false leaves the tracker's
        // own default.
        if(isExistingUser)
        {
        	_mobileAppTracker.setExistingUser(true);
        }
        
        // The advertising ID lookup blocks, so it runs on a new thread and init returns at once.
        // Until the lookup finishes, or if it fails with one of the caught exceptions, the tracker
        // gets no ID from here; setGoogleAdvertisingId can supply one instead.
        new Thread(new Runnable()  
        {  
            @Override  
            public void run()  
            {  
                try  
                {  
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_activity.getApplicationContext()); 
                    Application.trace("HasOffersManager - init : Google Play Advertising ID : " + adInfo.getId());
                    _mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled()); 
                }  
                catch (IOException e)  
                {  
                    Application.trace("HasOffersManager - init : IOException, message : " + e.getMessage());
                }  
                catch (GooglePlayServicesNotAvailableException e)  
                {  
                    Application.trace("HasOffersManager - init : GooglePlayServicesNotAvailableException, message : " + e.getMessage());
                }  
                catch (GooglePlayServicesRepairableException e)  
                {  
                    Application.trace("HasOffersManager - init : GooglePlayServicesRepairableException, message : " + e.getMessage());
                }  
            }  
        }).start();
    }
    
    public void trackAction(String eventName, String refId, double revenue, String currency)
    {
        // The SDK takes revenue and currency before refId, unlike this method's parameter order.
        _mobileAppTracker.measureAction(eventName, revenue, currency, refId);
    }
    
    public void trackActionWithItems(String eventName, String refId, double revenue, String currency, String inAppPurchaseData, String inAppSignature)
    {
    	// With no items collected, this call sends nothing at all, not even the event without
    	// items. After sending, the list is cleared, so items are never sent twice.
    	if(!_eventItems.isEmpty())
    	{	
    		_mobileAppTracker.measureAction(eventName, _eventItems, revenue, currency, refId, inAppPurchaseData, inAppSignature);
    		_eventItems.clear();
    	}
    }
    
    public void trackSession()
    {
    	_mobileAppTracker.measureSession();
    }
    
    public void setInt(int setter, int value)
    {
    	// fromValue returns null for an id outside 0 to 14, and switching on null throws
    	// NullPointerException, so callers must pass a listed id. A listed id of another type,
    	// such as 2 for currency code, reaches default and is ignored.
    	switch(HasOffers_Setter.fromValue(setter))
    	{
    		case HasOffers_Setter_Age_Int:
    		{
    			Application.trace("HasOffersManager : setAge, age : " + String.valueOf(value));
    			_mobileAppTracker.setAge(value);
    			break;
    		}
    		case HasOffers_Setter_Gender_Int:
    		{
    			// The trace text records the gender coding as m = 0 and f = 1; the value goes to
    			// the tracker unchanged.
    			Application.trace("HasOffersManager : setGender, gender(m = 0, f = 1) : " + String.valueOf(value));
    			_mobileAppTracker.setGender(value);
    			break;
    		}
			default:
				break;
    	}
    }
    
    public void setBool(int setter, boolean value)
    {
    	// Only the two _Bool ids act here; any other listed id is ignored.
    	switch(HasOffers_Setter.fromValue(setter))
    	{
    		case HasOffers_Setter_App_Tracking_Enabled_Bool:
    		{
    			Application.trace("HasOffersManager : setAppAdTrackingEnabled : " + ((value) ? "true" : "false"));
    			_mobileAppTracker.setAppAdTrackingEnabled(value);
    			break;
    		}
			case HasOffers_Setter_Debug_Mode_Bool:
			{
				Application.trace("HasOffersManager : setDebugMode : " + ((value) ? "true" : "false"));
    			_mobileAppTracker.setDebugMode(value);
    			break;
    		}
			default:
				break;
    	}
    }
    
    public void setString(int setter, String value)
    {
    	// Handles the eleven _String ids; each traces the value and passes it unchanged to the
    	// matching tracker setter.
    	switch(HasOffers_Setter.fromValue(setter))
    	{
    		case HasOffers_Setter_Currency_Code_String:
    		{
    			Application.trace("HasOffersManager : setCurrencyCode, code : " + value);
    			_mobileAppTracker.setCurrencyCode(value);
    			break;
    		}
    		case HasOffers_Setter_Event_Attribute1_String:
    		{
    			Application.trace("HasOffersManager : setEventAttribute1, attribute : " + value);
    			_mobileAppTracker.setEventAttribute1(value);
    			break;
    		}
    		case HasOffers_Setter_Event_Attribute2_String:
    		{
    			Application.trace("HasOffersManager : setEventAttribute2, attribute : " + value);
    			_mobileAppTracker.setEventAttribute2(value);
    			break;
    		}
    		case HasOffers_Setter_Event_Attribute3_String:
    		{
    			Application.trace("HasOffersManager : setEventAttribute3, attribute : " + value);
    			_mobileAppTracker.setEventAttribute3(value);
    			break;
    		}
    		case HasOffers_Setter_Event_Attribute4_String:
    		{
    			Application.trace("HasOffersManager : setEventAttribute4, attribute : " + value);
    			_mobileAppTracker.setEventAttribute4(value);
    			break;
    		}
    		case HasOffers_Setter_Event_Attribute5_String:
    		{
    			Application.trace("HasOffersManager : setEventAttribute5, attribute : " + value);
    			_mobileAppTracker.setEventAttribute5(value);
    			break;
    		}
    		case HasOffers_Setter_Facebook_User_Id_String:
    		{
    			Application.trace("HasOffersManager : setFacebookUserId, id : " + value);
    			_mobileAppTracker.setFacebookUserId(value);
    			break;
    		}
    		case HasOffers_Setter_Google_User_Id_String:
    		{
    			Application.trace("HasOffersManager : setGoogleUserId, id : " + value);
    			_mobileAppTracker.setGoogleUserId(value);
    			break;
    		}
    		case HasOffers_Setter_Twitter_User_Id_String:
    		{
    			Application.trace("HasOffersManager : setTwitterUserId, id : " + value);
    			_mobileAppTracker.setTwitterUserId(value);
    			break;
    		}
    		case HasOffers_Setter_User_Email_String:
    		{
    			Application.trace("HasOffersManager : setUserEmail, email : " + value);
    			_mobileAppTracker.setUserEmail(value);
    			break;
    		}
    		case HasOffers_Setter_User_Id_String:
    		{
    			Application.trace("HasOffersManager : setUserId, id : " + value);
    			_mobileAppTracker.setUserId(value);
    			break;
    		}
			default:
				break;
    	}
    }
    
    public void setLocation(double latitude, double longitude, double altitude)
    {
    	Application.trace("HasOffersManager : setLocation, latitude : " + String.valueOf(latitude) + ", longitude : " + String.valueOf(longitude) + ", altitude : " + String.valueOf(altitude));
    	_mobileAppTracker.setAltitude( altitude );
    	_mobileAppTracker.setLatitude( latitude );
    	_mobileAppTracker.setLongitude( longitude );
    }
    
    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled)
    {
        // Lets the caller set the ID directly, alongside or instead of the lookup that init
        // starts.
        _mobileAppTracker.setGoogleAdvertisingId(adId, isLATEnabled);
    }
    
    public void addMATEventItem(String itemname, int quantity, double unitPrice, double revenue, String att1, String att2, String att3, String att4, String att5)
    {
    	// The item is only stored; nothing reaches the tracker until trackActionWithItems.
    	_eventItems.add(createMATEventItem(itemname, quantity, unitPrice, revenue, att1, att2, att3, att4, att5));
    }
    
    /**
     * Chooses an item constructor: a negative quantity, revenue or price keeps only the name and
     * attributes; an empty first attribute keeps the amounts and drops all five attributes;
     * otherwise everything is kept.
     */
    private MATEventItem createMATEventItem(String itemname, int quantity, double unitPrice, double revenue, String att1, String att2, String att3, String att4, String att5)
    {
    	MATEventItem returnValue = null;
    	
    	// For example, quantity 2, unitPrice 0.99, revenue 1.98 and an empty att1 give the
    	// four-argument item, while quantity -1 gives a name-and-attributes item with no amounts;
    	// a zero amount counts as valid.
    	if(quantity < 0 || revenue < 0 || unitPrice < 0)
    	{
    		returnValue = new MATEventItem(itemname, att1, att2, att3, att4, att5);
    	}
    	else if(att1.isEmpty())
    	{
    		returnValue = new MATEventItem(itemname, quantity, unitPrice, revenue);
    	}
    	else
    	{
    		returnValue = new MATEventItem(itemname, quantity, unitPrice, revenue, att1, att2, att3, att4, att5);
    	}
    	
    	return returnValue;
    }
    
    /**
     * Maps the int ids that callers pass to setInt, setBool and setString; the suffix of each name
     * shows which of those methods acts on it.
     */
    public static enum HasOffers_Setter
    {
        HasOffers_Setter_Age_Int(0),
        HasOffers_Setter_App_Tracking_Enabled_Bool(1),
        HasOffers_Setter_Currency_Code_String(2),
        HasOffers_Setter_Debug_Mode_Bool(3),
        HasOffers_Setter_Event_Attribute1_String(4),
        HasOffers_Setter_Event_Attribute2_String(5),
        HasOffers_Setter_Event_Attribute3_String(6),
        HasOffers_Setter_Event_Attribute4_String(7),
        HasOffers_Setter_Event_Attribute5_String(8),
        HasOffers_Setter_Facebook_User_Id_String(9),
        HasOffers_Setter_Gender_Int(10),
        HasOffers_Setter_Google_User_Id_String(11),
        HasOffers_Setter_Twitter_User_Id_String(12),
        HasOffers_Setter_User_Email_String(13),
        HasOffers_Setter_User_Id_String(14);
        
        /**
         * Each constant has a distinct id, so fromValue finds at most one match.
         */
        private final int _value;
        
        private HasOffers_Setter(int value)
        {
            _value = value;
        }
        
        int value()
        {
        	return _value;
        }
        
        /**
         * Scans all constants and returns the first whose id matches, for example 10 gives
         * HasOffers_Setter_Gender_Int; an id with no match returns null.
         */
        static HasOffers_Setter fromValue( int value )
        {
        	HasOffers_Setter ret = null;
            for (HasOffers_Setter e : values())
            {
                if (e.value() == value) 
                {
                    ret = e;
                    break;
                }
            }
            return ret;
        }
    }

}
