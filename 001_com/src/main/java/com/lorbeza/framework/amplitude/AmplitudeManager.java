/*
 * Sends analytics to the Amplitude SDK through one client obtained in the constructor. Events are
 * built in steps that share the m_currentEvent field: beginEvent starts one, the addEventParam
 * methods merge parameters into it, and commitEvent logs it and clears the field, so calls must
 * follow that order. User properties and revenue bypass that field and are sent right away, each
 * setUserProperty call as its own Identify.
 */
package com.lorbeza.framework.amplitude;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.amplitude.api.Revenue;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeManager
{
	public AmplitudeManager( boolean p_enableSessionTracking, String p_apiKey)
	{
		Application.trace("AmplitudeManager.<init>()");
		
		// Session tracking is set before initialize. The current activity from ActivityManager
		// supplies both the context and the application used for foreground tracking.
		GameActivity activity = ActivityManager.getActivity() ;
		m_amplitudeApi = Amplitude.getInstance() ;
		m_amplitudeApi.trackSessionEvents( p_enableSessionTracking );
		m_amplitudeApi.initialize(activity, p_apiKey);
		m_amplitudeApi.enableForegroundTracking(activity.getApplication());
		
		m_currentEvent = null ;
		m_tweaks = new HashMap<String,Object>() ;
	}
	public void beginEvent(String p_eventName)
	{
		Application.trace("Beginning a new event : %s", p_eventName);

		// A pending event is replaced without being logged; only a trace marks the loss.
		if( m_currentEvent != null )
		{
			Application.trace("An event is already being formed");
		}
		m_currentEvent  = new AmplitudeEvent(p_eventName) ;
	}
	public void commitEvent()
	{
		if( m_currentEvent == null )
		{
			Application.trace("No event is being formed. Call beginEvent first");
		}
		// With no pending event nothing is logged, so a second commit without a new beginEvent
		// only produces a trace.
		if(m_amplitudeApi != null && m_currentEvent != null)
		{
			Application.trace("Committing event %s: %s",m_currentEvent.getName(), m_currentEvent.getParams().toString());
			m_amplitudeApi.logEvent(m_currentEvent.getName(), m_currentEvent.getParams() );
			m_currentEvent = null ;
		}
	}
	public void addEventParam(HashMap<String,Object> p_params)
	{
		addEventParamObject(p_params);
	}
	public void addEventParam(String p_name, ArrayList p_values)
	{
		// The list goes in as one JSON array under p_name; if put fails, the empty object merges
		// nothing into the event.
		JSONArray jsonArray = new JSONArray(p_values);
		JSONObject myObj = new JSONObject();
		try {
			myObj.put(p_name, jsonArray);
		} catch (JSONException e) {
			Application.trace(e.getStackTrace().toString());
		}
		if (m_currentEvent == null)
		{
			Application.trace("No event is being formed. Call beginEvent first");
		}
		else
		{
			m_currentEvent.addParams(myObj);
		}
	}
	private void addEventParamObject(String p_name, Object p_value)
	{
		// In debug builds this overload adds nothing. Unlike the public overloads, it also drops
		// the value without a trace when no event is pending.
		if(Application.isDebug())
		{
			return ;
		}
		JSONObject myObj = new JSONObject();
		try {
			myObj.put(p_name, p_value);
		} catch (JSONException e) {
			Application.trace(e.getStackTrace().toString());
		}
		if (m_currentEvent != null)
		{
			m_currentEvent.addParams(myObj);
		}
	}
	public void addEventParamObject(HashMap<String,Object> p_params)
	{
		// Map entries override parameters of the same name already on the event: {level:1} merged
		// with {level:2, coins:5} gives {level:2, coins:5}.
		JSONObject myObj = new JSONObject(p_params);
		if (m_currentEvent == null)
		{
			Application.trace("No event is being formed. Call beginEvent first");
		}
		else
		{
			m_currentEvent.addParams(myObj);
		}
	}
	
	public void overrideUserId(String p_id)
	{
		// Only this method checks the client for null; the user property and revenue methods call
		// it directly.
		if(m_amplitudeApi != null)
		{
			Application.trace("AmplitudeManager.overrideUserId(%s)", p_id);
			m_amplitudeApi.setUserId(p_id);
		}
	}

	public void setUserProperty(String name, String value) {
		Identify identify = new Identify().set(name, value);
		m_amplitudeApi.identify(identify);
	}

	public void setUserProperty(String name, int value) {
		Identify identify = new Identify().set(name, value);
		m_amplitudeApi.identify(identify);
	}

	public void setUserProperty(String name, long value) {
		Identify identify = new Identify().set(name, value);
		m_amplitudeApi.identify(identify);
	}

	public void setUserProperty(String name, float value) {
		Identify identify = new Identify().set(name, value);
		m_amplitudeApi.identify(identify);
	}

	public void setUserProperty(String name, double value) {
		Identify identify = new Identify().set(name, value);
		m_amplitudeApi.identify(identify);
	}

	public void setUserProperty(String name, ArrayList values) {
		JSONArray jsonArray = new JSONArray(values);
		Identify identify = new Identify().set(name, jsonArray);
		m_amplitudeApi.identify(identify);
	}

	public void setUserProperties(HashMap<String, Object> props) {
		// Sends the whole map in one call rather than one Identify per property.
		JSONObject obj = new JSONObject(props);
		m_amplitudeApi.setUserProperties(obj);
	}
	
	public void logRevenue(String productId, int quantity, double price, String revenueType, String receipt, String receiptSignature)
	{
		Application.trace("AmplitudeManager.logRevenue() %s, %d, %f, %s, %s, %s", productId, quantity, price, revenueType, receipt, receiptSignature);

		// Price, and the receipt together with its signature, are set on the same Revenue before
		// logRevenueV2 sends it.
		Revenue revenue = new Revenue().setProductId(productId).setQuantity(quantity).setRevenueType(revenueType);
    	revenue.setPrice(price).setReceipt(receipt, receiptSignature);
    	m_amplitudeApi.logRevenueV2(revenue);
	}
	
	private AmplitudeClient m_amplitudeApi ;
	private AmplitudeEvent m_currentEvent ;
	private HashMap<String, Object> m_tweaks ;
}
