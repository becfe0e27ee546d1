package com.velvaro;

import android.app.Activity;
import android.view.Surface;
import android.view.SurfaceView;

public class ZapcodeScan {
  public enum CameraOrientation {
    REAR_FACING,
    FRONT_FACING
  }

  public enum CameraStatus {
    FAILURE,
    SUCCESS,
    WAITING
  }

  /**
   * Checks whether the requested camera orientation is available on the device.
   *
   * @param orientation A requested camera orientation.
   */
  public static boolean hasCamera(CameraOrientation orientation) {
    return FroyoCamera.hasCamera(orientation);
  }

  @SuppressWarnings("unused")
  private static boolean hasCameraFromNative(int orientationCode) {
    // Code 0 selects the rear camera; any other value, including negatives, selects the front
    // camera.
    return orientationCode == 0
        ? ZapcodeScan.hasCamera(CameraOrientation.REAR_FACING)
        : ZapcodeScan.hasCamera(CameraOrientation.FRONT_FACING);
  }

  /**
   * Starts a camera with specified orientation.
   *
   * @param orientation Desired camera orientation
   * @return The camera status.
   */
  public static CameraStatus startCamera(CameraOrientation orientation) {
    // Set up the native frame receiver once, before the first camera start
    if (!mInitializedFrameReceiver) {
      nativeSetFrameReceiver();
      mInitializedFrameReceiver = true;
    }
    // WAITING is kept when no camera view exists yet; the start is still recorded so a later
    // onCreateCameraView or onResume opens the camera.
    CameraStatus result = CameraStatus.WAITING;
    if (mCamera != null) {
      if (mCamera.open(orientation)) {
        result = CameraStatus.SUCCESS;
      } else {
        result = CameraStatus.FAILURE;
      }
    }

    // Both SUCCESS and WAITING mark the camera as started, so onResume and onCreateCameraView
    // reopen it with the same orientation.
    if (result != CameraStatus.FAILURE) {
      mCameraStarted = true;
      mStartedOrientation = orientation;
    }

    return result;
  }

  /** Starts the rear camera. */
  public static void startCamera() {
    startCamera(CameraOrientation.REAR_FACING);
  }

  @SuppressWarnings("unused")
  private static int startCameraFromNative(int orientationCode) {
    CameraStatus status = orientationCode == 0
        ? ZapcodeScan.startCamera(CameraOrientation.REAR_FACING)
        : ZapcodeScan.startCamera(CameraOrientation.FRONT_FACING);
    // Native status codes are 1 for SUCCESS, 2 for WAITING and 0 for FAILURE.
    if (status == CameraStatus.SUCCESS)
      return 1;
    if (status == CameraStatus.WAITING)
      return 2;
    return 0;
  }

  /** Stops the camera. */
  public static void stopCamera() {
    // Only a started camera is closed; mCameraStarted is cleared so onResume will not reopen it.
    if (mCameraStarted) {
      if (mCamera != null) {
        mCamera.close();
      }
      mCameraStarted = false;
    }
  }

  /**
   * Adds a target at the specified url.
   *
   * @param url     The URL for the target.
   * @param binding Flag passed to the native library along with the target.
   */
  public static native boolean addTarget(String url, boolean binding);

  /** Removes all targets. */
  public static native void clearTargets();

  /**
   * Returns number of loaded targets.
   * 
   * @return Number of loaded targets.
   */
  public static native int numTargetsLoaded();

  /**
   * Enables or disables raw data in the pipeline.
   *
   * @param enabled If set to true, raw data is enabled.
   */
  public static native void setRawDataEnabled(boolean enabled);

  /**
   * Enables or disables preview data in the pipeline.
   *
   * @param enabled If set to true, preview data is enabled.
   */
  public static native void setPreviewDataEnabled(boolean enabled);

  /**
   * Sets rotation angle (true clockwise) of the screen.
   *
   * @param degrees Degrees of rotation.
   */
  public static native void setScreenRotationCW(int degrees);

  /**
   * Reads the current display rotation and passes it to the pipeline.
   *
   * @param activity The activity in which the screen is being rotated.
   */
  public static void updateScreenRotation(Activity activity) {
    // A rotation value outside the four Surface constants leaves the previous pipeline rotation in
    // place.
    switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_0:
        ZapcodeScan.setScreenRotationCW(0);
        break;
      case Surface.ROTATION_90:
        ZapcodeScan.setScreenRotationCW(90);
        break;
      case Surface.ROTATION_180:
        ZapcodeScan.setScreenRotationCW(180);
        break;
      case Surface.ROTATION_270:
        ZapcodeScan.setScreenRotationCW(270);
        break;
    }

  }

  private static void tryOpenCamera() {
    // If the camera was started, reopen it; on failure mark it as stopped
    if (mCameraStarted && mCamera != null) {
      if (!mCamera.open(ZapcodeScan.mStartedOrientation)) {
        mCameraStarted = false;
      }
    }
  }

  /**
   * Sets up the camera view. This function should be called from the view's
   * onCreate.
   *
   * @param view the SurfaceView associated with the camera.
   */
  public static void onCreateCameraView(SurfaceView view) {
    if (mCamera != null) {
      // If mCamera already exists, close it before overwriting it
      mCamera.close();
    }

    // The new camera is bound to this view; the previous one was closed above so two instances
    // never hold the device.
    mCamera = new FroyoCamera(view);

    // Reopen the camera if it was started
    tryOpenCamera();
  }

  /**
   * Destroys the camera view. This function should be called from the view's
   * onDestroy.
   *
   */
  public static void onDestroyCameraView() {
    // Close the camera and set it to null
    if (mCamera != null) {
      mCamera.close();
      // Clearing the reference makes a later startCamera return WAITING until a new view is
      // created; mCameraStarted is kept.
      mCamera = null;
    }
  }

  /**
   * Notifies the camera that the activity has been paused, and that it should be
   * stopped.
   */
  public static void onPause() {
    // mCameraStarted is left unchanged here so that onResume can reopen the camera that was
    // running before the pause.
    if (mCamera != null) {
      mCamera.close();
    }
  }

  /**
   * Notifies the camera that the activity has been resumed, and that it should be
   * reopened.
   */
  public static void onResume() {
    // Reopen the camera if it was started
    tryOpenCamera();
  }

  // An object that manages the retrieval of camera frames.
  private static FroyoCamera mCamera;
  /**
   * Set by startCamera unless it fails, cleared by stopCamera or a failed reopen; read to decide
   * whether to reopen on resume or view creation.
   */
  private static boolean mCameraStarted = false;
  private static boolean mInitializedFrameReceiver = false;
  /**
   * Orientation used when reopening; only updated by a startCamera call that does not fail.
   */
  private static CameraOrientation mStartedOrientation = CameraOrientation.REAR_FACING;

  private static native void nativeInit();

  private static native void nativeSetFrameReceiver();

  static {
    // Runs once when the class is loaded, before any native method of this class is called.
    nativeInit();
  }

}
