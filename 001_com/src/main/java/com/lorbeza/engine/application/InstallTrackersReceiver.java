/*
 * Passes each received broadcast, unchanged, to two third-party install-referrer receivers found
 * by class name, one after the other. The attempts are independent, so a failure in the first only
 * logs and the second still runs.
 */
package com.lorbeza.engine.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

public class InstallTrackersReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Class[] argsClass = {Context.class, Intent.class};

        try
        {
            Class<?> tapjoyReceiverClass = Class.forName("com.tapjoy.InstallReferrerReceiver");
            // A fresh receiver is made per broadcast through its no-argument constructor.
            // getDeclaredMethod finds onReceive only when that exact class declares it.
            Object tapjoyReceiverClassObject = tapjoyReceiverClass.newInstance();
            Method tjoyReceptionMethod = tapjoyReceiverClass.getDeclaredMethod("onReceive", argsClass);
            // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
            // inside the forwarded onReceive is caught here too.
            tjoyReceptionMethod.invoke(tapjoyReceiverClassObject, context, intent);

            Log.d("LorbezaSDK/JNI", "TapjoyTracker.onReceive called");
        } catch (ReflectiveOperationException e)
        {
            Log.d("LorbezaSDK/JNI", "TapjoyTracker.onReceive error");
        }

        try
        {
            Class<?> adjustReceiverClass = Class.forName("com.adjust.AdjustReferrerReceiver");
            Object adjustReceiverClassObject = adjustReceiverClass.newInstance();
            Method adjustReceptionMethod = adjustReceiverClass.getDeclaredMethod("onReceive", argsClass);
            adjustReceptionMethod.invoke(adjustReceiverClassObject, context, intent);

            Log.d("LorbezaSDK/JNI", "AdjustReferrerReceiver.onReceive called");
        } catch (ReflectiveOperationException e)
        {
            Log.d("LorbezaSDK/JNI", "AdjustReferrerReceiver.onReceive error");
        }
    }
}
