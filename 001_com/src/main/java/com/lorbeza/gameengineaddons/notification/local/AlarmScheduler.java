package com.lorbeza.gameengineaddons.notification.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * Schedules and cancels notification alarms through the AlarmManager.
 *
 */
public class AlarmScheduler 
{
    /**
     * Schedules and cancels alarms through AlarmManager and keeps the backup in step.
     */
    private final Context m_context;

    /**
     * Constructor.
     */
    public AlarmScheduler(final Context context) 
    {
        m_context = context;
    }
    
    /**
     * Schedules a notification.
     * @param notif notification config
     */
    public final void scheduleNotification(final NotificationData notif)
    {
        final PendingIntent intent = createIntentForNotification(notif);
        // RTC uses wall-clock time and does not wake the device; the alarm is delivered at the
        // next wake-up.
        if (notif.isRepeating())
        {
            getAlarmManager().setRepeating(AlarmManager.RTC, notif.fireTime, notif.repeatInterval, intent);
        }
        else
        {
            getAlarmManager().set(AlarmManager.RTC, notif.fireTime, intent);
        }
        // Persisted after scheduling so the alarm can be replayed after a reboot.
        NotificationBackupManager.persistNotification(m_context, notif);
    }
    
    /**
     * Returns the configured alarm intent for a given notification.
     * @param notif notification config
     */
    private final PendingIntent createIntentForNotification(final NotificationData notif)
    {
        Intent intent = new Intent(m_context, AlarmReceiver.class);
        // The action carries the id so intents for different alarms differ for PendingIntent
        // matching even with request code 0; extras take no part in that match.
        intent.setAction(Integer.toString(notif.alarmId));
        intent.putExtra(AlarmReceiver.TITLE          , notif.title);
        intent.putExtra(AlarmReceiver.SUBTITLE       , notif.subTitle);
        intent.putExtra(AlarmReceiver.TICKER_TEXT    , notif.ticker);
        intent.putExtra(AlarmReceiver.ALARM_ID       , notif.alarmId);
        intent.putExtra(AlarmReceiver.FIRE_TIME      , notif.fireTime);
        intent.putExtra(AlarmReceiver.REPEAT_INTERVAL, notif.repeatInterval);
        intent.putExtra(AlarmReceiver.SOUND_ENABLED , notif.soundEnabled);
        intent.putExtra(AlarmReceiver.SOUND_NAME , notif.soundfileName);


        // FLAG_CANCEL_CURRENT replaces any pending intent with the same id, so scheduling again
        // overwrites the earlier alarm with that id.
        return PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    /**
     * Cancel a notification 
     * @param alarmId identifier of the alarm
     * @return true if success else false
     */
    public boolean unscheduleAlarm(final int alarmId) 
    {
        boolean isSuccess = false;
        
        // create intent linked to notification
        Intent intent = new Intent(m_context, AlarmReceiver.class);
        // The same action as when scheduling, so the created PendingIntent matches the alarm to
        // cancel.
        intent.setAction(Integer.toString(alarmId));
        PendingIntent  sender = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        // cancel alarm
        NotificationBackupManager.unpersistNotification(m_context, alarmId);
        try
        {
            getAlarmManager().cancel(sender);
            // Failures are swallowed and only show up as a false result.
            isSuccess = true;
        } catch(Exception e) { }

        return isSuccess;
    }
    
    
    /*
     * Cancel every alarm stored in the backup
     * @return true if every alarm was canceled
     */
    public boolean unscheduleAllAlarms()
    {
        Set<String> alarmIds = NotificationBackupManager.getAlarmIdsInBackup(m_context);
        boolean isSuccess = true;
        for(String alarmId : alarmIds)
        {
            // A non-numeric key throws NumberFormatException; &= keeps going after one failure.
            isSuccess &= unscheduleAlarm(Integer.parseInt(alarmId));
        }
        return isSuccess;
    }
    
    private AlarmManager getAlarmManager()
    {
        return (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
    }
}
