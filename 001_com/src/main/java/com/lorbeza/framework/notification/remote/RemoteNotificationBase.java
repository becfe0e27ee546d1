/*
 * Turns an incoming push message into a system notification in `onPushReceived`, while the
 * configuration methods here are empty and the getters report an empty channel id and push
 * disabled. `onPushReceived` picks drawable icons with fallbacks and builds a `PendingIntent` to
 * `GameActivity`. That intent carries the push's utm extras, added by
 * `prepareIntentFromNotification`. Sound and vibration come from `NotificationSettings`, and the
 * result is posted under the fixed `NOTIFICATION_ID`.
 */
package com.lorbeza.framework.notification.remote;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.gameengineaddons.notification.local.NotificationSettings;

public class RemoteNotificationBase
{
	// Constants
	public final static int NOTIFICATION_ID   = 1;

	// Public methods
	public void initialize( Application application )
	{
	}

	public void initialize( String pushId )
	{
	}

	public void setTags( String[] tags )
	{
	}

	public void addTags( String[] tags )
	{
	}

	public void registerDevice( String ssoId )
	{
	}

	public void setPushEnabled( boolean enabled )
	{
	}

	public String getChannelId()
	{
		return "";
	}

	public boolean getPushEnabled()
	{
		return false;
	}

	public void setSoundEnabled( boolean enabled )
	{
	}

	public void setVibrationEnabled( boolean enabled )
	{
	}

	public void onPushReceived(Context context, Bundle bundle, String message)
	{
		
		//-- Get small and big icon
		int smallIconId = context.getResources().getIdentifier("ic_notif", "drawable", context.getPackageName());
		
		// `getIdentifier` returns 0 when no drawable has the name, so a missing `ic_notif` falls
		// back to `icon`.
		if (smallIconId == 0)
		{
			smallIconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
		}
		
		// Found best icon for status bar (silhouette)
		int statusBarIconId = context.getResources().getIdentifier("ic_notif_bar", "drawable", context.getPackageName());
		
		// Without an `ic_notif_bar` drawable, the status bar shows the same icon used as the large
		// icon.
		if (statusBarIconId == 0)
		{
			statusBarIconId = smallIconId;
		}
		
		// Build notification intent
		Intent notificationIntent = new Intent(context, GameActivity.class);
		prepareIntentFromNotification(bundle, notificationIntent);
		
		// FLAG_ONE_SHOT lets the pending intent fire only once. Request code 0 is shared by all
		// pushes, so each new intent reuses the same slot, and FLAG_UPDATE_CURRENT gives it the
		// newest push's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		//-- Build notification
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIconId))
		.setSmallIcon(statusBarIconId)
		.setContentTitle(context.getString(context.getApplicationInfo ().labelRes))
		.setContentText(message)
		.setContentIntent(contentIntent)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true);
		
		// The title shown is the app's label, and the notification cancels itself when tapped.
		// `notificationType` collects `Notification.DEFAULT_*` bits: lights are always on, while
		// sound and vibration are added only when `NotificationSettings` allows them.
		int notificationType = 0;
	
		// The expanded big-text style is applied only from API 16 (Jelly Bean) up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			nBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		}
		
		// Sound and vibration
		notificationType |= Notification.DEFAULT_LIGHTS;
		
		if (NotificationSettings.isSoundEnabled(context))
		{
			notificationType |= Notification.DEFAULT_SOUND;
		}
		
		if (NotificationSettings.isVibrationEnabled(context))
		{
			notificationType |= Notification.DEFAULT_VIBRATE;
		}
		
		nBuilder.setDefaults(notificationType);
		
		// Display a notification !
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, nBuilder.build());
		
	}
	
	//==============================================================================
	//JNI native methods
	//==============================================================================
	
	public static final native void onTokenReceived(String token);
	
	/**
	 * The startByNotification extra lets GameActivity tell a launch from a push apart from a normal
	 * one.
	 */
	private void prepareIntentFromNotification( Bundle parametersContainer, Intent i )
	{
		i.putExtra("startByNotification", true);
		
		// `getString` with a default turns a missing key into an empty string, and empty values
		// are not copied into the intent.
		String utmSource = parametersContainer.getString("utm_source", "");
		String utmParam  = parametersContainer.getString("utm_param", "");

		if (!utmSource.isEmpty())
		{
			i.putExtra("utm_source", utmSource);
		}
		
		if (!utmParam.isEmpty())
		{
			i.putExtra("utm_param", utmParam);
		}		
	}
	
}
