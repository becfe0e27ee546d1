/*
 * Holds an event's name and a JSON object of parameters. addParams copies every key of the given
 * object into that object, replacing any value already stored under the same key.
 */
package com.lorbeza.framework.amplitude;

import com.lorbeza.engine.application.Application;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeEvent 
{
	public AmplitudeEvent(String p_name)
	{
		m_name = p_name;
		m_params = new JSONObject();
	}
	public String getName()
	{
		return m_name;
	}
	public JSONObject getParams()
	{
		return m_params ;
	}
	
	public void addParams(JSONObject p_newParams)
	{
		Iterator newParamsIter = p_newParams.keys();
		while(newParamsIter.hasNext())
		{
			String key = (String) newParamsIter.next();
			try {
				m_params.put(key, p_newParams.get(key));
			} catch (JSONException e) {
				Application.trace(e.getStackTrace().toString());
			}
		}
	}
	
	private final String m_name ;
	private JSONObject m_params ;
	
}
