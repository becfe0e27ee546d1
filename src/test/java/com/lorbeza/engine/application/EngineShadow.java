/*
 * Replaces the GameActivity methods listed here, under Robolectric, with ones that each append a
 * text line to the shared static calls list, so tests can compare that list with the sequence they
 * expect. Nothing here clears the list, so each test must clear it itself, as GameActivityTest
 * does before and after its launch. Because the class extends ShadowActivity, the rest of the
 * activity keeps Robolectric's usual shadow behaviour.
 */
package com.lorbeza.engine.application;

import android.content.res.AssetManager;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: stands for the absent native engine behind GameActivity's native methods and
 * records each call, with its arguments, in the order the engine would hear them.
 */
@Implements(GameActivity.class)
public class EngineShadow extends ShadowActivity
{
    /**
     * Lines are plain strings in call order, so tests must match their exact spacing and number
     * formatting.
     */
    public static final List<String> calls = new ArrayList<String>();

    private static void record(String call)
    {
        calls.add(call);
    }

    @Implementation protected void shutdown() { record("shutdown"); }
    /**
     * Only whether a surface was given is kept, so a null surface records false.
     */
    @Implementation protected void setRenderingSurface(Surface surface, boolean cleanRestart) { record("setRenderingSurface " + (surface != null) + " " + cleanRestart); }
    @Implementation protected void preGraphicsInit() { record("preGraphicsInit"); }
    @Implementation protected void postGraphicsInit() { record("postGraphicsInit"); }
    @Implementation protected void update() { record("update"); }
    @Implementation protected void notifyKeyEvent(int keyCode, boolean down, int repeatCount) { record("notifyKeyEvent " + keyCode + " " + down + " " + repeatCount); }
    @Implementation protected void onStartInternal() { record("onStartInternal"); }
    @Implementation protected void onStopInternal() { record("onStopInternal"); }
    @Implementation protected void onRestartInternal() { record("onRestartInternal"); }
    @Implementation protected void onResumeInternal() { record("onResumeInternal"); }
    @Implementation protected void onPauseInternal() { record("onPauseInternal"); }
    @Implementation protected void onNotificationInternal() { record("onNotificationInternal"); }
    @Implementation protected void setScreenLocked(boolean locked) { record("setScreenLocked " + locked); }
    @Implementation protected void setShowGroup(int group) { record("setShowGroup " + group); }
    /**
     * Arrays.toString prints the pointer ids and the flattened x,y pairs, for example [3, 4] and
     * [11.0, 21.0, 31.0, 41.0].
     */
    @Implementation protected void notifyTouchEvent(int eventType, int pointerCount, int[] pointerIds, float[] pointerXYs) { record("notifyTouchEvent " + eventType + " " + pointerCount + " " + Arrays.toString(pointerIds) + " " + Arrays.toString(pointerXYs)); }
    @Implementation protected void verifyCampaignLaunch(String uri) { record("verifyCampaignLaunch " + uri); }
    @Implementation protected void notifyUrlOpened(String uri) { record("notifyUrlOpened " + uri); }
    @Implementation protected void activateSurfaceWatchdog() { record("activateSurfaceWatchdog"); }
    /**
     * The asset manager is reduced to whether one was given, while both paths are kept whole so
     * that tests can compare them with getFilesDir and getCacheDir.
     */
    @Implementation protected void initializeFileManagerInternal(AssetManager amgr, String dataPath, String cachePath) { record("initializeFileManagerInternal " + (amgr != null) + " " + dataPath + " " + cachePath); }
}
