package com.lorbeza.engine.application;

/**
 * Knows the running GameActivity, which tells it of itself when it is created.
 */
public final class ActivityManager
{
    private static GameActivity s_activity;

    private ActivityManager() {}

    static void setActivity(GameActivity activity)
    {
        s_activity = activity;
    }

    public static GameActivity getActivity()
    {
        return s_activity;
    }

    public static void addActivityStateListener(IActivityStateListener listener)
    {
        s_activity.addActivityStateListener(listener);
    }
}
