/*
 * Holds one analytics event while it is being built: a fixed name plus a JSON object of parameters
 * that grows as further parameter sets are merged into it.
 */
package com.lorbeza.freemium.mixpanel;

import com.lorbeza.engine.application.Application;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelEvent
{
	// -------------------------------------------------------------------------
	// @ Constructor.

	public MixpanelEvent(String name)
	{
		m_name = name;
		m_params = new JSONObject();
	}
	
	// -------------------------------------------------------------------------
	// @ Public Interfaces.
	
	public String					getName()					{ return m_name; }
	
	public JSONObject				getParams()					{ return m_params; }
	
	/**
	 * Copies every key of params into the event's own object. A key already present is
	 * overwritten, so the last merge wins. A key whose put fails is traced and skipped, and the
	 * remaining keys are still copied.
	 */
	public void						addParams(final JSONObject params)
	{
		// Merge the old JSONObject with the new JSONObject
		Iterator<?> keys = params.keys();

		while( keys.hasNext() )
		{
			String key = (String) keys.next();
			try
			{
				m_params.put(key, params.get(key));
			}
			catch (JSONException e)
			{
				Application.trace(e.getStackTrace().toString());
			}
		}
	}
	
	// -------------------------------------------------------------------------
	// @ Attributes.

	private final String			m_name;
	private JSONObject 				m_params;
}
