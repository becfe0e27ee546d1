/*
 * Handles the alarm broadcasts scheduled by AlarmScheduler. It rebuilds a NotificationData from
 * the intent extras and posts a status-bar notification, subject to the global
 * NotificationSettings flags. It then updates the backup store. A one-shot notification is removed
 * from it, while a repeating one has its fire time advanced past now and is persisted again, so a
 * restore after boot schedules it at its next occurrence.
 */
package com.lorbeza.gameengineaddons.notification.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

/*
 * BroadcastReceiver to handle AlarmService on recurring basis
 */
public class AlarmReceiver extends BroadcastReceiver 
{
    /**
     * Extra keys shared with AlarmScheduler, which writes them when it builds the alarm intent;
     * renaming one on only one side breaks the round trip.
     */
    public static final String TICKER_TEXT      = "ALARM_TICKER";
    public static final String TITLE            = "ALARM_TITLE";
    public static final String SUBTITLE         = "ALARM_SUBTITLE";
    public static final String REPEAT_INTERVAL  = "ALARM_REPEAT_INTERVAL";
    public static final String FIRE_TIME        = "ALARM_FIRE_TIME";
    public static final String ALARM_ID         = "ALARM_ID";
    public static final String SOUND_ENABLED    = "ALARM_SOUND_ENABLED";
    public static final String SOUND_NAME       = "ALARM_SOUND_NAME";
    
    /**
     * Set at the start of each onReceive and read by showNotification, so showNotification must
     * only run after that assignment.
     */
    private Context m_context;

    /*
     * Method called on receiving an alarm
     */    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        m_context = context;
        
        Bundle       b      = intent.getExtras();    
        NotificationData notif  = new NotificationData();
        
        notif.ticker          = b.getString(TICKER_TEXT);
        notif.title           = b.getString(TITLE);
        notif.subTitle        = b.getString(SUBTITLE);
        // Bundle getters return 0 or false for a missing key, so an intent without these extras
        // yields a non-repeating alarm with id 0.
        notif.repeatInterval  = b.getLong(REPEAT_INTERVAL);
        notif.fireTime        = b.getLong(FIRE_TIME);
        notif.alarmId         = b.getInt(ALARM_ID);
        notif.soundEnabled    = b.getBoolean(SOUND_ENABLED);
        notif.soundfileName   = b.getString(SOUND_NAME);
        
        // trace
        Application.trace("Notification alarm fired: %d", notif.alarmId);

        // notify user
        showNotification(notif);
        
        // update backup
        if (!notif.isRepeating())
        {
            NotificationBackupManager.unpersistNotification(context, notif.alarmId);
        }
        else
        {
            // Example: fireTime 1000, interval 600, now 2500 gives repeatCount 1500/600+1 = 3, so
            // fireTime becomes 2800, the first occurrence after now.
            notif.updateFireTimeToNextRepeat();
            NotificationBackupManager.persistNotification(context, notif);
        }
    }

    /*
     * Actual notification in status bar
     */
    private final void showNotification(NotificationData notif) 
    {
        // Returns before building anything when notifications are globally disabled; the backup
        // update in onReceive still runs afterwards.
        if(!NotificationSettings.isNotificationEnabled(m_context))
            return;

        /** Creating an Intent to redirect when user taps on the notification item 
          * in notification bar
          */
        NotificationManager notificationMgr = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        int iconIdentifier = m_context.getResources().getIdentifier("ic_notif", "drawable", m_context.getPackageName());
        // getIdentifier returns 0 when no resource has that name, so the large icon falls back to
        // the drawable named icon.
        if (iconIdentifier == 0)
        {
            iconIdentifier = m_context.getResources().getIdentifier("icon", "drawable", m_context.getPackageName());
        }
        
        //small icon needs to be opaque, means no alpha
        int notifIconIdentifier = m_context.getResources().getIdentifier("ic_notif_bar", "drawable", m_context.getPackageName());
        if (notifIconIdentifier == 0)
        {
            // Without a dedicated status-bar drawable, the small icon reuses the large icon's
            // resource.
            notifIconIdentifier = iconIdentifier;
        }
        
        Intent notifIntent = new Intent(m_context, GameActivity.class);
        // Tapping the notification opens GameActivity.
        PendingIntent pendIntent = PendingIntent.getActivity( m_context, 0, notifIntent, 0);

        // Auto-cancel removes the entry when it is tapped, and alert-once keeps an update from
        // sounding again while the entry is still shown.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(m_context)
                .setLargeIcon(BitmapFactory.decodeResource(m_context.getResources(), iconIdentifier))
                .setSmallIcon(notifIconIdentifier)
                .setContentTitle(notif.title)
                .setContentText(notif.subTitle)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        
        //set sound
        int defaults = Notification.DEFAULT_LIGHTS;
        // Sound needs both the per-notification flag and the global setting.
        if(notif.soundEnabled && NotificationSettings.isSoundEnabled(m_context))
        {
            // The literal name default selects the system default sound; any other name is treated
            // as a raw resource.
            if (notif.soundfileName.equals("default"))
            {
                defaults |= Notification.DEFAULT_SOUND;
            }
            else
            {
                String fullPath = "android.resource://" + m_context.getPackageName() + "/" + m_context.getResources().getIdentifier(notif.soundfileName, "raw", m_context. getPackageName());
                mBuilder.setSound(Uri.parse(fullPath));
            }

        }
        // Vibration depends only on the global setting, while lights are always included in the
        // defaults.
        if(NotificationSettings.isVibrationEnabled(m_context))
        {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        
        mBuilder.setDefaults(defaults);

        // notify (always the same ID, so only the latest notification is shown)
        notificationMgr.notify(LocalNotificationManager.NOTIFICATION_ID, mBuilder.build());
    }
}
