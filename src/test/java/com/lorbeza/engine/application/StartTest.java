/*
 * Helpers and one test for startup, shared with the other activity tests. launch builds
 * GameActivity from the manifest's launcher intent and runs it through create, start and resume.
 * surfaceView finds the activity's SurfaceView in its view tree, and createSurface fires
 * surfaceCreated on every callback registered there with HOLDER, whose surface is non-null.
 * EngineShadow.calls records the engine calls and is cleared before each test, so each expected
 * sequence starts empty.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the manifest's application, its launcher activity through its lifecycle, and the
 * first surface. Run with -Drobolectric.logging=stdout, it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class StartTest
{
    @Before
    public void clear()
    {
        EngineShadow.calls.clear();
    }

    /** The launcher activity as Android starts it: create, start, resume. */
    public static ActivityController<GameActivity> launch(Intent intent)
    {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Starts from the launcher intent so the activity gets what the manifest declares; a given
        // intent only adds its extras, action and data, and null means a plain launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent != null)
            launcher.putExtras(intent).setAction(intent.getAction()).setData(intent.getData());
        // setup() drives create, start and resume in one call.
        return Robolectric.buildActivity(GameActivity.class, launcher).setup();
    }

    public static SurfaceView surfaceView(View view)
    {
        // Depth-first in child order: the first SurfaceView found is returned, and null means the
        // tree has none.
        if (view instanceof SurfaceView)
            return (SurfaceView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                SurfaceView found = surfaceView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Android creates the surface: the callbacks registered on the SurfaceView hear it. */
    public static List<SurfaceHolder.Callback> surfaceCallbacks(GameActivity activity)
    {
        ShadowSurfaceView shadow = Shadow.extract(surfaceView(activity.getWindow().getDecorView()));
        // A copy is taken, so the loop in createSurface walks a fixed list even if a callback
        // registers or removes callbacks while it runs.
        return new ArrayList<SurfaceHolder.Callback>(shadow.getFakeSurfaceHolder().getCallbacks());
    }

    /** A holder whose surface exists. */
    public static final SurfaceHolder HOLDER = new ShadowSurfaceView.FakeSurfaceHolder() {
        // A single Surface serves every use of HOLDER, so every callback sees the same surface
        // object.
        final Surface surface = Shadow.newInstanceOf(Surface.class);
        @Override public Surface getSurface() { return surface; }
    };

    public static void createSurface(GameActivity activity)
    {
        for (SurfaceHolder.Callback cb : surfaceCallbacks(activity))
            cb.surfaceCreated(HOLDER);
    }

    @Test
    public void appStartsAndStops()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameEngineApplication);
        // Under the test runner the secondary dex loader is expected to be the application's own
        // class loader.
        assertSame(GameEngineApplication.class.getClassLoader(), GameEngineApplication.SECONDARY_DEX);

        ActivityController<GameActivity> controller = launch(null);
        assertSame(controller.get(), ActivityManager.getActivity());
        // Start and resume are held until the first surface.
        assertEquals(Arrays.asList("preGraphicsInit"), EngineShadow.calls);

        createSurface(controller.get());
        controller.pause().stop().destroy();
        // The surface releases the held start and resume: setRenderingSurface and postGraphicsInit
        // come first, then onStart and onResume, and destroy ends the list with shutdown.
        assertEquals(Arrays.asList("preGraphicsInit", "setRenderingSurface true false", "postGraphicsInit",
                "onStartInternal", "onResumeInternal", "onPauseInternal", "onStopInternal", "shutdown"),
                EngineShadow.calls);
    }
}
