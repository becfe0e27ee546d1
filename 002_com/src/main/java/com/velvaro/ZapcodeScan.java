/*
 * Static entry point that ties at most one FroyoCamera to a started flag and to the view and
 * activity lifecycles. mCameraStarted holds the caller's start or stop request, and mCamera exists
 * only between onCreateCameraView and onDestroyCameraView. The camera is opened only when both are
 * true, by whichever call comes second. onPause closes the camera but keeps the flag, so onResume
 * can open it again.
 */
package com.velvaro;

import android.app.Activity;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;

public class ZapcodeScan {

    private static FroyoCamera mCamera = null;
    private static boolean mCameraStarted;

    // Initialise the native side
    static {
        nativeInit();
        mCameraStarted = false;
    }

    // Camera control
    public static void startCamera()
    {
        // Repeated calls do nothing until stopCamera clears the flag.
        if(!mCameraStarted) {
            nativeSetFrameReceiver();

            // With no view yet, opening waits until onCreateCameraView.
            if(mCamera != null) {
                mCamera.open();
            }

            mCameraStarted = true;
        }
    }

    public static void stopCamera()
    {
        if(mCameraStarted) {
            if(mCamera != null) {
                mCamera.close();
            }

            mCameraStarted = false;
        }
    }

    // Allow changing the screen rotation
    public static void updateScreenRotation(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();

        // Turns the display's rotation constant into degrees for the native side; any other value
        // leaves its setting unchanged.
        switch( display.getRotation()) {
            case Surface.ROTATION_0: setScreenRotationCW(0); break;
            case Surface.ROTATION_90: setScreenRotationCW(90); break;
            case Surface.ROTATION_180: setScreenRotationCW(180); break;
            case Surface.ROTATION_270: setScreenRotationCW(270); break;
        }
    }

    // Viewfinder lifecycle management
    public static void onCreateCameraView(SurfaceView cameraView)
    {
        // Closes the camera held by any previous view before a new one takes over the device.
        if(mCamera != null) {
            mCamera.close();
        }

        mCamera = new FroyoCamera(cameraView);

        if(mCameraStarted) {
            mCamera.open();
        }
    }

    public static void onDestroyCameraView()
    {
        if(mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    // Activity lifecycle management
    public static void onPause()
    {
        // mCameraStarted stays set, so onResume reopens the camera.
        if(mCamera != null) {
            mCamera.close();
        }
    }

    public static void onResume()
    {
        if(mCameraStarted && mCamera != null) {
            mCamera.open();
        }
    }

    // Raw methods
    public static native void clearTargets();
    public static native boolean addTarget(String bundlePath, boolean mark3d);
    public static native int numTargetsLoaded();
    public static native void setRawDataEnabled(boolean enabled);
    public static native void setPreviewDataEnabled(boolean enabled);

    // JNI
    private static native void nativeInit();
    private static native void nativeSetFrameReceiver();
    public static native void setScreenRotationCW(int rotation);
}
