package com.tune.ma.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tune.Tune;

/** Tune replacement: measures a session each time an activity of the app resumes. */
public class TuneActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    @Override
    public void onActivityResumed(Activity activity)
    {
        if (Tune.getInstance() != null)
            Tune.getInstance().measureSession();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
