/*
 * Wraps the Tune attribution SDK. `init` (or the static `create`) starts Tune; after that the
 * setters pass user profile values, and `measureEvent`/`measureEventWithItems` send events, to the
 * Tune instance held in `_tune`. Each setter takes an integer id that `HasOffers_Setter.fromValue`
 * maps to an enum constant, so one entry point per value type serves several Tune properties.
 * Purchase items queue in `_eventItems` through `addTuneEventItem` and are flushed by the next
 * `measureEventWithItems` call. `init` must run before any other instance method, since all of
 * them use `_tune`.
 */
package com.lorbeza.framework.hasoffers;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameEngineApplication;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.Utils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneGender;
import com.tune.ma.application.TuneActivityLifecycleCallbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HasOffersManager
{	
	
	// field
	private Tune _tune = null;
	/**
	 * Items queued by `addTuneEventItem`; `measureEventWithItems` attaches and then clears them,
	 * so each queued item goes out with exactly one event.
	 */
	private List<TuneEventItem> _eventItems = new ArrayList<TuneEventItem>();
		
	// method
	public static void create( final GameEngineApplication application )
	{
		// Reads the advertiser id and conversion key from manifest metadata, whereas `init` reads
		// them from `HconfHelper` network settings. Registering `TuneActivityLifecycleCallbacks`
		// passes the application's activity lifecycle events to Tune.
		Log.d("HasOffersManager", "HasOffersManager initialization");
		Tune.init(	application,
					Utils.getMetadataFromAndroidManifest(application, "HasOffersAdvertiserId"),
					Utils.getMetadataFromAndroidManifest(application, "HasOffersConversionKey") );
		application.registerActivityLifecycleCallbacks(new TuneActivityLifecycleCallbacks());
	}
	
	// Initialize Tune (Hasoffers)
	public void init( boolean hasBeenLaunched )
	{
		Tune.init(	ActivityManager.getActivity().getApplicationContext(),
					HconfHelper.readNetwork("hasoffers advertiser id"),
					HconfHelper.readNetwork("hasoffers conversion key") );
		
		// `_tune` is assigned before the background thread below starts, so the thread's
		// `setGoogleAdvertisingId` call finds it set.
		_tune = Tune.getInstance();
		
		// A true `hasBeenLaunched` reports the device to Tune as an existing user.
		if( hasBeenLaunched )
		{
			_tune.setExistingUser(true);
		}
	    
		// Required to grab the Google Play Advertising ID and Limit Ad Tracking setting.
	    new Thread(new Runnable() {
			public void run()
			{
				try
				{
					// `getAdvertisingIdInfo` blocks and must not run on the main thread, hence the
					// separate thread; each failure is only traced and leaves the advertising id
					// unset.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityManager.getActivity().getApplicationContext());
					
					if( adInfo != null )
					{
						Application.trace( "HasOffersManager - init : Google Play Advertising ID : " + adInfo.getId());
						_tune.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
					}
				}
				catch (IOException e)
				{
					Application.trace( "HasOffersManager - init : IOException, message : " + e.getMessage() );
				}
				catch (GooglePlayServicesNotAvailableException e)
				{
					Application.trace( "HasOffersManager - init : GooglePlayServicesNotAvailableException, message : " + e.getMessage() );
				}
				catch (GooglePlayServicesRepairableException e)
				{
					Application.trace( "HasOffersManager - init : GooglePlayServicesRepairableException, message : " + e.getMessage() );
				}
			}
		 }).start();
	}
	
	
	public void measureEvent( String eventName, String refId, double revenue, String currency )
	{
		final TuneEvent event = new TuneEvent(eventName);
		event.withAdvertiserRefId(refId);
		event.withRevenue(revenue);
		event.withCurrencyCode(currency);
		_tune.measureEvent(event);
	}
	
	public void measureEventWithItems( String eventName, String refId, double revenue, String currency, String android_inAppPurchaseData, String android_inAppSignature )
	{
		// With no queued items nothing is sent, and every argument of this call is dropped.
		if( !_eventItems.isEmpty() )
		{
			final TuneEvent event = new TuneEvent(eventName);
			event.withAdvertiserRefId(refId);
			event.withRevenue(revenue);
			event.withCurrencyCode(currency);
			event.withCurrencyCode(currency);
			event.withReceipt(android_inAppPurchaseData,android_inAppSignature);
			
			event.withEventItems(_eventItems);
			_tune.measureEvent(event);
			
			// Clearing after sending means a repeated call with no new `addTuneEventItem` calls
			// sends nothing.
			_eventItems.clear();
		}
	}

	
	// Set value
	public void setInt( int setterid, int value )
	{
		// `fromValue` returns null for an id outside 0 to 9, and a switch on a null enum throws
		// `NullPointerException`. A valid id belonging to a bool or string setter matches no case
		// and does nothing.
		switch( HasOffers_Setter.fromValue(setterid) )
		{
			case HasOffers_Setter_Age_Int:
				Application.trace("HasOffersManager : setAge, age : " + String.valueOf(value));
				_tune.setAge(value);
						
				break;
			case HasOffers_Setter_Gender_Int:
				Application.trace("HasOffersManager : setGender, gender(m = 0, f = 1) : " + String.valueOf(value));
				
				// Only 0 and 1 map to a gender; any other value leaves Tune's gender unchanged.
				switch( value )
				{
					case 0:
						_tune.setGender(TuneGender.MALE);
						break;

					case 1:
						_tune.setGender(TuneGender.FEMALE);
						break;
				}
				
				break;
				
		}
	}
	
	public void setBool( int setterId, boolean value )
	{
		// Same lookup as `setInt`: ids outside 0 to 9 throw, and ids of int or string setters are
		// ignored.
		switch( HasOffers_Setter.fromValue(setterId) )
		{
			case HasOffers_Setter_App_Tracking_Enabled_Bool:
				Application.trace("HasOffersManager : setAppAdTrackingEnabled : " + (value? "true" : "false"));
				_tune.setAppAdTrackingEnabled(value);
				
				break;
			case HasOffers_Setter_Debug_Mode_Bool:
				Application.trace("HasOffersManager : setDebugMode : " + (value? "true" : "false"));
				_tune.setDebugMode(value);
			
				break;
		}
	}
	
	public void setString( int setterId, String value )
	{
		// Same lookup as `setInt`: ids outside 0 to 9 throw, and ids of int or bool setters are
		// ignored.
		switch( HasOffers_Setter.fromValue(setterId) )
		{
			case HasOffers_Setter_Currency_Code_String:
				Application.trace("HasOffersManager : setCurrencyCode, code : " + value);
				_tune.setCurrencyCode(value);
				
				break;
			case HasOffers_Setter_Facebook_User_Id_String:
				Application.trace("HasOffersManager : setFacebookUserId, id : " + value);
				_tune.setFacebookUserId(value);
			
				break;	
			case HasOffers_Setter_Google_User_Id_String:
				Application.trace("HasOffersManager : setGoogleUserId, id : " + value);
				_tune.setGoogleUserId(value);
			
				break;
			case HasOffers_Setter_Twitter_User_Id_String:
				Application.trace("HasOffersManager : setTwitterUserId, id : " + value);
				_tune.setTwitterUserId(value);
			
				break;
			case HasOffers_Setter_User_Email_String:
				Application.trace("HasOffersManager : setUserEmail, email : " + value);
				_tune.setUserEmail(value);
				
				break;
			case HasOffers_Setter_User_Id_String:
				Application.trace("HasOffersManager : setUserId, id : " + value);
				_tune.setUserId(value);
			
				break;
		}
	}
	
	public void setLocation( double altitude, double latitude, double longitude )
	{
		Application.trace("HasOffersManager : setLocation, latitude : " + String.valueOf(altitude) + ", longitude : " + String.valueOf(latitude) + ", altitude : " + String.valueOf(longitude));
		
		// The three coordinates are passed through with no range check.
		_tune.setAltitude(altitude);
		_tune.setLatitude(latitude);
		_tune.setLongitude(longitude);
	}
	
	public void setPackageName( String name )
	{
		Application.trace("HasOffersManager : setPackageName = " + name);

		_tune.setPackageName(name);
	}
	
	public void setGoogleAdvertisingId( String id, boolean isLATEnable )
	{
		_tune.setGoogleAdvertisingId(id, isLATEnable);
	}
	
	
	public void addTuneEventItem( String item, int quantity, double unitPrice, double revenue, String attribute1, String attribute2, String attribute3, String attribute4, String attribute5 )
	{
		// Items accumulate until the next `measureEventWithItems` call sends and clears them.
		_eventItems.add(createTuneEventItem(item, quantity, unitPrice, revenue, attribute1, attribute2, attribute3, attribute4, attribute5));
	}
	
	/**
	 * Builds one item. Quantity, unit price and revenue are set only when quantity, revenue and
	 * unitPrice are non-negative; otherwise only the five attributes are set.
	 */
	private TuneEventItem createTuneEventItem( String item, int quantity, double unitPrice, double revenue, String attribute1, String attribute2, String attribute3, String attribute4, String attribute5 )
	{
		TuneEventItem eventItem =  new TuneEventItem(item);
		
		// `unitPrice` is tested as `!(unitPrice < 0)`, so a NaN unit price passes while a NaN
		// revenue fails `revenue >= 0`. Example: quantity 2, unitPrice 0.99, revenue 1.98 passes;
		// quantity -1 takes the else branch and no numbers are set.
		if( quantity >= 0 && revenue >= 0 && !( unitPrice < 0 ) )
		{
			// `attribute1` must be non-null because `isEmpty` is called on it. When it is empty,
			// all five attributes are skipped, even if `attribute2` to `attribute5` hold text.
			if( attribute1.isEmpty() )
			{
				eventItem.withQuantity(quantity);
				eventItem.withUnitPrice(unitPrice);
				eventItem.withRevenue(revenue);
			}
			else
			{
				eventItem.withQuantity(quantity);
				eventItem.withUnitPrice(unitPrice);
				eventItem.withRevenue(revenue);
				
				eventItem.withAttribute1(attribute1);
				eventItem.withAttribute2(attribute2);
				eventItem.withAttribute3(attribute3);
				eventItem.withAttribute4(attribute4);
				eventItem.withAttribute5(attribute5);
			}
		}
		else
		{
			// Here the attributes are set whether or not `attribute1` is empty.
			eventItem.withAttribute1(attribute1);
			eventItem.withAttribute2(attribute2);
			eventItem.withAttribute3(attribute3);
			eventItem.withAttribute4(attribute4);
			eventItem.withAttribute5(attribute5);
		}
		
		return eventItem;
	}
	
	
	// enum
	public static enum HasOffers_Setter
	{
		/**
		 * These numeric ids are what callers pass to `setInt`, `setBool` and `setString`; the
		 * suffix of each name tells which of those setters handles it.
		 */
		HasOffers_Setter_Age_Int( 0 ),
		HasOffers_Setter_App_Tracking_Enabled_Bool( 1 ),
		HasOffers_Setter_Currency_Code_String( 2 ),
		HasOffers_Setter_Debug_Mode_Bool( 3 ),
		HasOffers_Setter_Facebook_User_Id_String( 4 ),
		HasOffers_Setter_Gender_Int( 5 ),
		HasOffers_Setter_Google_User_Id_String( 6 ),
		HasOffers_Setter_Twitter_User_Id_String( 7 ),
		HasOffers_Setter_User_Email_String( 8 ),
		HasOffers_Setter_User_Id_String( 9 );
		
		// field
		private final int _value;
		
		// method
		HasOffers_Setter( final int value )
		{
			_value = value;
		}
		
		static HasOffers_Setter fromValue( final int value )
		{
			// Linear scan over the ten constants; the first constant whose id matches is returned,
			// and null if none does.
			for( final HasOffers_Setter current : HasOffers_Setter.values() )
			{
				if( current.value() == value )
				{
					return current;
				}
			}
	
			return null;
		}
		
		int value()
		{
			return _value;
		}
	}
	
}
