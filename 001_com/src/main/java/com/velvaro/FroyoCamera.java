/*
 * Runs a legacy Android Camera preview for native image processing: every preview frame for the
 * current camera goes to native code with that camera's facing and rotation, and autofocus can be
 * kept in a repeating loop. Opening the camera makes the hidden SurfaceView visible;
 * surfaceCreated then attaches the preview display and calls startPreview, and surfaceDestroyed
 * closes the camera. startPreview sets size, frame rate, scene, flash and focus in one commit;
 * after the first frame, setCameraParameters reapplies them one commit at a time every 250 ms.
 * Delayed tasks run on the main looper and are cancelled by bumping mFocusChangeId or
 * mParameterSetId, which close also does.
 */
package com.velvaro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
		// Runs once when the class loads, before any instance can call the other native methods.
		nativeInit();
	}
	
	private native static void nativeInit();
    
    private native void nativeOpen();
    
    private native void nativeClose();
    
    private native void setCameraDimensions(int width, int height);
    
    /**
     * Receives the raw preview bytes for one frame, plus the facing and rotation of mCurrentCamera
     * taken from mCameraDetails.
     */
    private native void processData(byte [] data, boolean frontFacing, int rotation);
    
    private Camera mCamera = null;
    private Camera.Parameters mParameters = null;
    
    SurfaceView mCameraPreview;
    
    boolean mSurfaceCreated = false;
    boolean mCameraOpen = false;
    int mCurrentCamera = 0;
    /**
     * -1 means no camera with that facing was found; the constructor fills these in.
     */
    int mRearCamera = -1;
    int mFrontCamera = -1;
    int mMeteringAreas = 0;
    boolean mCanFocus = false;
    /**
     * Set while an autoFocus call is outstanding and cleared in onAutoFocus; doFocusIntensive uses
     * it to choose its delay.
     */
    boolean mIsFocussing = false;
    /**
     * Every delayed autofocus task captures the value it set and runs only if it still matches, so
     * incrementing this cancels all pending focus tasks.
     */
    int mFocusChangeId = 0;
    /**
     * Same cancellation scheme as mFocusChangeId, for the staged parameter tasks.
     */
    int mParameterSetId = 0;
    boolean mCanSetFocusArea = false;
    boolean mCanSetMeteringArea = false;
    /**
     * Stage of the staged parameter pass: 1 after scene mode, 2 after flash, 3 after focus mode, 4
     * after focus and metering areas, 5 when nothing is left to change.
     */
    int mSetParameters = 0;
    boolean mHadFirstPreviewFrame = false;
    boolean mIntensiveFocus = false;
    boolean mCanUseSceneModes = true;
    boolean mFlashSupported = false;
    boolean mFlashOffSupported = false;
    boolean mFlashOn = false;
    String mIntensiveFocusMode;
    
    private class CameraDetails {
    	CameraDetails(int rot, boolean front) {
    		rotation = rot;
    		frontFacing = front;
    	}
    	@TargetApi(9)
		CameraDetails(Camera.CameraInfo info) {
        	frontFacing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        	if (frontFacing) {
        		// Front camera images are mirrored, so the rotation runs the other way:
        		// orientation 270 gives (360 - 270) % 360 = 90, and orientation 0 gives 0 rather
        		// than 360.
        		rotation = (360 - info.orientation) % 360;
        	} else {
        		rotation = info.orientation;
        	}
    	}	
    	int rotation = 0;
    	boolean frontFacing = false;
    }
    CameraDetails []mCameraDetails;
    
    @SuppressLint("NewApi")
	public FroyoCamera(SurfaceView cameraPreview) {
    	mCameraPreview = cameraPreview;


        // Without this type the legacy Camera cannot draw into the surface on Android versions
        // before 3.0.
        mCameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated but required for Android < 3.0
        
    	mCameraPreview.getHolder().addCallback(this);
    	// The view stays hidden until open makes it visible, so its surface, and with it
    	// surfaceCreated, arrives only once a camera is open.
    	mCameraPreview.setVisibility(View.GONE);
    	
    	if (Build.VERSION.SDK_INT >= 9) {
    		int numCameras = Camera.getNumberOfCameras();
    		mCameraDetails = new CameraDetails[numCameras];
    		
    		Camera.CameraInfo info = new Camera.CameraInfo();
        	for(int c = 0; c < numCameras; c++) {
        		Camera.getCameraInfo(c, info);
        		mCameraDetails[c] = new CameraDetails(info);
        		
        		// If several cameras share a facing, the one with the highest index is kept.
        		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        			mRearCamera = c;
        		}
        		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        			mFrontCamera = c;
        		}
        	}
    	} else {
    		// Before API 9 only the default camera can be opened; it is treated as rear facing
    		// with a rotation of 90.
    		mRearCamera = 0;
    		mCameraDetails = new CameraDetails[1];
    		mCameraDetails[0] = new CameraDetails(90, false);
    	}
    }
    
    @SuppressLint("NewApi")
	public static boolean hasCamera(ZapcodeScan.CameraOrientation cameraOrientation) {
    	// Scans the same camera info as the constructor but needs no instance; before API 9 only a
    	// rear request is reported as available.
    	if (Build.VERSION.SDK_INT >= 9) {
    		int numCameras = Camera.getNumberOfCameras();
    		Camera.CameraInfo info = new Camera.CameraInfo();
        	for(int c = 0; c < numCameras; c++) {
        		Camera.getCameraInfo(c, info);
        		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraOrientation == ZapcodeScan.CameraOrientation.REAR_FACING) {
        			return true;
        		}
        		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraOrientation == ZapcodeScan.CameraOrientation.FRONT_FACING) {
        			return true;
        		}
        	}
        	return false;
    	} else {
    		if (cameraOrientation == ZapcodeScan.CameraOrientation.REAR_FACING) {
    			return true;
    		}
    		return false;
    	}
    }
    
    public void setCameraPointOfInterest(float x, float y) {
    }
    
    /**
     * Falls back to the other facing when the preferred one is absent: a front request on a device
     * with only mRearCamera = 0 and mFrontCamera = -1 opens camera 0.
     */
    boolean open(ZapcodeScan.CameraOrientation preferredOrientation) {
    	int newCamera;
    	if (preferredOrientation == ZapcodeScan.CameraOrientation.REAR_FACING) {
    		if (mRearCamera != -1) {
    			newCamera = mRearCamera;
    		} else {
    			newCamera = mFrontCamera;
    		}
    	} else {
    		if (mFrontCamera != -1) {
    			newCamera = mFrontCamera;
    		} else {
    			newCamera = mRearCamera;
    		}
    	}
    	
    	boolean result;
    	// Changing cameras while one is open has to stop the preview and go through reopen,
    	// because open() does nothing while mCameraOpen is set.
    	if (mCameraOpen && newCamera != mCurrentCamera) {
    		mCamera.stopPreview();    // swap cameras
    		mCurrentCamera = newCamera;
    		result = reopen();
    	} else {
    		mCurrentCamera = newCamera;
    		result = open();
    	}
    	
    	return result;
    }
    
    @SuppressLint("NewApi")
	private boolean open() {
    	if (mCameraOpen == false) {
    		try {
    			if (Build.VERSION.SDK_INT >= 9) {
    				mCamera = Camera.open(mCurrentCamera);
    			} else {
    				mCamera = Camera.open();
    			}
    		} catch (RuntimeException ex) {
    			// Camera.open throws a RuntimeException when the camera cannot be opened; the
    			// method then leaves mCameraOpen false and returns false.
    			mCamera = null;
    		}
    		
    		if (mCamera != null) {
    			mCameraOpen = true;
    			nativeOpen();
    			// Normally the surface does not exist yet, because the view is still hidden; this
    			// branch starts the preview directly if it already does.
    			if (mSurfaceCreated) {  // unexpected, but we'll deal with it anyway
    				Log.w("FroyoCamera","Unexpected state - camera preview surface already created during open");
    				try {
    					mCamera.setPreviewDisplay(mCameraPreview.getHolder());
    				} catch (IOException e) {
						e.printStackTrace();
					}
    				startPreview();
    			} else {
    				mCameraPreview.setVisibility(View.VISIBLE);  // surfaceCreated() should get called shortly
    			}
    		}
    	}
        
    	return mCameraOpen;
    }
    
    void close() {
    	if (mCameraOpen) {
    		// Native code is told first; the two id increments below cancel every pending focus
    		// and parameter task, so none of them touches the released camera.
    		nativeClose();
    		mIntensiveFocus = false;
    		if (mCamera != null) {
    			mCamera.stopPreview();
	    		mCamera.release();
	    		mCamera = null;
    		}
    		
    		mIsFocussing = false;
    		mParameters = null;    		
    		mCameraOpen = false;
    		mFocusChangeId++;
    		mParameterSetId++;
    		mCameraPreview.setVisibility(View.GONE);
    	}
    }
    
    @SuppressLint("NewApi")
	boolean reopen() {
    	// close and reopen the camera to apply a change in parameters that requires it
    	if (mCameraOpen && mCamera != null) {
    		mCamera.release();
    		try {
    			if (Build.VERSION.SDK_INT >= 9) {
    				mCamera = Camera.open(mCurrentCamera);
    			} else {
    				mCamera = Camera.open();
    			}
    		} catch (RuntimeException ex) {
    			mCamera = null;
    		}
    		
    		// On failure the object falls back to the closed state, and native code gets
    		// nativeClose just as close would send it, though the view stays visible.
    		if (mCamera == null) {
    			Log.w("FroyoCamera", "Unable to reopen camera");
    			mCameraOpen = false;
    			nativeClose();
    		} else {
    			if (mSurfaceCreated) {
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
    	} else {
    		Log.w("FroyoCamera", "Reopen called but camera not open currently, calling open instead");
    		return open();
    	}
    	
    	return mCameraOpen;
    }
    
    /**
     * The number of frame buffers queued to the camera; frames are delivered only into queued
     * buffers.
     */
    private final static int BUFFER_NUM = 2;
    byte [][]mBuffer;

    @Override
	@SuppressLint("NewApi")
	public void onPreviewFrame(byte[] data, Camera camera) {
    	// Frames still queued from a camera released by reopen or close are ignored.
    	if (camera == mCamera) {
    		processData(data, mCameraDetails[mCurrentCamera].frontFacing, mCameraDetails[mCurrentCamera].rotation);
    		// Hands the buffer back to the camera; with only BUFFER_NUM = 2 queued, preview
    		// delivery would stop after two frames without this.
    		camera.addCallbackBuffer(data);

    		if (mHadFirstPreviewFrame == false) {
    			Log.i("FroyoCamera","First preview frame received");
    			mHadFirstPreviewFrame = true;
    			// Only the first frame of each preview starts the staged parameter loop, since
    			// startPreview clears this flag.
    			delayParameterSetting();
    		}
    	} else {
    		Log.w("FroyoCamera", "ignoring preview frame, not for current camera");
    	}
	}
    
    
    public boolean supportsTorch(){
    	return false;
    }
    
    @SuppressLint({ "InlinedApi", "NewApi" })
	public void doFocusIntensive(boolean intensive) {
    	if (mCamera != null) {
    		if (intensive) {
    			if (mCanFocus) {
    				mIntensiveFocus = true;
    				
    				if (mIsFocussing) {
    					Log.i("FroyoCamera", "Going intensive, but already focussing, queuing a 5 second delay just in case");
    					// While a focus call is still outstanding the next one waits 5000 ms;
    					// otherwise focusing starts after 500 ms.
    					delayAutoFocus(5000);
    				} else {
    					Log.i("FroyoCamera", "Queuing autofocus in 500ms from doFocusIntensive");
    					delayAutoFocus(500);
    				}
    			}
    		} else {
    			Log.i("FroyoCamera", "Going non-intensive, invalidating delayed focus messages");
    			mIntensiveFocus = false;
    			// Bumping the id drops any queued focus task, so the loop stops after the current
    			// focus completes.
    			mFocusChangeId++;
    		}
    	}
    }
    
    private void commitParameterChange(int num) {
    	// Records the stage reached, so the next call skips the branches already done.
    	mSetParameters = num;
		mCamera.setParameters(mParameters);
    }

    @SuppressLint("NewApi")
	private void setCameraParameters() {
    	// Incrementally set parameters, but individually commit each as camera parameter changes will warp the preview surface and intear the viewer!
    	if (mCamera != null) {
    		// Each call reads fresh parameters and at most one branch commits and returns, so one
    		// setting changes per 250 ms tick; a branch whose value already holds falls through to
    		// the next stage.
    		mParameters = mCamera.getParameters();
    		
    		// Scene mode
    		if (mSetParameters < 1) {
	    		List<String> scenes = mParameters.getSupportedSceneModes();
	    		if (mCanUseSceneModes && scenes != null) {
	    			String sceneMode = null;
	    			if (scenes.contains(Camera.Parameters.SCENE_MODE_SPORTS)) {
	    				sceneMode = Camera.Parameters.SCENE_MODE_SPORTS;
	    			}
	    			// Action is checked after sports, so it wins when the camera supports both.
	    			if (scenes.contains(Camera.Parameters.SCENE_MODE_ACTION)) {
	    				sceneMode = Camera.Parameters.SCENE_MODE_ACTION;
	    			}
	    			if (sceneMode != null && !sceneMode.equals(mParameters.getSceneMode())) {
	    				Log.i("FroyoCamera", "Setting scene mode");
	    				mParameters.setSceneMode(sceneMode);
	    				commitParameterChange(1);
	    				return;
	    			}
	    		}
    		}
    		
    		// Flash mode
    		if (mSetParameters < 2) {
    			if (!Camera.Parameters.FLASH_MODE_OFF.equals(mParameters.getFlashMode())) {
    				List<String> flashes = mParameters.getSupportedFlashModes();
        			if (flashes != null && flashes.contains(Camera.Parameters.FLASH_MODE_OFF)) {    				
	    				Log.i("FroyoCamera", "Setting flash mode");
	    				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	    				commitParameterChange(2);
	    				return;
	    			}
    			}
    		}
    		
    		// Focus mode
    		if (mSetParameters < 3) {
	    		List<String> focusModes = mParameters.getSupportedFocusModes();
	    		
	    		// Macro is checked after auto and wins when both are supported; without either,
	    		// mCanFocus stays false and doFocusIntensive does nothing.
	    		mCanFocus = false;
	    		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
	    			mCanFocus = true;
	    			mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
	    		}	    		
	    		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
	    			mCanFocus = true;
	    			mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
	    		}
	    		
	    		if (mCanFocus) {
	    			if (!mIntensiveFocusMode.equals(mParameters.getFocusMode())) {	    		    			
	    			
	    				Log.i("FroyoCamera", "Setting focus mode");
	    				mParameters.setFocusMode(mIntensiveFocusMode);
	    				commitParameterChange(3);
	    				return;
	    			}
	    		}
    		}
    		
    		// Focus center of frame
    		if (mSetParameters < 4) {
    			if (Build.VERSION.SDK_INT >= 14) { // API level 14 and above
        			int maxFocusAreas = mParameters.getMaxNumFocusAreas();
        			int maxMeteringAreas = mParameters.getMaxNumMeteringAreas();
        			
        			if ((maxFocusAreas > 0) || (maxMeteringAreas > 0)) {
        				ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
        				// Area coordinates run from -1000 to 1000 on each axis, so this box covers
        				// the central tenth of the frame in each direction, with weight 500 on the
        				// 1 to 1000 scale.
        				areas.add(new Camera.Area(new Rect(-100,-100,100,100), 500));
        				if (maxFocusAreas > 0) {
        					Log.i("FroyoCamera", "Setting focus area");
            				mParameters.setFocusAreas(areas);
        				}
        				if (maxMeteringAreas > 0) {
        					Log.i("FroyoCamera", "Setting metering area");
        					mParameters.setMeteringAreas(areas);
        				}
        				
        				commitParameterChange(4);
        				return;
        			}
    			}
    		}
    		
    		// Reaching here means no change was needed; stage 5 stops the delayed loop and lets
    		// doAutoFocus proceed.
    		mSetParameters = 5;
    	}
    }
    
    
    private void delayParameterSetting() {
    	// using mParameterSetId we can invalidate any delayed tasks when the camera closes
    	final int handlerId = ++mParameterSetId;
    	
    	final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
        	
        	private int myChangeId = handlerId;
        	
            public void run() {
            	// A close or a new loop since this task was posted changes mParameterSetId, and
            	// this stale task then does nothing.
            	if (myChangeId == mParameterSetId) {
            		setCameraParameters();
            		if (mSetParameters < 5) {
            			delayParameterSetting();
            		}
            	}
            }
        }, 250); // 250 ms delay
    }
    
    @SuppressLint("NewApi")
	private void doAutoFocus() {
    	try {
			if (mCamera != null) {
				
				// wait for parameters to be set before focussing
				if (mSetParameters < 5) {
					Log.i("FroyoCamera","Waiting for parameters to be set before focusing");
					delayAutoFocus(500);
				} else {
					Log.i("FroyoCamera","!! CALLING AUTO-FOCUS !!");
					// Any running focus is cancelled first; the id bump after the call drops focus
					// tasks queued earlier, leaving only the 5000 ms follow-up when intensive.
					mCamera.cancelAutoFocus();
					mCamera.autoFocus(this);
					mIsFocussing = true;
					mFocusChangeId++;
					if (mIntensiveFocus) {
						delayAutoFocus(5000);
					}
				}
			}
		} catch (Exception ex) {
			Log.e("FroyoCamera","Exception in doAutoFocus(): " + ex.getMessage());
			Log.e("FroyoCamera","Trying again in 3 seconds");
			// Any exception, such as a failure from the camera calls, is logged and the attempt
			// retried after 3000 ms.
			delayAutoFocus(3000);
		}
    }
    
    private void delayAutoFocus(long delayMillis) {
    	// using mFocusChangeId we can invalidate any delayed tasks when the focus state changes
    	final int handlerId = ++mFocusChangeId;
    	
    	final Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
        	
        	private int myChangeId = handlerId;
        	
            public void run() {
            	if (myChangeId == mFocusChangeId) {
            		doAutoFocus();
            	}
            }
        }, delayMillis);
    }

    
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			Log.i("FroyoCamera","onAutoFocus success");
		} else {
			Log.i("FroyoCamera","onAutoFocus failure");
		}
		// Clearing this lets doFocusIntensive use the short delay again.
		mIsFocussing = false;
		
		if (mIntensiveFocus) {
			// In intensive mode each completed focus queues the next one 2500 ms later.
			delayAutoFocus(2500);
		}
	}
	
    public void setTorchActive(boolean active) {
    	
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	
    @SuppressLint("NewApi")
	private void startPreview() {
    	try {	
            mParameters = mCamera.getParameters();
            
            boolean use640 = false;
            // 640x480 is used on API 14 and above when supported, and on any version when 320x240
            // is not offered; otherwise 320x240 is used.
            List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
            if (Build.VERSION.SDK_INT >= 14) { // API level 14 and above
            	if (sizes.contains(mCamera.new Size(640,480))) {
            		use640 = true;
            	}
            }
            if (!sizes.contains(mCamera.new Size(320,240))) {
            	use640 = true;
            }
            
            if (use640) {
            	mParameters.setPreviewSize(640, 480);
            	setCameraDimensions(640, 480);
            	// Each buffer holds 12 bits per pixel: 640*480*12/8 = 460800 bytes, and
            	// 320*240*12/8 = 115200 bytes for the smaller size.
            	mBuffer = new byte[BUFFER_NUM][640*480*12/8];
            } else {
            	mParameters.setPreviewSize(320, 240);
            	setCameraDimensions(320, 240);
            	mBuffer = new byte[BUFFER_NUM][320*240*12/8];
            }
            
            if (Build.VERSION.SDK_INT >= 9) {
            	List<int[]> ranges = mParameters.getSupportedPreviewFpsRange();
            	// The last entry of the supported range list is used; an empty list would throw
            	// here and end in the catch below.
            	int lastEntry = ranges.size()-1;
            	int min = ranges.get(lastEntry)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            	int max = ranges.get(lastEntry)[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            	mParameters.setPreviewFpsRange(min, max);
            	
            	if (Build.VERSION.SDK_INT >= 14) { // API level 14 and above
            		if (Build.MODEL.equals("Nexus 4")) {
            			mParameters.setRecordingHint(true);
            		}
            	}
            }
            
            if (Build.VERSION.SDK_INT >= 14) { // API level 14 and above
            	if (Build.MODEL.compareTo("Nexus 4") == 0) {
            		mParameters.setRecordingHint(true);
            	}
            }
            
            List<String> scenes = mParameters.getSupportedSceneModes();
    		if (mCanUseSceneModes && scenes != null) {
    			String sceneMode = null;
    			if (scenes.contains(Camera.Parameters.SCENE_MODE_SPORTS)) {
    				sceneMode = Camera.Parameters.SCENE_MODE_SPORTS;
    			}
    			if (scenes.contains(Camera.Parameters.SCENE_MODE_ACTION)) {
    				sceneMode = Camera.Parameters.SCENE_MODE_ACTION;
    			}
    			if (sceneMode != null && !sceneMode.equals(mParameters.getSceneMode())) {
    				mParameters.setSceneMode(sceneMode);
    			}
    		}
    		
    		mFlashOffSupported = false;
			List<String> flashes = mParameters.getSupportedFlashModes();
			if (flashes != null && flashes.contains(Camera.Parameters.FLASH_MODE_OFF)) {    				
				mFlashOffSupported = true;
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
    		
    		mCanFocus = false;
    		List<String> focusModes = mParameters.getSupportedFocusModes();
    		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
    			mCanFocus = true;
    			mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    		}	    		
    		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
    			mCanFocus = true;
    			mIntensiveFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
    		}
    		if (mCanFocus) {
    			mParameters.setFocusMode(mIntensiveFocusMode);
    		}
            
            // All settings go in one commit here, while the staged loop after the first frame
            // applies them one at a time.
            mCamera.setParameters(mParameters);
            
            // Check that the scene mode stuck, it doesn't always
            if (mCanUseSceneModes) {
            	// Fresh parameters show what the camera accepted; if flash off or the chosen focus
            	// mode was not kept, scene modes are turned off for good.
            	mParameters = mCamera.getParameters();
            	if (mFlashOffSupported) {
            		if (!Camera.Parameters.FLASH_MODE_OFF.equals(mParameters.getFlashMode())) {
            			Log.w("FroyoCamera", "FLASH_MODE_OFF didn't stick, reopening camera without scene mode");
            			mCanUseSceneModes = false;
            		}
            	}
            	if (mCanFocus) {
            		if (!mIntensiveFocusMode.equals(mParameters.getFocusMode())) {
            			Log.w("FroyoCamera", "Focus mode " + mIntensiveFocusMode + " didn't stick, reopening camera without scene mode");
            			mCanUseSceneModes = false;
            		}
            	}
            	if (mCanUseSceneModes == false) {
            		// re-open camera without scene mode to see if that fixes it
                	final Handler h = new Handler(Looper.getMainLooper());
                	// Posting runs reopen after this method returns, and it calls startPreview
                	// again now that mCanUseSceneModes is false, so no scene mode is set.
                	h.post(new Runnable() {
						@Override
						public void run() {
							reopen();
						}
					});
                	return;
            	}
            }
            
            // The buffers must be queued before setPreviewCallbackWithBuffer, since frames are
            // delivered only into queued buffers.
            for(int i=0; i<mBuffer.length; i++) {
            	mCamera.addCallbackBuffer(mBuffer[i]);
            }
           
            mCamera.setPreviewCallbackWithBuffer(this);
            mIsFocussing = false;
            mHadFirstPreviewFrame = false;
            // Stage 0 makes the staged loop that starts on the first frame run again from the
            // scene mode check.
            mSetParameters = 0;
            mCamera.startPreview();
            	            
            // start by focussing intensively
            doFocusIntensive(true);
            
    	} catch (Exception e) {
    		// Any exception aborts the start and is logged, leaving the camera open with no
    		// preview running.
    		Log.e("FroyoCamera","Exception thrown when starting preview: " + e.getMessage());
    		e.printStackTrace();
    	}
    }
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before branching so that open() and reopen() can start the preview themselves from
		// now on.
		mSurfaceCreated = true;
		
		if (mCameraOpen) {
			try {
				mCamera.setPreviewDisplay(mCameraPreview.getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
			startPreview();
		} else {
			// camera not yet open, open it now
			Log.w("FroyoCamera", "Surface created before camera is open");
			// With the camera still closed, open() may succeed here, and then its surface branch
			// starts the preview.
			open();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag first keeps a later open() from attaching the destroyed surface; close
		// is always called, even when the camera is already closed.
		mSurfaceCreated = false;
		if (mCameraOpen) {
			Log.w("FroyoCamera", "Camera still open when surface destroyed called - closing now");
		}
		close();
	}
}
