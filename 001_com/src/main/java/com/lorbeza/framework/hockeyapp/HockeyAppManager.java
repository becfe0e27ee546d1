/*
 * Registers the HockeyApp crash reporter for the activity that ActivityManager holds when the
 * object is built, then adds itself as an activity state listener so that it registers again on
 * each resume. A static helper supplies a "HockeyApp" folder under the app's files directory,
 * creating it when absent.
 */
package com.lorbeza.framework.hockeyapp;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.IActivityStateListener;

import java.io.File;

import net.hockeyapp.android.CrashManager;

public class HockeyAppManager implements IActivityStateListener
{
    private String  m_appId;

    public HockeyAppManager(String appId)
    {
        m_appId = appId;
        // The constructor needs ActivityManager to already hold an activity, because registration
        // reads it here.
        CrashManager.register(ActivityManager.getActivity(), m_appId);
        ActivityManager.addActivityStateListener(this);
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onRecreate()
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResume()
    {
        CrashManager.register(ActivityManager.getActivity(), m_appId);
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * Returns null when the files directory is unavailable or the folder can neither be found nor
     * created, so callers must check before use.
     */
    public static File getStorageDir()
    {
        File    filesDir    = ActivityManager.getActivity().getFilesDir();
        if (filesDir == null)
            return null;

        File hockeyAppDir = new File(filesDir, "HockeyApp");
        if (!hockeyAppDir.isDirectory() && !hockeyAppDir.mkdirs())
            return null;

        return hockeyAppDir;
    }
}
