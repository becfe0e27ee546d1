/*
 * Launches the device's email or SMS composer through Android intents, with a list of recipients
 * and a body. The constructor asks the package manager once whether any activity can handle a
 * plain-text send, an HTML send and an SMS send, and picks the recipient separator. These flags
 * are not checked again, so apps installed later are not seen. Each show method returns silently
 * when its flag is false; otherwise it builds an intent and starts it on the UI thread of the held
 * activity.
 */
package com.lorbeza.freemium.message;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

import java.util.List;

public class MessageManager
{
	private final GameActivity		m_activity;
	
	private boolean					m_isEmailCapable;
	private boolean					m_isHtmlEmailCapable;
	private boolean					m_isSmsCapable;
	/**
	 * Set once in the constructor and read only by formatRecipients to join addresses.
	 */
	private char					m_contactSeparator;
	
	// -------------------------------------------------------------------------
	// @ Constructor.
	
	public MessageManager(final GameActivity activity)
	{
		Application.trace("MessageManager.<ctor>()");
		
		if (activity == null)
			throw new NullPointerException();

		m_activity = activity;

		// The separator must be set before any recipients are formatted; the capability checks
		// that follow do not depend on it.
		m_contactSeparator = getContactSeparator();

		checkSmsCapability();
		checkEmailCapability();
	}
	
	// -------------------------------------------------------------------------
	
	public final void showEmailComposer(String[] recipients, String subj, String body, boolean htmlFormat)
	{
		// Plain requests are gated only by the plain-text flag and HTML requests only by the HTML
		// flag, so a device may allow one and refuse the other. A refused request returns with no
		// trace and no callback.
		if ((!htmlFormat && !m_isEmailCapable) || (htmlFormat && !m_isHtmlEmailCapable))
		{
			return;
		}
		
		String recipStr = formatRecipients(recipients);
		
		Application.trace("Show email composer: \n" +
						"        recipients:" + recipStr + "\n" +
						"        subj:" + subj + "\n" +
						"        body:" + body);
		
		// Compose the intent.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// EXTRA_EMAIL gets the raw array; the joined string built above is used only for the
		// trace.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
		if (htmlFormat)
		{
			emailIntent.setType("text/html");
			// Html.fromHtml turns the markup into styled text, so the extra carries a CharSequence
			// rather than the source string.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		}
		else
		{
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		}
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
	    // startActivity is posted to the UI thread, so this method can be called from any thread.
	    m_activity.runOnUiThread(new Runnable()
	    {
			public void run()
			{
				m_activity.startActivity(emailIntent);
			}
	    	
	    });

	}

	public final void showSMSComposer(String[] recipients, String body)
	{
		if (!m_isSmsCapable)
		{
			return;
		}
		
		String recipStr = formatRecipients(recipients);
		
		Application.trace("Show SMS composer\n" +
				"        recipients:" + recipStr + "\n" +
				"        body:" + body);
		
		// The recipients go into the smsto URI, e.g. {"555","777"} with ';' gives smsto:555;777,
		// and the body goes in the sms_body extra.
		Uri uri = Uri.parse("smsto:" + recipStr);
		final Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
		smsIntent.putExtra("sms_body", body);
		smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
	    m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_activity.startActivity(smsIntent);
			}
	    	
	    });
	}
	
	public final boolean isSmsCapable()
	{
		Application.trace("Check if device is SMS capable: " + m_isSmsCapable);
		return m_isSmsCapable;
	}

	public final boolean isEmailCapable(boolean htmlEmail)
	{
		Application.trace("Check if device is Email capable: " + m_isEmailCapable + " | HTML Email Capable: " + m_isHtmlEmailCapable);
		return htmlEmail ? m_isHtmlEmailCapable : m_isEmailCapable;
	}

	/**
	 * Puts the separator only between items: {"a","b","c"} becomes "a;b;c" (or "a,b,c"). A single
	 * entry comes back unchanged and an empty array gives an empty string.
	 */
	private final String formatRecipients(String[] recipients)
	{
		String recipStr = new String();
		for (int i = 0; i < recipients.length; ++i)
		{
			if (i > 0) recipStr += m_contactSeparator;
			recipStr += recipients[i];
		}
		
		return recipStr;
	}

	private final void checkSmsCapability()
	{
	    PackageManager pm = m_activity.getPackageManager();
		// Any number serves here, because only whether some activity resolves a SENDTO intent with
		// this scheme matters; the query lists matching activities without starting one.
		Uri uri = Uri.parse("smsto:000000");
	    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
	    
	    List<android.content.pm.ResolveInfo> appListSms =
				pm.queryIntentActivities(sendIntent, 0);
		m_isSmsCapable =  (appListSms.size() > 0);
	}
	
	private final void checkEmailCapability()
	{
	    PackageManager pm = m_activity.getPackageManager();
		// Compose the intent.
		Intent sendIntentText = new Intent(android.content.Intent.ACTION_SEND);
		// The dummy recipient and subject only fill out the probe intent; the MIME type set below
		// decides which apps match.
		sendIntentText.putExtra(android.content.Intent.EXTRA_EMAIL, "test@mail.com");
		sendIntentText.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		sendIntentText.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntentText.setType("text/plain");
		
		List<android.content.pm.ResolveInfo> appList =
				pm.queryIntentActivities(sendIntentText, 0);
		m_isEmailCapable = (appList.size() > 0);
		
		
		// Compose the intent.
		Intent sendIntentHTML = new Intent(android.content.Intent.ACTION_SEND);
		sendIntentHTML.putExtra(android.content.Intent.EXTRA_EMAIL, "test@mail.com");
		sendIntentHTML.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		sendIntentHTML.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same probe with the HTML MIME type, so the two email flags can differ.
		sendIntentHTML.setType("text/html");

		appList = pm.queryIntentActivities(sendIntentHTML, 0);
		m_isHtmlEmailCapable = (appList.size() > 0);
	}
	
	// -------------------------------------------------------------------------
	// Handle contact separator char.
	private final char getContactSeparator()
	{
		// The manufacturer string is compared, ignoring case, against one specific value; a match
		// uses a comma and every other device a semicolon.
		boolean samsungDevice = (Build.MANUFACTURER.compareToIgnoreCase("samsung") == 0);
		return samsungDevice ? ',' : ';';
	}
	
}
