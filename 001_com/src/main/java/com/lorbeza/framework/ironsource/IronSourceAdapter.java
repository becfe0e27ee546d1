package com.lorbeza.framework.ironsource;

import com.lorbeza.engine.application.Application;
import com.unity3d.mediation.LevelPlay;

/**
 * IronSourceAdapter provides methods to call IronSource mediation APIs.
 */
public class IronSourceAdapter
{
	/**
	 * Default contructor.
	 */
	public IronSourceAdapter()
	{
		// Construction only logs a trace; no LevelPlay call is made here, so the consent and
		// metadata setters below each take effect only when they are called.
		Application.trace("IronSourceAdapter.<init>()");
	}

	/**
	 * @param isUnderAge Flags the user as under age.
	 */
	public void setUnderAge(boolean isUnderAge)
	{
		// Indicate if the user is under age
		LevelPlay.setMetaData("is_child_directed", isUnderAge ? "true" : "false");
	}

	/**
	 * @param hasConsent Indicates if the user has consented to personal data collection.
	 */
	public void setUserConsent(boolean hasConsent)
	{
		// Indicate if the user has consented to personal data collection
		LevelPlay.setConsent(hasConsent);
	}

	/**
	 * @param doNotSell Flags the user as opting out of data sell.
	 */
	public void setDoNotSell(boolean doNotSell)
	{
		// Set optout for data sell
		LevelPlay.setMetaData("do_not_sell", doNotSell ? "true" : "false");
	}
}
