/*
 * Drives a GameActivity launched through StartTest and checks what reaches the engine through the
 * lines EngineShadow records: touches, keys, lifecycle, surface changes, screen locking, links,
 * notifications, the update loop, file paths and screenshots. It also checks the activity's own
 * views, activity results, URL opening and debug overlay. Tests idle the main looper to run posted
 * work, often for a set number of milliseconds. Setup clears the recorded calls after the launch
 * and the surface creation, so each test's expected list begins with its own actions.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** GameActivity's jobs as the engine and Android drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, GameActivityTest.ShadowGLES20Pixels.class})
public class GameActivityTest
{
    /** The GPU's frame buffer for glReadPixels: 2 RGBA pixels a row, bottom row first. */
    @Implements(GLES20.class)
    public static class ShadowGLES20Pixels
    {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels)
        {
            IntBuffer ib = (IntBuffer) pixels;
            // Read as bytes in RGBA order, 0xFF0000FF is opaque red, and 0x80304010 is red 0x10,
            // green 0x40, blue 0x30 and alpha 0x80, which is the colour the screenshot test
            // expects.
            for (int i = 0; i < width * height; i++)
                ib.put(i, i < width ? 0xFF0000FF : 0x80304010); // bottom row red, the rest half-transparent (0xAABBGGRR)
        }
    }

    // The controller is kept so that a test can drive further lifecycle steps, or destroy the
    // activity and launch it again.
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void start()
    {
        // The list is static and still holds the calls of earlier tests, so it is emptied before
        // the launch.
        EngineShadow.calls.clear();
        controller = StartTest.launch(null);
        activity = controller.get();
        StartTest.createSurface(activity);
        // Emptied again, so the calls made during launch and surface setup are not part of any
        // test's expected list.
        EngineShadow.calls.clear();
    }

    private SurfaceView surface()
    {
        return StartTest.surfaceView(activity.getWindow().getDecorView());
    }

    // Builds a MotionEvent whose pointers get ids 3, 4 and so on, in order, so that the recorded
    // ids differ from the pointer indices; pointer i sits at points[i].
    private static MotionEvent touch(int action, float[]... points)
    {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i + 3;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // A precision of 1 and a zero meta state, device id, edge flags, source and flags leave
        // the coordinates as given.
        return MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngine()
    {
        surface().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {10, 20}));
        // The pointer-down action carries index 1 in its upper bits, so only the second pointer
        // (id 4) is sent, as a down (type 0) with a count of one.
        surface().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {10, 20}, new float[] {30, 40}));
        // A move sends every pointer, with event type 2.
        surface().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] {11, 21}, new float[] {31, 41}));
        // With no index bits, the pointer-up refers to index 0, so only id 3 is sent, as an up
        // (type 1).
        surface().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, new float[] {11, 21}, new float[] {31, 41}));
        assertEquals(Arrays.asList(
                "notifyTouchEvent 0 1 [3] [10.0, 20.0]",
                "notifyTouchEvent 0 1 [4] [30.0, 40.0]",
                "notifyTouchEvent 2 2 [3, 4] [11.0, 21.0, 31.0, 41.0]",
                "notifyTouchEvent 1 1 [3] [11.0, 21.0]"), EngineShadow.calls);
    }

    @Test
    public void keysReachTheEngineOrFallThrough()
    {
        // Key A (code 29) is taken by the engine, so dispatchKeyEvent returns true for both down
        // and up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // Volume keys are left to the system: both handlers return false and nothing is recorded.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back goes to the engine and leaves the activity open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Back (code 4) is recorded down and up like any other key, and each repeat count is 0.
        assertEquals(Arrays.asList("notifyKeyEvent 29 true 0", "notifyKeyEvent 29 false 0",
                "notifyKeyEvent 4 true 0", "notifyKeyEvent 4 false 0"), EngineShadow.calls);
    }

    @Test
    public void longPressOnMenuTogglesTheDebugOverlay()
    {
        activity.createDebugView();
        // Repeat count 1 with FLAG_LONG_PRESS makes a long press. Each one toggles the overlay,
        // first to visible and then to invisible, and none is sent to the engine.
        KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, longPress);
        assertEquals(View.VISIBLE, activity.getDebugView().getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, longPress);
        assertEquals(View.INVISIBLE, activity.getDebugView().getVisibility());
        // A short press is a key for the engine.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(Arrays.asList("notifyKeyEvent 82 true 0"), EngineShadow.calls);
    }

    @Test
    public void lifecycleReachesTheEngineAndTheListeners()
    {
        final List<String> heard = new ArrayList<String>();
        IActivityStateListener listener = new IActivityStateListener() {
            public void onStart() { heard.add("start"); }
            public void onRestart() { heard.add("restart"); }
            public void onResume() { heard.add("resume"); }
            public void onPause() { heard.add("pause"); }
            public void onStop() { heard.add("stop"); }
            public void onDestroy() { heard.add("destroy"); }
        };
        // ActivityManager forwards the listener to the activity that was set at creation, so this
        // works only after the launch.
        ActivityManager.addActivityStateListener(listener);
        // Robolectric's restart also runs onStart, which is why start follows restart in both
        // lists.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"), heard);
        // Destroy reaches the engine as shutdown, while the listener hears onDestroy.
        assertEquals(Arrays.asList("onPauseInternal", "onStopInternal", "onRestartInternal", "onStartInternal",
                "onResumeInternal", "onPauseInternal", "onStopInternal", "shutdown"), EngineShadow.calls);
    }

    @Test
    public void surfaceChangesReachTheEngine()
    {
        for (SurfaceHolder.Callback cb : StartTest.surfaceCallbacks(activity))
        {
            // A size change passes the surface with cleanRestart true, a destroy passes null, and
            // a recreate passes the surface again with true.
            cb.surfaceChanged(StartTest.HOLDER, 1, 640, 480);
            cb.surfaceDestroyed(StartTest.HOLDER);
            cb.surfaceCreated(StartTest.HOLDER);
        }
        assertEquals(Arrays.asList("setRenderingSurface true true", "setRenderingSurface false true",
                "setRenderingSurface true true"), EngineShadow.calls);
    }

    @Test
    public void screenLockHidesAndShowsTheSurface()
    {
        KeyguardManager kgm = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);
        // Two screen-off broadcasts record a single setScreenLocked true, so a repeated lock is
        // ignored.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, surface().getVisibility());
        // The screen comes on to the lock screen: still locked.
        shadowOf(kgm).setinRestrictedInputMode(true);
        // Turning the screen on while the lock screen holds input records nothing and leaves the
        // surface hidden.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The user-present broadcast unlocks the screen. The surface is shown only after a delay,
        // so the looper runs for 60 ms, and then the watchdog is activated.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(View.VISIBLE, surface().getVisibility());
        assertEquals(Arrays.asList("setScreenLocked true", "setScreenLocked false", "activateSurfaceWatchdog"), EngineShadow.calls);
    }

    @Test
    public void linksReachTheEngine()
    {
        // The running activity is destroyed first so that a new one can be launched with the link.
        controller.destroy();
        EngineShadow.calls.clear();
        controller = StartTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("judi://campaign?id=7")));
        // The campaign check is expected as the second recorded call of this launch.
        assertEquals("verifyCampaignLaunch judi://campaign?id=7", EngineShadow.calls.get(1));

        EngineShadow.calls.clear();
        // A view intent delivered to the running activity is both checked as a campaign and
        // reported as an opened URL, while an intent with the startByNotification extra records
        // onNotificationInternal.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("judi://offer")));
        controller.newIntent(new Intent().putExtra("startByNotification", true));
        assertEquals(Arrays.asList("verifyCampaignLaunch judi://offer", "notifyUrlOpened judi://offer",
                "onNotificationInternal"), EngineShadow.calls);
    }

    @Test
    public void launchFromANotificationReachesTheEngine()
    {
        controller.destroy();
        EngineShadow.calls.clear();
        controller = StartTest.launch(new Intent().putExtra("startByNotification", true));
        StartTest.createSurface(controller.get());
        // The further pauses and resumes must not repeat the notification; it is recorded once,
        // right after the first resume.
        controller.pause().stop().restart().start().resume().pause().resume();
        // The first six calls fix the order: graphics setup wraps the first surface, whose
        // cleanRestart is false, followed by start, resume and the notification.
        assertEquals(Arrays.asList("preGraphicsInit", "setRenderingSurface true false", "postGraphicsInit",
                "onStartInternal", "onResumeInternal", "onNotificationInternal"), EngineShadow.calls.subList(0, 6));
        assertEquals(1, Collections.frequency(EngineShadow.calls, "onNotificationInternal"));
    }

    @Test
    public void activityResultsReachOnlyTheirCallback()
    {
        final List<String> results = new ArrayList<String>();
        // Each callback is stored under its request code, and each one records the result code it
        // receives.
        activity.addActivityResultCallback(5, (requestCode, resultCode, data) -> results.add("5:" + resultCode));
        activity.addActivityResultCallback(6, (requestCode, resultCode, data) -> results.add("6:" + resultCode));
        Intent request = new Intent("judi.PICK");
        // The result for request code 5 is RESULT_OK, which is -1, hence the expected entry
        // "5:-1".
        activity.startActivityForResult(request, 5);
        ((ShadowActivity) Shadow.extract(activity)).receiveResult(request, Activity.RESULT_OK, null);
        // Once code 6 is removed, its RESULT_CANCELED reaches no callback, so results holds only
        // the entry for code 5.
        activity.removeActivityResultCallback(6);
        activity.startActivityForResult(request, 6);
        ((ShadowActivity) Shadow.extract(activity)).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("5:-1"), results);
    }

    @Test
    public void viewsAreAddedMovedAndRemoved()
    {
        activity.createDebugView();
        View view = new View(activity);
        // The numbers 5, 6, 70 and 80 are left, top, width and height, as the layout params
        // checked after moveView show.
        activity.addView(view, 5, 6, 70, 80);
        ViewGroup root = (ViewGroup) view.getParent();
        // The debug overlay stays in front of what the engine adds.
        assertSame(activity.getDebugView(), root.getChildAt(root.getChildCount() - 1));
        activity.moveView(view, 15, 16, 90, 100);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(15, 16, 90, 100), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        View centered = new View(activity);
        // A centred view is sized 40 by 30 and gets the CENTER_IN_PARENT rule instead of margins.
        activity.addCenteredView(centered, 40, 30);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) centered.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
        activity.removeView(view);
        // After removeView the view has no parent.
        assertNull(view.getParent());

        // The relay makes touches on another view reach the engine just as touches on the surface
        // do, with the same pointer ids.
        activity.enableTouchRelay(centered);
        centered.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] {1, 2}));
        assertEquals(Arrays.asList("notifyTouchEvent 0 1 [3] [1.0, 2.0]"), EngineShadow.calls);

        // The indicator flag follows each set call in turn.
        activity.setActivityIndicatorEnabled(true);
        assertTrue(activity.isActivityIndicatorEnabled());
        activity.setActivityIndicatorEnabled(false);
        assertFalse(activity.isActivityIndicatorEnabled());
    }

    @Test
    public void urlsOpenWhenSomethingCanViewThem()
    {
        // With nothing resolving the URL, openUrl returns false. Once a browser is registered for
        // exactly that view intent, both checks pass and the started intent carries the URL.
        assertFalse(activity.openUrl("https://example.org/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")), browser);
        assertTrue(activity.canOpenUrl("https://example.org/"));
        assertTrue(activity.openUrl("https://example.org/"));
        assertEquals(Uri.parse("https://example.org/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void launchArgumentsComeFromTheLaunchIntent()
    {
        controller.destroy();
        // The args extra of the launch intent is returned unchanged.
        assertEquals("-level 3", StartTest.launch(new Intent().putExtra("args", "-level 3")).get().getLaunchArguments());
    }

    @Test
    public void theLoopUpdatesTheEngineUntilStopped()
    {
        // With a period of 10 ms, 35 ms of idling gives three updates, and the 50 ms after
        // stopLoop adds none.
        activity.startLoop(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        activity.stopLoop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList("update", "update", "update"), EngineShadow.calls);

        activity.startLoop(10);
        // After postFinish and 50 ms of idling, the activity is finishing and the loop has added
        // no update.
        activity.postFinish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());
        assertEquals(3, EngineShadow.calls.size());
    }

    @Test
    public void surfaceVisibilityIsCounted()
    {
        // Visibility is counted: two hides need two shows before the surface is visible again, and
        // only the call that makes it visible returns true.
        assertFalse(activity.setSurfaceViewVisibility(false));
        assertEquals(View.INVISIBLE, surface().getVisibility());
        assertFalse(activity.setSurfaceViewVisibility(false));
        assertFalse(activity.setSurfaceViewVisibility(true));
        assertEquals(View.INVISIBLE, surface().getVisibility());
        assertTrue(activity.setSurfaceViewVisibility(true));
        assertEquals(View.VISIBLE, surface().getVisibility());

        // A pulse hides the surface, shows it again within 60 ms and records
        // activateSurfaceWatchdog.
        activity.pulseSurfaceViewVisibility();
        assertEquals(View.INVISIBLE, surface().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(View.VISIBLE, surface().getVisibility());
        assertEquals(Arrays.asList("activateSurfaceWatchdog"), EngineShadow.calls);
    }

    @Test
    public void filesAndScreenshots() throws Exception
    {
        // Passing false hands the engine the internal files and cache directories.
        activity.initializeFileManager(false);
        String internal = "initializeFileManagerInternal true " + activity.getFilesDir().getAbsolutePath() + " "
                + activity.getCacheDir().getAbsolutePath();
        assertEquals(internal, EngineShadow.calls.get(0));
        // Without external storage the internal folders serve.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        activity.initializeFileManager(true);
        assertEquals(internal, EngineShadow.calls.get(1));

        File png = new File(activity.getFilesDir(), "shot.png");
        // The shot is taken through the shadowed glReadPixels and then made readable by all, so
        // decodeFile below reads back the known pixels.
        activity.saveScreenshotPNG(png.getPath());
        activity.setFileReadableByAll(png.getPath());
        assertTrue(png.canRead());
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        // The GPU's bottom row is the picture's last; RGBA becomes ARGB, alpha kept.
        assertEquals(Color.argb(0x80, 0x10, 0x40, 0x30), shot.getPixel(0, 0));
        // The top-left pixel comes from the half-transparent rows, and the picture's bottom row is
        // opaque red.
        assertEquals(Color.RED, shot.getPixel(0, shot.getHeight() - 1));
    }

    private void engineCalls(String name, Class<?>[] types, Object... args) throws Exception
    {
        // Finds the method by its exact parameter types, and setAccessible lets the test call
        // engine-facing methods that it could not call directly.
        Method m = GameActivity.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(activity, args);
    }

    // Native graphics mode makes drawing fill real pixels, which the colour counts below rely on.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void debugOverlayButtonsAndStats() throws Exception
    {
        activity.createDebugView();
        DebugView debug = activity.getDebugView();
        // The overlay is created GONE; show makes it visible, and each toggle switches between
        // invisible and visible.
        assertEquals(View.GONE, debug.getVisibility());
        activity.showDebugView();
        assertEquals(View.VISIBLE, debug.getVisibility());
        activity.toggleDebugView();
        assertEquals(View.INVISIBLE, debug.getVisibility());
        activity.toggleDebugView();

        // Buttons are taken in child order, so index 0 is Previous, 1 is Next and 2 switches the
        // orientation.
        List<Button> buttons = new ArrayList<Button>();
        ViewGroup root = (ViewGroup) debug.getParent();
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof Button)
                buttons.add((Button) root.getChildAt(i));
        buttons.get(0).performClick(); // Previous at group 0: nothing
        buttons.get(1).performClick(); // Next
        buttons.get(1).performClick();
        buttons.get(0).performClick();
        // Previous at group 0 sends nothing, so only three group changes are recorded.
        assertEquals(Arrays.asList("setShowGroup 1", "setShowGroup 2", "setShowGroup 1"), EngineShadow.calls);
        buttons.get(2).performClick(); // Switch to landscape: hidden in portrait
        assertEquals(View.INVISIBLE, debug.getVisibility());

        // The two stats and the graph are queued and stay undrawn until the flush.
        engineCalls("updateCustomStatInt", new Class<?>[] {String.class, int.class, int.class}, "fps", 60, Color.GREEN);
        engineCalls("updateCustomStatString", new Class<?>[] {String.class, String.class, int.class}, "scene", "menu", Color.YELLOW);
        engineCalls("updateGraph", new Class<?>[] {float[].class, float.class, int.class}, new float[] {0, 10, 20}, 20f, Color.RED);
        assertEquals(0, pixels(debug, Color.GREEN)); // not flushed yet
        engineCalls("flushCustomStat", new Class<?>[0]);
        // After the flush, the green and yellow text and the red graph are drawn.
        assertTrue(pixels(debug, Color.GREEN) > 0);
        assertTrue(pixels(debug, Color.YELLOW) > 0);
        assertTrue(pixels(debug, Color.RED) > 0);
        // Another group drops what the previous one showed.
        buttons.get(1).performClick();
        // Green and red are gone, while the white Group header is still drawn.
        assertEquals(0, pixels(debug, Color.GREEN) + pixels(debug, Color.RED));
    }

    /** How many of the view's pixels are drawn in that colour. */
    private static int pixels(View view, int color)
    {
        // The view is laid out at 400 by 500 before drawing so that it has a size, and only exact
        // colour matches are counted, so blended anti-aliased edges are not included.
        view.layout(0, 0, 400, 500);
        Bitmap bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < 500; y++)
            for (int x = 0; x < 400; x++)
                if (bitmap.getPixel(x, y) == color)
                    count++;
        return count;
    }
}
