package com.lorbeza.gameengineaddons.notification.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/*
 * Static utility class to handle backup in/from sharedPreferences
 */
public final class NotificationBackupManager
{   
    /**
     * Each key is an alarm id as a decimal string and each value its JSON; callers parse keys with
     * Integer.parseInt.
     */
    private static final String BACKUP_FILE = "NOTIF_BACKUP";

    /*
     * Disabling constructor
     */
    private NotificationBackupManager() { /*empty non implementation of contructor used to forbid instanciation*/}
    
    /*
     * Persists an Alarm as a preference
     * 
     * @param notif notification to persist
     * @return commit result
     */    
    public static final boolean persistNotification(Context context, NotificationData notif) 
    {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor alarmSettingsEditor = settings.edit();        
        // Writing the same id again overwrites the earlier entry.
        alarmSettingsEditor.putString(Integer.toString(notif.alarmId), notif.toJsonString());
        // commit writes synchronously, so the backup is on disk before an alarm can fire.
        return alarmSettingsEditor.commit();
    }

    /*
     * Unpersist an Alarm from the alarm preference (backup)
     * 
     * @param alarmId identifier of the alarm to remove
     * @return the commit result     
     */    
    public static final boolean unpersistNotification(Context context, int alarmId) 
    {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor alarmSettingsEditor = settings.edit();        
        alarmSettingsEditor.remove(Integer.toString(alarmId));
        return alarmSettingsEditor.commit();
    }
    
    /*
     * Remove all pending and repeating notifications from backup
     * 
     * @return commit result
     */
    public static final boolean unpersistAllNotifications(Context context)
    {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor alarmSettingsEditor = settings.edit();       
        alarmSettingsEditor.clear();
        return alarmSettingsEditor.commit();
    }
    
    /*
     * Reschedule every notification stored in the backup
     */ 
    public static final void restoreNotificationsFromBackup(Context context) 
    {
        SharedPreferences settings = getSharedPreferences(context);
        Map<String, ?> alarmsMap = settings.getAll();       
        Set<String> alarmsMapKeys = alarmsMap.keySet();
        
        // iterate on every notification 
        for(String alarmId : alarmsMapKeys) 
        {
            // instanciate a new AlarmScheduler
            AlarmScheduler alarm = new AlarmScheduler(context);
            // The new entry is written back by scheduleNotification.
            NotificationData notif = new NotificationData();
            
            // read notification from its json data
            if(notif.initializeWithJson(settings.getString(alarmId, "")))
            {
                // remove if notification is expired and notification does NOT repeat
                if(notif.isExpired() && (!notif.isRepeating()))
                {
                    unpersistNotification(context, notif.alarmId);
                }
                else
                {
                    // schedule next notification
                    alarm.scheduleNotification(notif);
                }
            }
        }
    }
    
    /**
     * Returns null when the entry is missing or unreadable.
     */
    public static final NotificationData getNotificationFromBackup(Context context, String alarmId)
    {
        try
        {
            SharedPreferences settings = getSharedPreferences(context);
            NotificationData notif = new NotificationData();

            // read notification from its json data
            if(notif.initializeWithJson(settings.getString(alarmId, "")))
            {
                return notif;
            }
            else
            {
                return null;
            }
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public static final Set<String> getAlarmIdsInBackup(Context context)
    {
        // Based on getAll, so the set must be treated as read-only.
        return getSharedPreferences(context).getAll().keySet();
    }

    private static final SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences(BACKUP_FILE, Context.MODE_PRIVATE);
    }
}
