package com.lorbeza.gameengineaddons.notification.local;

import android.app.NotificationManager;
import android.content.Context;

import com.lorbeza.engine.application.Application;

import java.util.Set;

/**
 * A local notification manager.
 *
 */
public class LocalNotificationManager 
{
    private final Context m_context;
    private final int m_labelID;
    private final AlarmScheduler m_alarmScheduler;
    private final NotificationManager m_notificationManager;

    /**
     * Shared by every local notification, so a new one replaces the previous one in the status
     * bar.
     */
    public static final int NOTIFICATION_ID = 1;
    
    /**
     * Values of the flag for cancelAllNotifications; CANCEL_ALL_EXCEPT_FIRST has no case and ends
     * up in the default branch.
     */
    private static final int CANCEL_ALL = 0;
    private static final int CANCEL_ALL_EXCEPT_FIRST = 1;
    private static final int CANCEL_ALL_REPEAT = 2;
    
    /**
     * Constructor.
     */
    public LocalNotificationManager(final Context context) 
    {
        // Fails fast on a null context or a missing notification service.
        Application.trace("AndroidLocalNotificationManager.<ctor>()");
        
        if (context == null) 
        {
            throw new NullPointerException();
        }
        this.m_context = context;
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) 
        {
            throw new NullPointerException();
        }
        
        m_alarmScheduler = new AlarmScheduler(m_context);
        m_notificationManager = notificationManager;
        // Label resource of the app; its text becomes the title of every notification.
        m_labelID = context.getApplicationInfo().labelRes; 
    }
    
    /**
     * Cleans up notifications in the status bar.
     */
    public final void cleanNotificationInStatusbar()
    {
        Application.trace("Cleaning notifications in status bar.");
        // Only clears what is shown; scheduled alarms stay.
        m_notificationManager.cancelAll();
    }
    
    /**
     * Cancels all notifications, or only the repeating ones, depending on the flag.
     */
    public final void cancelAllNotifications(int flag)
    {
        
        switch(flag)
        {
            case CANCEL_ALL:
                Application.trace("Canceling all notifications.");
                m_alarmScheduler.unscheduleAllAlarms();
                break;
                
            case CANCEL_ALL_REPEAT:
                // Only repeating entries are cancelled; one-shot alarms stay scheduled.
                Set<String> alarmIds = NotificationBackupManager.getAlarmIdsInBackup(m_context);
                for(String alarmId:alarmIds)
                {
                    // Returns null for unreadable JSON, which throws NullPointerException on the
                    // next line.
                    NotificationData notification = NotificationBackupManager.getNotificationFromBackup(m_context, alarmId);
                    if (!notification.isRepeating())
                        continue;
                    cancelNotification(Integer.parseInt(alarmId));
                }
                break;
                
            default:
                Application.trace("Cancel notification flag not supported: " + flag);
        }
    }
    
    /**
     * Cancel a notification.
     * @param notificationId ID of the notification to cancel
     */
    public final void cancelNotification(int notificationId)
    {
        Application.trace("Canceling notification with id: " + notificationId);
        m_alarmScheduler.unscheduleAlarm(notificationId);
    }
    
     /**
     * Schedules an notification.
     * @param text can contain multiple lines.
     * @param ticker text you want to see first
     * @param notificationId ID of the notification 
     * @param soundEnabled should notification play sound 
     * @param fireInSecondsFromNow when to fire the notification first time
     * @param repeatIntervalInSecond interval between each nofication trigger
     */
    public final void scheduleNotification(final String text, 
                                       final String ticker,
                                       final int notificationId,
                                       final boolean soundEnabled,
                                       final String soundfileName,
                                       final long fireInSecondsFromNow, 
                                       final long repeatIntervalInSecond)
    {
        NotificationData notification = new NotificationData();
        notification.title         = m_context.getString(m_labelID);
        notification.subTitle      = text;
        notification.ticker        = ticker;
        notification.alarmId       = notificationId;
        // Seconds converted to epoch milliseconds; e.g. 60 gives now + 60000.
        notification.fireTime      = 1000 * fireInSecondsFromNow + System.currentTimeMillis();
        // 0 or less means a one-shot alarm, since isRepeating needs a positive interval.
        notification.repeatInterval= 1000 * repeatIntervalInSecond;
        notification.soundEnabled  = soundEnabled;
        notification.soundfileName = soundfileName;

        m_alarmScheduler.scheduleNotification(notification);
    }
    
    /**
     * Enable or disable notification sound globaly
     */
    public final void setSoundEnabled(final boolean value)
    {
        NotificationSettings.setSoundEnabled(m_context, value);
    }
    
    /**
     * Enable or disable notification vibration globaly
     */
    public final void setVibrationEnabled(final boolean value)
    {
        NotificationSettings.setVibrationEnabled(m_context, value);
    }
    
    /**
     * Enable or disable notification globaly
     */
    public final void setNotificationEnabled(final boolean value)
    {
        NotificationSettings.setNoficationEnabled(m_context, value);
    }
}
