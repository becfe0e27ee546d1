package com.lorbeza.gameengineaddons.notification.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * BroadcastReceiver which receives on BOOT action to restore alarm at every boot
 */
public class AlarmRestoreOnBoot extends BroadcastReceiver 
{
    /* 
     * Broadcast receiver method called on BOOT action
     */
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // read notifications from SharedPreferences
        NotificationBackupManager.restoreNotificationsFromBackup(context);
    }
}
