/*
 * Stores three global notification switches (enabled, sound, vibration) as booleans in a private
 * SharedPreferences file. Each option is keyed by the decimal string of its index, and any option
 * that was never written reads as true. LocalNotificationManager writes these values and
 * AlarmReceiver reads them each time it shows a notification.
 */
package com.lorbeza.gameengineaddons.notification.local;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Static utility class to get/set Notification settings options
 */
public class NotificationSettings
{
    /**
     * Separate from the NOTIF_BACKUP file, so the settings survive when the notification backup is
     * cleared.
     */
    private static final String SETTINGS_FILE = "NOTIF_SETTINGS";
    /**
     * These indices become the preference keys "0", "1" and "2"; changing one orphans the value
     * already stored under the old key.
     */
    private static final int OPTION_NOTIF_ENABLED = 0;
    private static final int OPTION_SOUND_ENABLED = 1;
    private static final int OPTION_VIBRATION_ENABLED = 2;

    /*
     * Set the notification option
     * 
     * @param isNotifEnabled : true|false
     */    
    public static final void setNoficationEnabled(Context context, boolean isNotifEnabled)
    {
        // Off suppresses display in AlarmReceiver but does not cancel scheduled alarms.
        setOption(context, OPTION_NOTIF_ENABLED, isNotifEnabled);
    }
    /*
     * Set the sound option
     * 
     * @param isSoundEnabled : true|false
     */    
    public static final void setSoundEnabled(Context context, boolean isSoundEnabled)
    {
        setOption(context, OPTION_SOUND_ENABLED, isSoundEnabled);
    }
    
    /*
     * Set the vibration option
     * 
     * @param isVibrationEnabled : true|false
     */    
    public static final void setVibrationEnabled(Context context, boolean isVibrationEnabled)
    {
        setOption(context, OPTION_VIBRATION_ENABLED, isVibrationEnabled);
    }

    /*
     * Get the notification option from SharedPreference
     * 
     * @return option current value
     */
    public static final boolean isNotificationEnabled(Context context)
    {
        // Defaults to true, so notifications show until they are explicitly disabled.
        return getOption(context, OPTION_NOTIF_ENABLED);
    }
    
    public static final boolean isSoundEnabled(Context context)
    {
        return getOption(context, OPTION_SOUND_ENABLED);
    }
    
    public static final boolean isVibrationEnabled(Context context)
    {
        return getOption(context, OPTION_VIBRATION_ENABLED);
    }

    /*
     * Private settings methods
     */
    private static final void setOption(Context context, int option, boolean value)
    {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putBoolean(Integer.toString(option), value);
        // commit writes synchronously; its success result is discarded.
        settingsEditor.commit();
    }
    
    private static final boolean getOption(Context context, int option)
    {
        // The default of true applies to every option never set.
        return getSharedPreferences(context).getBoolean(Integer.toString(option), true);
    }
    
    
    private static final SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }
}
