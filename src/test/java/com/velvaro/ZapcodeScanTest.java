/*
 * Tests ZapcodeScan, the static camera bridge, on Robolectric's camera with one rear camera
 * mounted at 90 degrees. Two shadows replace the native methods of ZapcodeScan and FroyoCamera and
 * append what they receive to the shared heard list, so tests check the order of open, dimensions,
 * frames, rotation and close. The camera is reached by reflection through ZapcodeScan's static
 * mCamera and FroyoCamera's mCamera. tearDown stops the camera and drops the view so static state
 * doesn't carry over between tests.
 */
package com.velvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera-scanning bridge on Robolectric's camera; the native scanner is stood for by shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, ZapcodeScanTest.Scanner.class, ZapcodeScanTest.FrameScanner.class})
public class ZapcodeScanTest
{
    // Static and shared by both shadows, so their calls interleave in one ordered list; cleared in
    // setUp.
    static final List<String> heard = new ArrayList<String>();

    /** Stands for the native scanner behind ZapcodeScan: keeps what it hears. */
    @Implements(ZapcodeScan.class)
    public static class Scanner
    {
        @Implementation protected static void nativeSetFrameReceiver() { heard.add("frame receiver"); }
        @Implementation protected static void setScreenRotationCW(int degrees) { heard.add("rotation " + degrees); }
    }

    /** Stands for the native scanner behind FroyoCamera: keeps what it hears. */
    @Implements(FroyoCamera.class)
    public static class FrameScanner
    {
        @Implementation protected void nativeOpen() { heard.add("open"); }
        @Implementation protected void nativeClose() { heard.add("close"); }
        @Implementation protected void setCameraDimensions(int width, int height) { heard.add("dimensions " + width + "x" + height); }
        /**
         * Frames are recorded by byte length: one 640 × 480 preview frame of 640 × 480 × 3 / 2
         * bytes shows as 460800.
         */
        @Implementation protected void processData(byte[] data, boolean frontFacing, int rotation) { heard.add("frame " + data.length + " " + frontFacing + " " + rotation); }
    }

    private GameActivity activity;

    @Before
    public void setUp()
    {
        heard.clear();
        activity = StartTest.launch(null).get();
        // Clearing first makes camera 0, facing back, the only camera, so a request for a front
        // camera falls back to it.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        ShadowCamera.addCameraInfo(0, rear);
    }

    @After
    public void tearDown()
    {
        // Both run after each test because ZapcodeScan keeps its camera and view in static state.
        ZapcodeScan.stopCamera();
        ZapcodeScan.onDestroyCameraView();
    }

    private static Camera camera() throws Exception
    {
        // Two reflective reads: the FroyoCamera wrapper in ZapcodeScan's static field, then the
        // android Camera inside that wrapper.
        Field cameraField = ZapcodeScan.class.getDeclaredField("mCamera");
        cameraField.setAccessible(true);
        Object froyo = cameraField.get(null);
        Field deviceField = FroyoCamera.class.getDeclaredField("mCamera");
        deviceField.setAccessible(true);
        return (Camera) deviceField.get(froyo);
    }

    /** What the device's rear camera reports it can do. */
    private static void describeCamera(Camera camera)
    {
        // These are the sizes and modes the bridge chooses from; the recorded dimensions later
        // show it picked 640x480.
        Camera.Parameters parameters = camera.getParameters();
        ShadowCamera.ShadowParameters shadow = Shadow.extract(parameters);
        shadow.addSupportedPreviewSize(640, 480);
        shadow.addSupportedPreviewSize(320, 240);
        shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadow.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        parameters.set("preview-fps-range-values", "(15000,30000)");
        camera.setParameters(parameters);
    }

    private static void surfaceCreated(SurfaceView view)
    {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // The callbacks are copied first so one that changes the holder's list while handling
        // surfaceCreated doesn't disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
            cb.surfaceCreated(holder);
    }

    @Test
    public void camerasOnTheDevice()
    {
        assertTrue(ZapcodeScan.hasCamera(ZapcodeScan.CameraOrientation.REAR_FACING));
        assertFalse(ZapcodeScan.hasCamera(ZapcodeScan.CameraOrientation.FRONT_FACING));
    }

    @Test
    public void startWaitsForTheViewThenPreviewFramesReachTheScanner() throws Exception
    {
        // With no view yet the call returns WAITING; the camera opens once onCreateCameraView
        // supplies the view.
        assertEquals(ZapcodeScan.CameraStatus.WAITING, ZapcodeScan.startCamera(ZapcodeScan.CameraOrientation.FRONT_FACING));
        SurfaceView view = new SurfaceView(activity);
        activity.addView(view);
        ZapcodeScan.onCreateCameraView(view);
        // No front camera: the rear one opens; the view shows to get its surface.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera camera = camera();
        describeCamera(camera);
        surfaceCreated(view);
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame reaches processData as not front-facing, with rotation 90, the rear camera's
        // orientation.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);

        // Parameters settle, then the camera focuses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());

        // Stopping releases the camera, hides the view again and triggers the native close.
        ZapcodeScan.stopCamera();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(View.GONE, view.getVisibility());
        // The native side hears setFrameReceiver once, before open, and no rotation call in this
        // run.
        assertEquals(Arrays.asList("frame receiver", "open", "dimensions 640x480", "frame 460800 false 90", "close"), heard);
    }

    @Test
    public void pauseResumeAndScreenRotation() throws Exception
    {
        // Here the view is given before startCamera, so the camera opens at once.
        SurfaceView view = new SurfaceView(activity);
        ZapcodeScan.onCreateCameraView(view);
        ZapcodeScan.startCamera();
        Camera first = camera();
        // onPause releases the camera; onResume opens a new one, read again through the static
        // field.
        ZapcodeScan.onPause();
        assertTrue(shadowOf(first).isReleased());
        ZapcodeScan.onResume();
        assertFalse(shadowOf(camera()).isReleased());

        // With the display at ROTATION_270, updateScreenRotation passes 270 degrees to the native
        // side.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        ZapcodeScan.updateScreenRotation(activity);
        // The last close is heard after the rotation, and startCamera waits for a view again.
        ZapcodeScan.onDestroyCameraView();
        assertEquals(ZapcodeScan.CameraStatus.WAITING, ZapcodeScan.startCamera(ZapcodeScan.CameraOrientation.REAR_FACING));
        assertEquals(Arrays.asList("open", "close", "open", "rotation 270", "close"), heard.subList(heard.size() - 5, heard.size()));
    }
}
