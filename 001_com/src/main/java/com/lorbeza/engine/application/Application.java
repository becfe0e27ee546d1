package com.lorbeza.engine.application;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Static helpers shared by the engine's Java side: trace output, the main-thread handler and the
 * debug flag of the running application.
 */
public final class Application
{
    private static final String TAG = "LorbezaSDK";
    private static Handler s_handler;

    private Application() {}

    /** Logs a line; with arguments, fmt is a String.format pattern. */
    public static void trace(String fmt, Object... args)
    {
        Log.d(TAG, args.length == 0 ? fmt : String.format(fmt, args));
    }

    /** The handler of the main (UI) thread. */
    public static synchronized Handler getHandler()
    {
        if (s_handler == null)
            s_handler = new Handler(Looper.getMainLooper());
        return s_handler;
    }

    /** Runs r now when called on the UI thread, else posts it there. */
    public static void runInUiThread(Runnable r)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            getHandler().post(r);
    }

    /** True when the running application is built debuggable. */
    public static boolean isDebug()
    {
        GameActivity activity = ActivityManager.getActivity();
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
