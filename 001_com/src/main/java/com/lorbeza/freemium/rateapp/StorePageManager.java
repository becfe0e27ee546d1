/*
 * Opens this app's page in the store app by viewing a store details URI built from the package
 * name, on the activity's UI thread.
 */
package com.lorbeza.freemium.rateapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

public class StorePageManager
{
	private static String linkBase = "market://details?id=";
	
	public static final void openStorePage(final GameActivity activity)
	{
		String myPackage = activity.getPackageName();
		String link = linkBase + myPackage;
		
		Application.trace("Opening store page: %s", link);

    	final Intent goToStore = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    	goToStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	activity.runOnUiThread(new Runnable()
    	{
			public void run()
			{
				try
				{
					// If no installed app can handle the URI, the exception is caught and traced,
					// and the call ends without any other effect.
					activity.startActivity(goToStore);
				}
				catch (ActivityNotFoundException e)
				{
					Application.trace("No app can open the store page: %s", e.getMessage());
				}
			} 	
    	});
	}
}
