/*
 * Tests LocalNotificationManager against Robolectric's alarm and notification services, with the
 * system clock pinned so trigger times are exact. Scheduling sets an alarm whose pending intent
 * carries the notification id as its action and saves the notification through
 * NotificationBackupManager. Firing sends that pending intent and idles the main looper so the
 * receiving code posts to the NotificationManager. NotificationSettings decides sound, vibration
 * and whether anything shows, a boot broadcast sets saved alarms again, and RemoteNotificationBase
 * pushes are shown and opened the same way.
 */
package com.lorbeza.gameengineaddons.notification.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.framework.notification.remote.RemoteNotificationBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Local notifications from scheduling to the status bar, and pushes shown the same way. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class NotificationsTest
{
    /** The clock the app reads, at the test's start. */
    private static final long now = 1000000;

    private Application app;
    private LocalNotificationManager manager;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void setUp()
    {
        // Every trigger time below is measured from this instant; seconds passed to
        // scheduleNotification become milliseconds after it.
        SystemClock.setCurrentTimeMillis(now);
        app = RuntimeEnvironment.getApplication();
        manager = new LocalNotificationManager(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<String> scheduled()
    {
        List<String> ids = new ArrayList<String>();
        // Each alarm is rendered as id@trigger/interval in milliseconds, and the list is sorted so
        // order of setting doesn't matter. For example, schedule(8, 10, 3600) shows as
        // 8@1010000/3600000.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            ids.add(shadowOf(alarm.operation).getSavedIntent().getAction() + "@" + alarm.getTriggerAtMs() + "/" + alarm.getIntervalMs());
        java.util.Collections.sort(ids);
        return ids;
    }

    /** The alarm of that id goes off. */
    private void fire(int id) throws Exception
    {
        // Sends the pending intent of each alarm whose action is that id, as the alarm service
        // would when it goes off, then idles so the broadcast is handled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(Integer.toString(id)))
                alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void schedule(int id, long inSeconds, long repeatSeconds)
    {
        // Only the text, id, delay and repeat vary between notifications; ticker, the true flag
        // and "default" are the same for all.
        manager.scheduleNotification("Your dinos are hungry " + id, "Ticker", id, true, "default", inSeconds, repeatSeconds);
    }

    @Test
    public void scheduledNotificationsFireAndShow() throws Exception
    {
        schedule(7, 60, 0);
        schedule(8, 10, 3600);
        // Delays become absolute trigger times: 7 at now + 60000 with no repeat, 8 at now + 10000
        // repeating every 3600000 ms.
        assertEquals(Arrays.asList("7@" + (now + 60000) + "/0", "8@" + (now + 10000) + "/3600000"), scheduled());

        SystemClock.setCurrentTimeMillis(now + 20000);
        fire(8);
        // Alarm 8's notification is looked up under the manager's fixed NOTIFICATION_ID rather
        // than under 8.
        Notification n = shown.getNotification(LocalNotificationManager.NOTIFICATION_ID);
        // The title doesn't come from any scheduleNotification argument.
        assertEquals("Judi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your dinos are hungry 8", n.extras.getString(Notification.EXTRA_TEXT));
        // With sound and vibration left on, lights, sound and vibration are all requested.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The repeating one is kept for its next time, the one-shot dropped once fired.
        assertEquals(now + 10000 + 3600000, NotificationBackupManager.getNotificationFromBackup(app, "8").fireTime);
        // Moved past alarm 7's trigger at now + 60000 before it fires.
        SystemClock.setCurrentTimeMillis(now + 70000);
        fire(7);
        assertEquals("Your dinos are hungry 7", shown.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        // Compared as TreeSets so the backup's order doesn't matter.
        assertEquals(new TreeSet<String>(Arrays.asList("8")), new TreeSet<String>(NotificationBackupManager.getAlarmIdsInBackup(app)));
    }

    @Test
    public void notificationsAreCancelled()
    {
        schedule(1, 60, 0);
        schedule(2, 60, 60);
        schedule(3, 60, 0);
        schedule(4, 60, 120);
        // Alarm 1 is cancelled by its id; the two flag calls then leave only the one-shot 3 set.
        manager.cancelNotification(1);
        manager.cancelAllNotifications(2); // only the repeating ones
        manager.cancelAllNotifications(1); // unsupported flag: nothing
        assertEquals(1, scheduled().size());
        assertTrue(scheduled().get(0).startsWith("3@"));
        // Flag 0 cancels whatever remains and also empties the backup, so a boot would restore
        // nothing.
        manager.cancelAllNotifications(0);
        assertEquals(0, scheduled().size());
        assertTrue(NotificationBackupManager.getAlarmIdsInBackup(app).isEmpty());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, new Notification());
        manager.cleanNotificationInStatusbar();
        assertEquals(0, shown.size());
    }

    @Test
    public void settingsPersistAndAreHonoured() throws Exception
    {
        // Both setters persist through NotificationSettings, read back from the app context;
        // notifications themselves stay enabled.
        manager.setSoundEnabled(false);
        manager.setVibrationEnabled(false);
        assertFalse(NotificationSettings.isSoundEnabled(app));
        assertFalse(NotificationSettings.isVibrationEnabled(app));
        assertTrue(NotificationSettings.isNotificationEnabled(app));
        // A zero delay and no repeat make alarm 5 due at once.
        schedule(5, 0, 0);
        fire(5);
        // With sound and vibration off, only the lights default remains.
        assertEquals(Notification.DEFAULT_LIGHTS, shown.getNotification(1).defaults);

        manager.setNotificationEnabled(false);
        // The earlier notification is cleared first, so the null check below proves alarm 6 posted
        // nothing.
        manager.cleanNotificationInStatusbar();
        schedule(6, 0, 0);
        fire(6);
        assertNull(shown.getNotification(1));
        assertFalse(NotificationSettings.isNotificationEnabled(app));
    }

    @Test
    public void bootSetsTheSavedNotificationsAgain()
    {
        schedule(1, 5, 0);
        schedule(2, 60, 0);
        schedule(3, 5, 30);
        // Ten seconds on, alarms 1 and 3 have passed their first trigger at now + 5000, while 2 is
        // still due.
        SystemClock.setCurrentTimeMillis(now + 10000);
        // The reboot drops every alarm.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling through AlarmManager drops the alarms but leaves the backup, which the boot
        // handling reads.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            am.cancel(alarm.operation);

        // Idling lets the boot broadcast be delivered before the alarms are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The expired one-shot is gone; the repeating one is set at its saved time.
        assertEquals(Arrays.asList("2@" + (now + 60000) + "/0", "3@" + (now + 5000) + "/30000"), scheduled());
        // Alarm 1's backup entry is removed along with its alarm.
        assertEquals(new TreeSet<String>(Arrays.asList("2", "3")), new TreeSet<String>(NotificationBackupManager.getAlarmIdsInBackup(app)));
    }

    @Test
    public void pushIsShownAndOpensTheGameFromANotification() throws Exception
    {
        Bundle push = new Bundle();
        // The same Bundle is reused; both pushes post under
        // RemoteNotificationBase.NOTIFICATION_ID, so the second replaces the first.
        push.putString("utm_source", "spring_sale");
        new RemoteNotificationBase().onPushReceived(app, push, "A new island is open");
        push.putString("utm_source", "summer_event");
        new RemoteNotificationBase().onPushReceived(app, push, "Summer event is live");
        Notification n = shown.getNotification(RemoteNotificationBase.NOTIFICATION_ID);
        assertEquals("Judi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Summer event is live", n.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent starts the game with the push's extras, here utm_source.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("summer_event", opened.getStringExtra("utm_source"));
        // Cleared so the last recorded engine call must come from the activity built from the
        // opened intent.
        EngineShadow.calls.clear();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, opened).setup().get();
        // Once the surface is created, the engine's last call is expected to be
        // onNotificationInternal, handling the notification that opened the activity.
        StartTest.createSurface(activity);
        assertEquals("onNotificationInternal", EngineShadow.calls.get(EngineShadow.calls.size() - 1));
    }
}
