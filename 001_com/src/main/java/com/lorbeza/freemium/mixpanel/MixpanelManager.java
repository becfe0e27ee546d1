/*
 * Wraps the Mixpanel library for one activity. A session holds the library instance, events are
 * built one at a time and sent on commit, and permanent parameters become the library's super
 * properties. Calls are expected in this order: startSession, then beginEvent, any number of
 * addEventParam calls with permanent false, then commitEvent. Debug builds assert the begin/commit
 * pairing and release builds do not check it. Tracking, flushing, permanent parameters and user id
 * changes do nothing while no session is open.
 */
package com.lorbeza.freemium.mixpanel;

import android.app.Activity;

import com.lorbeza.engine.application.Application;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager
{
	private final Activity		m_activity;
	
	// -------------------------------------------------------------------------
	// @ Constructor.

	public MixpanelManager(final Activity activity)
	{
		Application.trace("MixpanelManager.<init>()");
		
		if (activity == null)
			throw new NullPointerException();
		
		m_activity = activity;
		
		m_mixpanelApi = null;
		m_currentEvent = null;
	}

	
	/**
	 * When the object is collected, any open session is flushed. Any throwable, including one from
	 * the superclass finalizer, is swallowed.
	 */
	@Override
	protected void finalize()
	{
		try
		{
			closeSession();
			super.finalize();
		}
		catch (Throwable t)
		{
		}
	}

	// -------------------------------------------------------------------------
	// @ Public Interfaces.
	
	public void							startSession(String token)
	{
		// A second call while a session is open keeps the first instance and ignores the new
		// token.
		if (m_mixpanelApi == null)
		{
			Application.trace("MixpanelManager.startSession()");
			m_mixpanelApi = MixpanelAPI.getInstance(m_activity, token);
		}
	}
	
	public void							closeSession()
	{
		if (m_mixpanelApi != null)
		{
			Application.trace("MixpanelManager.closeSession()");
			// Queued data is flushed before the reference is dropped, so events tracked so far are
			// sent.
			m_mixpanelApi.flush();
			m_mixpanelApi = null;
		}
	}
	
	// -------------------------------------------------------------------------
	
	public void							beginEvent(String name)
	{
		Application.trace("Beginning a new event : %s", name);
		if (Application.isDebug())
		{
			// In release builds no check runs, and a pending event is replaced without notice.
			Assert.assertNull("An event is already being formed", m_currentEvent);
		}
		m_currentEvent = new MixpanelEvent(name);
	}
	
	public void							commitEvent()
	{
		if (Application.isDebug())
		{
			Assert.assertNotNull("No event is being formed. Call beginEvent first", m_currentEvent);
		}
		// Without an open session nothing is tracked and the current event is kept, so it is still
		// pending afterwards.
		if (m_mixpanelApi != null)
		{
			Application.trace("Committing event %s: %s", m_currentEvent.getName(), m_currentEvent.getParams().toString());
			m_mixpanelApi.track(m_currentEvent.getName(), m_currentEvent.getParams());
			m_currentEvent = null;
		}
	}
	
	public void							flush()
	{
		if (m_mixpanelApi != null)
		{
			m_mixpanelApi.flush();
		}
	}
	
	/**
	 * A static call on the library, so it works whether or not a session is open.
	 */
	public void							setFlushInterval(final int milliseconds)
	{
		MixpanelAPI.setFlushInterval(m_activity, milliseconds);
	}

	// -------------------------------------------------------------------------
	// Event Parameters

	public void							addEventParam(boolean permanent, final HashMap<String, Object> object)
	{
		// Resolves to the public map overload below, not the name/value overload.
		addEventParamObject(permanent, object);
	}
	
	// -------------------------------------------------------------------------
	
	private void


	addEventParamObject(boolean permanent, final String name, final Object value)
	{
		JSONObject temp = new JSONObject();
		try
		{
			temp.put(name, value);
		}
		catch (JSONException e)
		{
			Application.trace(e.getStackTrace().toString());
		}
		
		if (permanent)
		{
			if (m_mixpanelApi != null)
			{
				Application.trace("Added permanent param %s: %s", name, value.toString());
				m_mixpanelApi.registerSuperProperties(temp);
			}
		}
		else
		{
			if (Application.isDebug())
			{
				Assert.assertNotNull("No event is being formed. Call beginEvent first", m_currentEvent);
			}
			m_currentEvent.addParams(temp);
		}
	}

	public void							addEventParamObject(boolean permanent, final HashMap<String, Object> object)
	{
		// Each map entry becomes a key of the JSON object. Permanent values are registered only
		// while a session is open and are dropped otherwise. Non-permanent values are merged into
		// the current event, so beginEvent must come first; in release builds a missing event
		// makes this line throw a NullPointerException.
		JSONObject temp = new JSONObject(object);
		if (permanent)
		{
			if (m_mixpanelApi != null)
			{
				m_mixpanelApi.registerSuperProperties(temp);
			}
		}
		else
		{
			if (Application.isDebug())
			{
				Assert.assertNotNull("No event is being formed. Call beginEvent first", m_currentEvent);
			}
			m_currentEvent.addParams(temp);
		}
	}
	
	// -------------------------------------------------------------------------
	public void							overrideUserId(String userId)
	{
		if (m_mixpanelApi != null)
		{
			Application.trace("MixpanelManager.overrideUserId(%s)", userId);
			// identify sets the distinct id that later tracked events carry.
			m_mixpanelApi.identify(userId);
		}
	}
	
	// -------------------------------------------------------------------------
	// @ Attributes.
	private MixpanelAPI					m_mixpanelApi;
	private MixpanelEvent 				m_currentEvent;
}
