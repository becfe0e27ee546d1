package com.usercentrics.sdk;

import android.content.Context;

import com.usercentrics.sdk.errors.UsercentricsError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the Usercentrics consent SDK (not served by any registry). It fetches its settings
 * from the stand-in consent server and keeps the user's consents on the device.
 */
public class Usercentrics
{
    private static UsercentricsSDK s_instance;

    public static void initialize(Context context, UsercentricsOptions options)
    {
        s_instance = new UsercentricsSDK(context.getApplicationContext(), options);
    }

    public static UsercentricsSDK getInstance()
    {
        if (s_instance == null)
            throw new IllegalStateException("Usercentrics is not initialized");
        return s_instance;
    }

    public static void isReady(Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onFailure)
    {
        if (s_instance == null)
            onFailure.invoke(new UsercentricsError("Usercentrics is not initialized"));
        else
            s_instance.whenReady(onSuccess, onFailure);
    }
}
