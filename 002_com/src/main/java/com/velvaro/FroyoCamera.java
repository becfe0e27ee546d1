/*
 * Runs the legacy Android camera behind a SurfaceView and passes each preview frame to native
 * code, together with whether the camera faces front and the rotation worked out in open. Preview
 * starts in startPreview, which is reached from open or surfaceCreated, whichever of the two finds
 * both the open camera and the surface ready. close undoes this and hides the view. After the
 * first frame, a chain of 250 ms main-looper posts applies scene, flash, focus and area settings
 * one commit at a time. A second chain of delayed posts repeats autofocus while intensive focus is
 * on, and each chain is cancelled by bumping a counter that every queued Runnable checks against
 * the copy it captured.
 */
package com.velvaro;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FroyoCamera implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback {

    static {
        // Runs once when the class loads, before any instance exists.
        nativeInit();
    }

    /**
     * Null while the camera is closed or after a failed open or reopen.
     */
    private Camera mCamera = null;
    /**
     * Refreshed with getParameters before each round of edits and cleared on close.
     */
    private Camera.Parameters mParameters = null;

    SurfaceView mCameraPreview;
    boolean mSurfaceCreated = false;
    boolean mCameraOpen = false;
    int mCurrentCamera = 0;
    int mCurrentCameraRotation = 0;
    boolean mCurrentCameraFrontFacing = false;
    int mMeteringAreas = 0;
    boolean mCanFocus = false;
    boolean mIsFocussing = false;
    /**
     * Generation counter for queued autofocus Runnables; a Runnable acts only if the value is
     * unchanged since it was queued.
     */
    int mFocusChangeId = 0;
    /**
     * Generation counter for the parameter-setting chain, used the same way as mFocusChangeId.
     */
    int mParameterSetId = 0;
    boolean mCanSetFocusArea = false;
    boolean mCanSetMeteringArea = false;
    /**
     * Progress through the steps of setCameraParameters: 0 means nothing applied yet, 1 to 4 is
     * the last step committed, and 5 means done; startPreview resets it to 0.
     */
    int mSetParameters = 0;
    boolean mHadFirstPreviewFrame = false;
    boolean mIntensiveFocus = false;
    /**
     * Cleared once a scene mode is found to override flash or focus, and nothing here sets it back
     * to true.
     */
    boolean mCanUseSceneModes = true;
    boolean mFlashSupported = false;
    boolean mFlashOffSupported = false;
    boolean mFlashOn = false;
    /**
     * BUFFER_NUM preview buffers that are sized in startPreview and handed back to the camera
     * after each frame.
     */
    byte[][] mBuffer;
    private static final int BUFFER_NUM = 2;
    String mIntensiveFocusMode; // focus mode for use in intensive focus mode, either macro or auto

    public FroyoCamera(SurfaceView surfaceView)
    {
        mCameraPreview = surfaceView;
        // Sets the SurfaceView's preview type to push buffers and registers this object for
        // surface callbacks. The view starts as GONE, so its surface is not created until open
        // makes it VISIBLE, and then surfaceCreated starts the preview.
        mCameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mCameraPreview.getHolder().addCallback(this);
        mCameraPreview.setVisibility(View.GONE);
    }

    // Empty for this implementation
    public void setCameraPointOfInterest(float x, float y) {
    }

    // Open the camera
    @SuppressLint("NewApi")
	void open() {
        // A second open while the camera is already open does nothing.
        if(!mCameraOpen)
        {
            nativeOpen();

            // From API 9, opens by camera index and reads that camera's facing and mounting
            // orientation.
            if (Build.VERSION.SDK_INT >= 9) {
                mCamera = Camera.open(mCurrentCamera);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCurrentCamera, info);
                mCurrentCameraFrontFacing = false;
                mCurrentCameraRotation = info.orientation;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCurrentCameraFrontFacing = true;
                    // Front cameras are mirrored, so the angle is reversed: an orientation of 270
                    // gives 90, and 0 gives (360 - 0) % 360 = 0.
                    mCurrentCameraRotation = (360-mCurrentCameraRotation)%360;
                }
            } else {
                // Before API 9 only the default camera can be opened, and it is treated as
                // back-facing with a rotation of 90.
                mCamera = Camera.open();
                mCurrentCameraFrontFacing = false;
                mCurrentCameraRotation = 90;
            }

            if(mCamera != null) {
                mCameraOpen = true;

                // If the surface already exists, no surfaceCreated call will come, so the preview
                // is started here.
                if(mSurfaceCreated) {
                    Log.w("FroyoCamera", "Unexpected state - camera preview surface already created during open");

                    try {
                        mCamera.setPreviewDisplay(mCameraPreview.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    startPreview();
                } else {
                    // Making the view visible creates the surface, and surfaceCreated then starts
                    // the preview.
                    mCameraPreview.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    // Close the camera
    void close() {
        if(mCameraOpen) {
            nativeClose();

            mIntensiveFocus = false;

            if(mCamera != null) {
                // Stops the preview before release, and the fields are reset so a later open
                // starts fresh.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            mIsFocussing = false;
            mParameters = null;

            mCameraOpen = false;

            // Bumping both counters turns any queued focus or parameter Runnable into a no-op.
            mFocusChangeId++;
            mParameterSetId++;
            mCameraPreview.setVisibility(View.GONE);
        }
    }

    // Re-open the camera
    @SuppressLint("NewApi")
	void reopen() {
        // Releases and opens the same camera index again without calling nativeClose or changing
        // mCameraOpen, so the native side stays open. startPreview queues this after turning scene
        // modes off.
        if(!mCameraOpen || mCamera == null) {
            Log.w("FroyoCamera", "Reopen called but camera not open currently, calling open instead");
            open();
            return;
        }

        mCamera.release();

        if(Build.VERSION.SDK_INT >= 9) {
            mCamera = Camera.open(mCurrentCamera);
        } else {
            mCamera = Camera.open();
        }

        // On failure the camera is marked closed and the native side is closed, but the view stays
        // as it was.
        if(mCamera == null) {
            Log.w("FroyoCamera", "Unable to reopen camera");
            mCameraOpen = false;
            nativeClose();
        } else if(mSurfaceCreated) {
            try {
                mCamera.setPreviewDisplay(mCameraPreview.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }

            startPreview();
        } else {
            Log.w("FroyoCamera", "Surface not created during reopen, setting visible instead");
            mCameraPreview.setVisibility(View.VISIBLE);
        }
    }

    // Called for each frame from the camera preview
    @SuppressLint("NewApi")
	@Override
    public void onPreviewFrame(byte[] data, Camera camera){
        // Drops frames from a camera that has since been released and replaced.
        if(camera == mCamera) {
            processData(data, mCurrentCameraFrontFacing, mCurrentCameraRotation);
            // Puts the array back in the camera's queue, where a later frame overwrites it.
            camera.addCallbackBuffer(data);

            if (!mHadFirstPreviewFrame) {
                Log.i("FroyoCamera", "First preview frame received");
                mHadFirstPreviewFrame = true;
                // The first frame after startPreview starts the chain that applies the parameters.
                delayParameterSetting();
            }

        } else {
            Log.w("FroyoCamera", "ignoring preview frame, not for current camera");
        }
    }

    // Switch to intensive focus mode
    @SuppressLint({ "InlinedApi", "NewApi" })
	public void doFocusIntensive(boolean intensive) {
        if (mCamera == null) {
            return;
        }

        if(intensive) {
            if(mCanFocus) {
                mIntensiveFocus = true;

                // delayAutoFocus cancels any earlier queued run. The 5 s run is only a fallback,
                // because the onAutoFocus of the focus already running queues a 1.5 s run that
                // replaces it.
                if (mIsFocussing) {
                    Log.i("FroyoCamera", "Going intensive, but already focussing, queuing a 5 second delay just in case");
                    delayAutoFocus(5000);
                } else {
                    Log.i("FroyoCamera", "Triggering autofocus in doFocusIntensive");
                    delayAutoFocus(0);
                }
            }
        }
        else {
            Log.i("FroyoCamera", "Going non-intensive, invalidating delayed focus messages");
            mIntensiveFocus = false;
            // Cancels queued runs only; a focus already running still finishes, and onAutoFocus
            // then sees intensive is off and queues nothing.
            ++mFocusChangeId;
        }
    }

    private void commitParameterChange(int num) {
        // The step is recorded before setParameters, so the next run of the chain resumes after
        // this step.
        mSetParameters = num;
        mCamera.setParameters(mParameters);
    }

    // Configure camera features
    @SuppressLint("NewApi")
	private void setCameraParameters() {
        if(mCamera == null) {
            return;
        }

        mParameters = mCamera.getParameters();

        // scene mode
        if (mSetParameters < 1) {
            List<String> sceneModes = mParameters.getSupportedSceneModes();

            if(mCanUseSceneModes && sceneModes != null) {
                String mode = null;

                if(sceneModes.contains("sports")) {
                    mode = "sports";
                }
                // Checked after "sports", so "action" wins when the camera lists both.
                if(sceneModes.contains("action")) {
                    mode = "action";
                }

                if(mode != null && !mode.equals(mParameters.getSceneMode())) {
                    mParameters.setSceneMode(mode);
                    commitParameterChange(1);
                    return;
                }
            }
        }

        // flash mode
        if (mSetParameters < 2) {
            // Skips this step if the flash is already off or if off is not among the supported
            // modes.
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(mParameters.getFlashMode())) {
                List<String> flashModes = mParameters.getSupportedFlashModes();

                if (flashModes != null &&
                        flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    commitParameterChange(2);
                    return;
                }
            }
        }

        // focus mode
        if (mSetParameters < 3) {
            List<String> focusModes = mParameters.getSupportedFocusModes();

            mCanFocus = false;

            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mCanFocus = true;
                mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }

            // Checked after auto, so macro is preferred when both are supported.
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                mCanFocus = true;
                mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
            }

            if (mCanFocus && !mIntensiveFocusMode.equals(mParameters.getFocusMode())) {
                mParameters.setFocusMode(mIntensiveFocusMode);
                commitParameterChange(3);
                return;
            }

        }

        // focus area / metering area
        if (mSetParameters < 4)
        {
            if(Build.VERSION.SDK_INT >= 14) {
                int numFocusAreas = mParameters.getMaxNumFocusAreas();
                int numMeteringAreas = mParameters.getMaxNumMeteringAreas();

                if(numFocusAreas > 0 || numMeteringAreas > 0) {
                    ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
                    // Area coordinates run from -1000 to 1000, so this rectangle covers the
                    // central tenth of each axis. Its weight of 500 sits in the 1 to 1000 range,
                    // and one list serves both focus and metering.
                    areas.add(new Camera.Area(new Rect(-100, -100, 100, 100), 500));

                    if(numFocusAreas > 0) {
                        Log.i("FroyoCamera", "Setting focus area");
                        mParameters.setFocusAreas(areas);
                    }

                    if(numMeteringAreas > 0) {
                        Log.i("FroyoCamera", "Setting metering area");
                        mParameters.setMeteringAreas(areas);
                    }

                    commitParameterChange(4);
                    return;
                }
            }
        }

        // Reached only when no earlier step committed a change in this call.
        mSetParameters = 5;
    }

    // Configure camera on a delay
    private void delayParameterSetting() {
        // The new id invalidates any chain already queued, so only the newest one keeps running.
        // For example, on a device without areas where only scene and focus differ, the runs
        // commit step 1, then step 3, then set 5 and stop, about 750 ms after the first frame.
        ++mParameterSetId;
        final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable(){
            private int myChangeId = mParameterSetId;

            @Override
            public void run(){
                if(myChangeId == mParameterSetId) {
                    setCameraParameters();
                    if (mSetParameters < 5) {
                        delayParameterSetting();
                    }
                }
            }
        }, 250);
    }

    // Initiate auto-focus
    @SuppressLint("NewApi")
	private void doAutoFocus() {
        try {
            if(mCamera != null) {
                // Autofocus waits, polling every 500 ms, until the parameter chain has reached 5.
                if (mSetParameters < 5) {
                    Log.i("FroyoCamera", "Waiting for parameters to be set before focusing");
                    delayAutoFocus(500);
                } else {
                    Log.i("FroyoCamera", "!! CALLING AUTO-FOCUS !!");
                    // Cancels any focus still running before starting a new one with this object
                    // as the callback.
                    mCamera.cancelAutoFocus();
                    mCamera.autoFocus(this);
                    mIsFocussing = true;
                    ++mFocusChangeId;

                    if (mIntensiveFocus) {
                        // Fallback repeat in case no onAutoFocus arrives; a normal completion
                        // replaces it with a 1.5 s run.
                        delayAutoFocus(5000);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("FroyoCamera", "Exception in doAutoFocus(): " + ex.getMessage());
            Log.e("FroyoCamera", "Trying again in 3 seconds");
            delayAutoFocus(3000);
        }
    }

    // Delay auto-focus
    private void delayAutoFocus(long delayMillis) {
        // Bumping the counter makes this the only queued run that will act. Even a delay of 0 runs
        // later on the main looper, not inline.
        ++mFocusChangeId;
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable(){
            private int myChangeId = mFocusChangeId;

            @Override
            public void run(){
                if(myChangeId == mFocusChangeId) {
                    doAutoFocus();
                }
            }
        }, delayMillis);
    }

    // Called when auto-focus completes
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if(success) {
            Log.i("FroyoCamera", "onAutoFocus success");
        } else {
            Log.i("FroyoCamera", "onAutoFocus failure");
        }

        // The result is only logged; success and failure are handled the same way.
        mIsFocussing = false;

        if(mIntensiveFocus) {
            // autofocus once more
            delayAutoFocus(1500);
        }
    }

    public void setTorchActive(boolean on) {
    }

    public boolean supportsTorch()
    {
        // No torch is offered, so setTorchActive has nothing to control.
        return false;
    }

    /**
     * Size changes are ignored, because the preview size is chosen in startPreview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // Start the camera preview
    @SuppressLint("NewApi")
    private void startPreview()
    {
        // Needs an open camera whose preview display is set. Any exception is logged and the
        // preview stays stopped.
        try {
            mParameters = mCamera.getParameters();

            boolean bStretch = false;
            List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();

            // Camera.Size equality compares width and height, so a new Size can be looked up in
            // the list. 640x480 is used from API 14 when it is offered, or at any level when
            // 320x240 is missing. For example, an API 10 device that lists both gets 320x240.
            if(Build.VERSION.SDK_INT >= 14 && sizes.contains(mCamera.new Size(640, 480))) {
                bStretch = true;
            }

            // Fall back to VGA when QVGA isn't offered
            if(!sizes.contains(mCamera.new Size(320, 240))) {
                bStretch = true;
            }

            if(bStretch) {
                mParameters.setPreviewSize(640, 480);
                setCameraDimensions(640, 480);

                // The default preview format uses 12 bits per pixel, so one 640x480 frame needs
                // 640*480*3/2 = 460800 bytes.
                mBuffer = new byte[BUFFER_NUM][640 * 480 * 3 / 2];
            } else {
                mParameters.setPreviewSize(320, 240);
                setCameraDimensions(320, 240);

                mBuffer = new byte[BUFFER_NUM][320 * 240 * 3 / 2];
            }

            if(Build.VERSION.SDK_INT >= 9) {
                List<int[]> fpsRanges = mParameters.getSupportedPreviewFpsRange();

                // Use the last listed range
                int index = fpsRanges.size() - 1;
                int fpsMin = fpsRanges.get(index)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                int fpsMax = fpsRanges.get(index)[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];

                mParameters.setPreviewFpsRange(fpsMin, fpsMax);

                // The recording hint is set only for one device model from API 14 on.
                if(Build.VERSION.SDK_INT >= 14 && Build.MODEL.equals("Nexus 4")) {
                    mParameters.setRecordingHint(true);
                }
            }

            if(Build.VERSION.SDK_INT >= 14 && Build.MODEL.compareTo("Nexus 4") == 0) {
                mParameters.setRecordingHint(true);
            }

            // Same scene choice as step 1 of setCameraParameters, applied here in one batch.
            List<String> sceneModes = mParameters.getSupportedSceneModes();

            if(mCanUseSceneModes && sceneModes != null) {
                String mode = null;

                if(sceneModes.contains("sports")) {
                    mode = "sports";
                }

                if(sceneModes.contains("action")) {
                    mode = "action";
                }

                if(mode != null && !mode.equals(mParameters.getSceneMode())) {
                    mParameters.setSceneMode(mode);
                }
            }

            mFlashOffSupported = false;

            List<String> flashModes = mParameters.getSupportedFlashModes();

            // mFlashOffSupported records whether flash off was requested, so the read-back below
            // can check it.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                mFlashOffSupported = true;
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            mCanFocus = false;

            List<String> focusModes = mParameters.getSupportedFocusModes();

            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mCanFocus = true;
                mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }

            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                mCanFocus = true;
                mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
            }

            if (mCanFocus) {
                mParameters.setFocusMode(mIntensiveFocusMode);
            }

            // A single commit of preview size, fps range, scene, flash and focus.
            mCamera.setParameters(mParameters);

            // Reads the settings back. If the scene mode overrode flash-off or the focus mode,
            // scene modes are turned off and reopen runs on a later main-loop pass, which calls
            // startPreview again without scene modes. Because mCanUseSceneModes is then false,
            // this check cannot repeat.
            if(mCanUseSceneModes) {
                mParameters = mCamera.getParameters();
                boolean reopenWithoutSceneModes = false;

                if(mFlashOffSupported && !Camera.Parameters.FLASH_MODE_OFF.equals(mParameters.getFlashMode())) {
                    Log.w("FroyoCamera", "FLASH_MODE_OFF didn't stick, reopening camera without scene mode");
                    reopenWithoutSceneModes = true;
                }
                if(mCanFocus && !mIntensiveFocusMode.equals(mParameters.getFocusMode())) {
                    Log.w("FroyoCamera", "Focus mode " + mIntensiveFocusMode + " didn't stick, reopening camera without scene mode");
                    reopenWithoutSceneModes = true;
                }

                if(reopenWithoutSceneModes){
                    mCanUseSceneModes = false;

                    final Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable(){
                        @Override
                        public void run(){
                            reopen();
                        }
                    });
                    return;
                }
            }

            // All buffers are queued before the buffered callback is set.
            for (int i = 0; i < mBuffer.length; i++) {
                mCamera.addCallbackBuffer(mBuffer[i]);
            }

            mCamera.setPreviewCallbackWithBuffer(this);

            mIsFocussing = false;
            mHadFirstPreviewFrame = false;
            // Resetting these makes the next first frame restart the parameter chain from step 0.
            mSetParameters = 0;
            mCamera.startPreview();

            // Starts the focus loop at once, and doAutoFocus holds off until the chain completes.
            doFocusIntensive(true);
        }
        catch (Exception e)
        {
            Log.e("FroyoCamera", "Exception thrown when starting preview: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        mSurfaceCreated = true;

        // Covers the case where open ran first and made the view visible.
        if(mCameraOpen) {
            try {
                mCamera.setPreviewDisplay(mCameraPreview.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }

            startPreview();
        } else {
            Log.w("FroyoCamera", "Surface created before camera is open");
            // open sees mSurfaceCreated is true and starts the preview itself.
            open();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mSurfaceCreated = false;

        if(mCameraOpen) {
            Log.w("FroyoCamera", "Camera still open when surface destroyed called - closing now");
        }

        // After close the camera no longer draws into the destroyed surface; close does nothing if
        // the camera is already closed.
        close();
    }

    // Native library methods
    private native void setCameraDimensions(int width, int height);
    /**
     * Called from onPreviewFrame for each frame from the current camera, with the facing flag and
     * the rotation set in open.
     */
    private native void processData(byte[] imgData, boolean frontFacingCamera, int outputRotation);
    private static native void nativeInit();
    private native void nativeOpen();
    private native void nativeClose();
}
