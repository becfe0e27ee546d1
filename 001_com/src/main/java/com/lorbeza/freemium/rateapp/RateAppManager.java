/*
 * Decides when to ask the player to rate the app and stores the answer in shared preferences. Each
 * tryToShowPopup first clears a stored rating if the app's version code has grown. It then shows
 * the dialog unless the player has rated and until enough days have passed since the last prompt:
 * the later delay after a "later" answer or no answer, the cancel delay after a cancel. The
 * dialog's buttons write the new state, and the rate button also opens the store page.
 */
package com.lorbeza.freemium.rateapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RateAppManager
{
	// Default configuration
	private int mLaterReminderDelay = 7;
	/**
	 * Both delays are in days and are replaced only by init; these defaults apply if init is never
	 * called.
	 */
	private int mCancelReminderDelay = 30;
	
	// Shared Keys
	private static final String RATED_VERSION_KEY = "ratedVersion";
	private static final String STATE_KEY = "rateState";
	private static final String LAST_PROMPT_KEY = "lastPrompt";
	
	// Possible values for STATE_KEY
	private static final int STATE_LATER = 0;
	private static final int STATE_RATED = 1;
	/**
	 * A missing state reads as 0, which is STATE_LATER, so a fresh install is treated like a
	 * "later" answer.
	 */
	private static final int STATE_CANCELED = 2;
	
	private final GameActivity	m_activity;

	// =========================================================================
	// @ Lifecycle
	// =========================================================================
	
	public RateAppManager(final GameActivity activity)
	{
		if (activity == null)
			throw new NullPointerException();

		m_activity = activity;
	}
	
	// Reminder delays for this app.
	public void init(int laterReminderDelay, int cancelReminderDelay)
	{
		Application.trace("Initialise RateAppManager. LaterReminderDelay: %d, CancelReminderDelay: %d", laterReminderDelay, cancelReminderDelay);
		mLaterReminderDelay = laterReminderDelay;
		mCancelReminderDelay = cancelReminderDelay;
	}
	
	// =========================================================================
	// @ Interfaces
	// =========================================================================
	
	public final void tryToShowPopup(final String promptMsg, final String rateBtnLbl, final String laterBtnLbl, final String cancelBtnLbl)
	{
		// In case a new version was done, we reset the rated status so the player can rate this new version
		checkVersion();

		Application.trace("Trying to show rating popup...");
		SharedPreferences prefs = m_activity.getSharedPreferences("apprater", 0);
		
		// If user rated already, exit early
		int rateState = prefs.getInt(STATE_KEY, 0);
		
		Application.trace("RateAppState: %d", rateState);
		
		if (rateState == STATE_RATED)
		{
			Application.trace("Application was already rated by player. Canceling.");
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Show the popup once the reminder delay (in days) since lastPromptTime has elapsed.
		Long lastPromptTime = prefs.getLong(LAST_PROMPT_KEY, 0);
		boolean showPopup = false;
		// 0 means no prompt time has been stored, so the first call always shows the dialog.
		if (lastPromptTime == 0)
		{
			// First time the app is promting user.
			showPopup = true;
		}
		else
		{
			Application.trace("Last rating promt was: %s", getFormatedDate(lastPromptTime));

			// The later delay also applies when the state is unset, since that reads as 0.
			int reminderDelay = (rateState == STATE_CANCELED) ? mCancelReminderDelay : mLaterReminderDelay;
			// The 24L keeps the product in long; as an int, 30 days (2,592,000,000 ms) would
			// overflow. Example: a 7-day delay adds 604,800,000 ms to the last prompt time.
			long ms = lastPromptTime.longValue() + (reminderDelay * 24L * 60 * 60 * 1000);
			Application.trace("Next rating prompt scheduled: %s", getFormatedDate(ms));
			if (System.currentTimeMillis() >= ms )
				showPopup = true;
		}

		if (showPopup)
			showRateDialog(editor, promptMsg, rateBtnLbl, laterBtnLbl, cancelBtnLbl);

		// Commits the prompt time that showRateDialog wrote. When no dialog is shown, nothing was
		// put, so this writes no change.
		editor.commit();
	}
	

	// =========================================================================
	// @ Implementation
	// =========================================================================
	
	public final void showRateDialog(final SharedPreferences.Editor editor, final String promptMsg, final String rateBtnLbl, final String laterBtnLbl, final String cancelBtnLbl)
	{
		Application.trace("Showing rating popup.");
		// Update last prompt date.
		editor.putLong(LAST_PROMPT_KEY, System.currentTimeMillis());
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		// Not cancelable, so the dialog closes only through a button.
		builder.setMessage(promptMsg)
		       .setCancelable(false)
		       .setPositiveButton(rateBtnLbl, new DialogInterface.OnClickListener()
		        {
		           public void onClick(final DialogInterface dialog, final int id)
		           {
		        	    if (editor != null)
		        	    {
		    	   			editor.putInt(STATE_KEY, STATE_RATED);
		    	   			// Stores the version code so checkVersion can allow rating again after
		    	   			// an update; a failed lookup stores 0.
		    	   			editor.putInt(RATED_VERSION_KEY, getCurrentVersion());
		    	   			editor.commit();
		        	    }
		           		StorePageManager.openStorePage(m_activity);
		                dialog.dismiss();
		           }
		        });
		
		// An empty label leaves that button out; the rate button is always present. Labels must
		// not be null, since length() is called on them.
		if (laterBtnLbl.length() > 0)
		{
			       builder.setNeutralButton(laterBtnLbl, new DialogInterface.OnClickListener()
			        {
			           public void onClick(DialogInterface dialog, int id)
			           {
			        	    if (editor != null)
			        	    {
			    	   			editor.putInt(STATE_KEY, STATE_LATER);
			    	   			editor.commit();
			        	    }
			                dialog.dismiss();
			           }
			        });
		}
		if (cancelBtnLbl.length() > 0)
		{
			       builder.setNegativeButton(cancelBtnLbl, new DialogInterface.OnClickListener()
			        {
			           public void onClick(DialogInterface dialog, int id)
			           {
			        	    if (editor != null)
			        	    {
			    	   			editor.putInt(STATE_KEY, STATE_CANCELED);
			    	   			editor.commit();
			        	    }
			                dialog.dismiss();
			           }
			        });
		}
		
	    // The builder is filled on the caller's thread, but the dialog is created and shown on the
	    // UI thread.
	    m_activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alert = builder.create();
				alert.show();
			}
	    	
	    });
	}
	
	// -------------------------------------------------------------------------
	// Private Helpers
	
	private final String getFormatedDate(long ms)
	{
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		return formatter.format(calendar.getTime());
	}

	private final void checkVersion()
	{
		SharedPreferences prefs = m_activity.getSharedPreferences("apprater", 0);
		int rateState = prefs.getInt(STATE_KEY, 0);
		if (rateState == STATE_RATED)
		{
			int rateVersion = prefs.getInt(RATED_VERSION_KEY, 0);
			int currentVersion = getCurrentVersion();
			// Only a strictly higher version code resets the state. The last prompt time is kept,
			// so the next popup still waits for the later delay.
			if (currentVersion > rateVersion)
			{
				Application.trace("New version not already rated. Resetting rating history.");
				// reset state
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(STATE_KEY, STATE_LATER);
				editor.commit();
			}
		}
	}
	
	private final int getCurrentVersion()
	{
		int result = 0;
		try
		{
			// If the package lookup fails, 0 is returned.
			result = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// do nothing.
		}
		
		return result;
	}
}
