/*
 * Decides when to show an app-rating dialog and remembers the player's answer across launches in
 * the private "apprater" shared preferences. tryToShowPopup first lets checkVersion clear a
 * "rated" answer once the installed version code is higher than the one stored when the player
 * rated. It then shows the dialog if no prompt was ever recorded or if the reminder delay for the
 * last answer has passed. showRateDialog stamps the prompt time into the caller's editor and
 * stores the answer from whichever button is pressed; the accept button also opens the store page.
 */
package com.lorbeza.framework.rateapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.freemium.rateapp.StorePageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RateAppManager
{
	private static final String	STATE_KEY			= "rateState";
	private static final String	LAST_PROMPT_KEY		= "lastPrompt";
	private static final String RATED_VERSION_KEY	= "ratedVersion";

	private static final int	STATE_LATER			= 0;
	private static final int	STATE_RATED			= 1;
	private static final int	STATE_CANCELED		= 2;

	/**
	 * Reminder delays in days. The first applies after "later" and when no answer is stored yet,
	 * since the default state 0 is STATE_LATER; the second applies after "cancel". init replaces
	 * both.
	 */
	private int mLaterReminderDelay = 7;
	private int mCancelReminderDelay = 30;
	
	public void	init(int laterReminderDelay, int cancelReminderDelay)
	{
		Application.trace("Initialise RateAppManager. LaterReminderDelay: %d, CancelReminderDelay: %d", laterReminderDelay, cancelReminderDelay);
		mLaterReminderDelay = laterReminderDelay;
		mCancelReminderDelay = cancelReminderDelay;
	}
	
	public final void tryToShowPopup(String message, String acceptButton, String laterButton, String cancelButton)
	{
		// Runs before the state is read so that a newer build can prompt again; a reset state
		// reads as STATE_LATER, so the later delay counts from the last prompt.
		checkVersion();
		
		Application.trace("Trying to show rating popup...");
		SharedPreferences prefs = ActivityManager.getActivity().getSharedPreferences("apprater", 0);
		int rateState = prefs.getInt("rateState", 0);
		Application.trace("RateAppState: %d", rateState);
		if(rateState == STATE_RATED)
		{
			Application.trace("Application was already rated by player. Canceling.");
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		long lastPromptDate = prefs.getLong(LAST_PROMPT_KEY, 0);

		if(lastPromptDate != 0)
		{
			Application.trace("Last rating promt was: %s", getFormatedDate(lastPromptDate));
			// Any state other than canceled, including the default 0, uses the later delay.
			int delay = (rateState == STATE_CANCELED) ? mCancelReminderDelay : mLaterReminderDelay;
			// The 24L makes the whole product long: a 30-day delay gives 30 × 86,400,000 =
			// 2,592,000,000 ms, which is above the int maximum of 2,147,483,647.
			long nextPromptDate = lastPromptDate + (delay * 24L * 3600 * 1000);	// X days later
			Application.trace("Next rating prompt scheduled: %s", getFormatedDate(nextPromptDate));

			// If the prompt is not yet due, nothing is shown and the stored prompt time is left
			// unchanged.
			if(System.currentTimeMillis() >= nextPromptDate)
			{
				showRateDialog(editor, message, acceptButton, laterButton, cancelButton);
			}
		}
		else
		{
			showRateDialog(editor, message, acceptButton, laterButton, cancelButton);
		}
		// Persists the prompt time staged by showRateDialog; the player's answer is committed
		// separately by the button handlers once a button is pressed.
		editor.commit();
	}
	
    public final void showRateDialog(final SharedPreferences.Editor editor, String message, String acceptButton, String laterButton, String cancelButton) 
    {
    	Application.trace("Showing rating popup.");
		// The prompt time is only staged in the editor here and is written when the caller
		// commits.
		editor.putLong(LAST_PROMPT_KEY, System.currentTimeMillis());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManager.getActivity());
		// Not cancelable, so the dialog closes only through one of its buttons.
		builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton(acceptButton, new DialogInterface.OnClickListener()
               {
                   public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id)
                   {
                	   if(editor != null)
                	   {
                		   editor.putInt(STATE_KEY, STATE_RATED);
                		   // Storing the version code next to the rated state lets checkVersion
                		   // reopen prompting after an update.
                		   editor.putInt(RATED_VERSION_KEY, getCurrentVersion());
                		   editor.commit();
                	   }
                	   StorePageManager.openStorePage(ActivityManager.getActivity());
                       dialog.dismiss();
                   }
               });
		// An empty label leaves that button out; the accept button is always added.
		if(laterButton.length() > 0)
		{
			builder.setNeutralButton(laterButton, new DialogInterface.OnClickListener()
			{
				public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id)
				{
					if(editor != null)
					{
						editor.putInt(STATE_KEY, STATE_LATER);
						editor.commit();
					}
					dialog.dismiss();
				}
			});
		}
		if(cancelButton.length() > 0)
		{
			builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener()
			{
				public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id)
				{
					if(editor != null)
					{
						editor.putInt(STATE_KEY, STATE_CANCELED);
						editor.commit();
					}
					dialog.dismiss();
				}
			});
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
    }
	
	/**
	 * Returns the installed version code cast to int, or 0 if the package lookup throws
	 * NameNotFoundException.
	 */
	private int getCurrentVersion()
	{
		int currentVersion = 0;
		try {
			currentVersion = (int)PackageInfoCompat.getLongVersionCode(ActivityManager.getActivity().getPackageManager().getPackageInfo(ActivityManager.getActivity().getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) { /* nothing */ }
		
		return currentVersion;
	}
	
	private void checkVersion()
    {
    	SharedPreferences prefs = ActivityManager.getActivity().getSharedPreferences("apprater", 0);
		int rateState = prefs.getInt("rateState", 0);
		if(rateState == STATE_RATED)
		{
			int lastRatedVersion = prefs.getInt("ratedVersion", 0);
			int currentVersion = getCurrentVersion();
			// A rated state is reset only for a strictly higher version code; an equal or lower
			// one stays rated, and a fallback version of 0 never exceeds a stored value.
			if(currentVersion > lastRatedVersion)
			{
				Application.trace("New version not already rated. Resetting rating history.");
	        	SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("rateState", 0);
				editor.commit();
			}
		}
    }
	
	/**
	 * Formats a timestamp in the default time zone and locale, and is used only for trace output.
	 */
	private final String getFormatedDate(long time)
	{
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		Calendar calend = Calendar.getInstance();
		calend.setTimeInMillis(time);
	  	return formatter.format(calend.getTime());
	}
}
