/*
 * Hosts a native game engine inside one full-screen Android activity: it loads the engine's JNI
 * library, builds a root layout around a SurfaceView, and forwards lifecycle, key, touch,
 * lock-screen, URL and surface events to native methods. Lifecycle events that arrive before the
 * first surface exists are recorded in a DelayedEvents object and replayed once that surface is
 * created; a null DelayedEvents is the shared signal that graphics are initialized. Surface
 * visibility is reference counted, so hides from onStop, screen-off and pulses must each be
 * matched by a delayed show. A handler-driven loop calls native update at a fixed delay, and an
 * optional debug overlay shows stats fed through private methods.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.UiLifecycleHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GameActivity extends Activity
{
  /**
   * Shared by all instances in the process, so a later activity instance does not load the library
   * again.
   */
  private static boolean s_loadedJni = false;
  private RelativeLayout m_rootLayout;
  private SurfaceView m_surfaceView;
  private LockCb m_lockCb;
  private IntentFilter m_lockCbFilter;
  /**
   * Guards the lock receiver so that one hide and one show are applied per lock cycle, keeping the
   * visibility count balanced.
   */
  private boolean m_locked;
  private MotionDevice m_motion;
  private TouchCb m_touchCb;
  /**
   * Maps request codes to result callbacks; Hashtable rejects null keys and values, so a null
   * callback cannot be stored.
   */
  private Hashtable<Integer, IActivityResultCallback> m_activityCb;
  /**
   * Show/hide balance for the surface view: it starts at 1 (visible), and the view changes only
   * when the count crosses between 0 and 1.
   */
  private int m_surfaceViewVisibilityCount;
  private List<IActivityStateListener> m_activityStateListener;
  private ProgressBar m_activityIndicator;
  private DelayedShowSurfaceCb m_delayedShowSurfaceCb;
  private volatile long m_nativePtr;
  private float m_dpiX;
  private float m_dpiY;
  private SensorManager m_sensorManager;
  private Runnable m_cappedLoop;
  private UiLifecycleHelper m_uiHelper;

  /**
   * Set by onStop after it hides the surface, so the next onStart posts the matching delayed show
   * exactly once.
   */
  private boolean m_delayedShowSurfaceOnStart;

  /**
   * Non-null until the first surface is created; isGraphicsInitialized tests for null.
   */
  private DelayedEvents m_delayedEvents;

  private Button m_debugSwitchButton;
  private Button m_debugPreviousButton;
  private Button m_debugNextButton;
  /**
   * Current debug group index, sent to both the debug view and native code; the Previous button
   * never takes it below 0.
   */
  private int m_showGroup;
  /**
   * Orientation in which the debug overlay is shown on configuration changes; the Switch button
   * flips it between portrait and landscape.
   */
  private int m_debugViewOrientation = Configuration.ORIENTATION_PORTRAIT;

  private DebugView m_debugView;

  /**
   * When external storage is requested but either external directory is unavailable, both paths
   * fall back to internal storage together, so data and cache never come from different storage
   * kinds.
   */
  public void initializeFileManager(boolean external) {
    String dataPath;
    String cachePath;
    // External directories are null when external storage is unavailable; internal ones serve then.
    if (external && getExternalFilesDir(null) != null && getExternalCacheDir() != null) {
      dataPath = getExternalFilesDir(null).getAbsolutePath();
      cachePath = getExternalCacheDir().getAbsolutePath();
    } else {
      dataPath = getFilesDir().getAbsolutePath();
      cachePath = getCacheDir().getAbsolutePath();
    }
    initializeFileManagerInternal(getAssets(), dataPath, cachePath);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Runs before super.onCreate so the native methods are linked before anything in the lifecycle
    // can call them.
    loadJniLibrary();
    Application.trace("GameActivity.onCreate()");
    super.onCreate(savedInstanceState);
    ActivityManager.setActivity(this);

    // A null window background avoids drawing a background under a surface that covers the whole
    // screen.
    getWindow().setBackgroundDrawable(null);

    // Lay out the initial controls.
    m_rootLayout = new RelativeLayout(this);
    addContentView(m_rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    
    m_surfaceView = new SurfaceView(this);
    // The surface view is added visible, so the visibility count begins at 1 to match.
    m_surfaceViewVisibilityCount = 1;
    addView(m_surfaceView);

    // Activity indicator.
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // In RelativeLayout rules, -1 is the value of RelativeLayout.TRUE, so the spinner is centered
    // in the parent.
    rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    m_activityIndicator = new ProgressBar(this);
    m_activityIndicator.setIndeterminate(true);
    m_activityIndicator.setLayoutParams(rlp);
    m_activityIndicator.setVisibility(View.GONE);
    m_rootLayout.addView(m_activityIndicator, rlp);

    // Setup our callbacks.
    m_delayedShowSurfaceCb = new DelayedShowSurfaceCb();
    m_lockCb = new LockCb();
    m_lockCbFilter = new IntentFilter();
    m_lockCbFilter.addAction(Intent.ACTION_SCREEN_OFF);
    m_lockCbFilter.addAction(Intent.ACTION_SCREEN_ON);
    m_lockCbFilter.addAction(Intent.ACTION_USER_PRESENT);
    // Receives screen off, screen on and user-present broadcasts for LockCb; onDestroy unregisters
    // it.
    registerReceiver(m_lockCb, m_lockCbFilter);
    m_motion = new MotionDevice();
    m_touchCb = new TouchCb();
    m_activityCb = new Hashtable<Integer, IActivityResultCallback>();

    // Pre-graphic initialization.
    preGraphicsInit();

    // Display metrics and surface callbacks.
    initializeEngineStuff();

    // Pass along a URI which started us.
    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
      String uri = getIntent().getDataString();
      Application.trace("GameActivity.onNewIntent(%s)", uri);

      if (uri != null && uri.length() > 0) {
        // A launch through a VIEW intent is only checked as a campaign here; notifyUrlOpened is
        // called only for later intents in onNewIntent.
        verifyCampaignLaunch(uri);
      }
    }
          
    m_uiHelper = new UiLifecycleHelper(this, null);
    m_uiHelper.onCreate(savedInstanceState);
    // The listener list is created near the end of onCreate, so listeners can only be added after
    // it and receive onStart onwards.
    m_activityStateListener = new ArrayList<IActivityStateListener>();

    // Hide navigation bars
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Immersive flags can be cleared while the window is away, so they are set again each time
    // focus returns.
    if (hasFocus) {
      // Hide navigation bars when we reactivate the app
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  public String getLaunchArguments() {
    return getIntent().getStringExtra("args");
  }

  /**
   * Reads the current GL framebuffer and must run on the thread that owns the GL context; its size
   * is the default display's width and height.
   */
  public Bitmap makeScreenshot() {
    // Perfom the glReadPixels to figure the data.
    int w = getWindowManager().getDefaultDisplay().getWidth();
    int h = getWindowManager().getDefaultDisplay().getHeight();
    int b[] = new int[w*h];
    int bt[] = new int[w*h];
    IntBuffer ib = IntBuffer.wrap(b);
    ((Buffer) ib).position(0);
    GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

    // Flip the image vertically and swap the red and blue channels.
    for(int i=0; i<h; i++) {
      for(int j=0; j<w; j++) {
        int pix = b[i*w+j];
        int pb = (pix>>16)&0xff;
        int pr = (pix<<16)&0x00ff0000;
        int pa = (pix)&0xff00ff00;
        int pixel = pa | pr | pb;
        bt[(h-i-1)*w+j] = pixel;
      }
    }
    return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
  }


  /**
   * Failures to open or write the file are printed and swallowed, so callers get no error signal;
   * the quality of 100 has no effect for lossless PNG.
   */
  public void saveScreenshotPNG(String filePath) {
      try {
          FileOutputStream fos = new FileOutputStream(filePath);

          if (fos != null) {
              Bitmap b = makeScreenshot();
              b.compress(Bitmap.CompressFormat.PNG, 100, fos);

              fos.flush();
              fos.close();
          }
      } catch (FileNotFoundException fnf) {
          fnf.printStackTrace();
      } catch (IOException ioe) {
          ioe.printStackTrace();
      }
  }


  public void setFileReadableByAll(String filePath) {

    File f = new File(filePath);

    // The second argument false grants read permission to everyone, not only the owner.
    f.setReadable(true, false);

  }

  /**
   * Must run before any updateCustomStat, updateGraph, flushCustomStat or updateDebugView call,
   * since those use m_debugView without a null check.
   */
  protected void createDebugView()
  {
    m_debugView = new DebugView(this);
    m_debugView.setVisibility(View.GONE);
    this.addView(m_debugView);

    m_showGroup = 0;

    m_debugPreviousButton = new Button(this);
    m_debugPreviousButton.setText("Previous");
    m_debugPreviousButton.setVisibility(View.INVISIBLE);
    m_debugPreviousButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if(m_showGroup>0) {
          m_debugView.setShowGroup(--m_showGroup);
          GameActivity.this.setShowGroup(m_showGroup);
          updateDebugView();
        }
      }
    });
    // Buttons are placed by pixel margins, 30 px from the top at x = 30, 210 and 390, each 150 by
    // 50 px.
    this.addView(m_debugPreviousButton, 30, 30, 150, 50);

    m_debugNextButton = new Button(this);
    m_debugNextButton.setText("Next");
    m_debugNextButton.setVisibility(View.INVISIBLE);
    m_debugNextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Next increments without any bound check in this class, and the new group goes to both
        // the overlay and native code.
        m_debugView.setShowGroup(++m_showGroup);
        GameActivity.this.setShowGroup(m_showGroup);
        updateDebugView();
      }
    });
    this.addView(m_debugNextButton, 210, 30, 150, 50);

    m_debugSwitchButton = new Button(this);
    m_debugSwitchButton.setText("Switch");
    m_debugSwitchButton.setVisibility(View.INVISIBLE);
    m_debugSwitchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
          if(Configuration.ORIENTATION_PORTRAIT == m_debugViewOrientation)
              m_debugViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
          else
              m_debugViewOrientation = Configuration.ORIENTATION_PORTRAIT;

          // Hiding after the flip makes the overlay wait until the device enters the newly chosen
          // orientation, where onConfigurationChanged shows it.
          hideDebugView();
      }
    });
    this.addView(m_debugSwitchButton, 390, 30, 150, 50);
  }

  /**
   * Does nothing if createDebugView has not run, so the overlay and its three buttons always
   * change visibility together.
   */
  protected void showDebugView()
  {
    if(m_debugView!=null)
    {
      m_debugView.setVisibility(View.VISIBLE);

      m_debugPreviousButton.setVisibility(View.VISIBLE);
      m_debugNextButton.setVisibility(View.VISIBLE);
      m_debugSwitchButton.setVisibility(View.VISIBLE);
    }
  }

  protected void hideDebugView()
  {
    if(m_debugView!=null)
    {
      // INVISIBLE, unlike the GONE set at creation, keeps the overlay in the layout;
      // toggleDebugView treats both as hidden.
      m_debugView.setVisibility(View.INVISIBLE);

      m_debugPreviousButton.setVisibility(View.INVISIBLE);
      m_debugNextButton.setVisibility(View.INVISIBLE);
      m_debugSwitchButton.setVisibility(View.INVISIBLE);
    }
  }

  protected void toggleDebugView()
  {
    if(m_debugView!=null)
    {
      if(m_debugView.getVisibility() == View.VISIBLE)
      {
        hideDebugView();
      }
      else
      {
        showDebugView();
      }
    }
  }

  /**
   * The stat and graph methods below have no Java callers here and forward straight to the debug
   * view, which must already exist.
   */
  private void updateCustomStatInt(String statName, int statValue, int color)
  {
    m_debugView.addStatInt(statName, statValue, color);
  }

  private void updateCustomStatFloat(String statName, float statValue, int color)
  {
    m_debugView.addStatFloat(statName, statValue, color);
  }

  private void updateCustomStatBoolean(String statName, boolean statValue, int color)
  {
    m_debugView.addStatBoolean(statName, statValue, color);
  }

  private void updateCustomStatString(String statName, String statValue, int color)
  {
    m_debugView.addStatString(statName, statValue, color);
  }

  private void updateGraph(float[] history, float max, int color)
  {
    m_debugView.addGraph(history, max, color);
  }

  private void flushCustomStat()
  {
    m_debugView.flushStat();
  }

  private void updateDebugView()
  {
    // Posting runs the invalidate on the view's own thread, so this can be called from a thread
    // that is not the UI thread.
    m_debugView.post(new Runnable(){
      public void run() {
        GameActivity.this.getDebugView().invalidate();
      }
    });
  }

  public UiLifecycleHelper getUiHelper() {
    return m_uiHelper;
  }
  
  /**
   * Replaces any running loop, then schedules one first update after msFrameDuration ms.
   */
  public void startLoop(final int msFrameDuration) {
    Application.trace("startLoop(%d)", msFrameDuration);
    stopLoop();
    m_cappedLoop = new Runnable()
    {
      public void run()
      {
        // The next frame is scheduled before update runs, so the delay is measured between starts;
        // if update calls stopLoop, removeCallbacks cancels this just-posted repeat.
        Application.getHandler().postDelayed(this, msFrameDuration);
        update();
      }
    };
    Application.getHandler().postDelayed(m_cappedLoop, msFrameDuration);
  }
  
  public void stopLoop() {
    if (m_cappedLoop != null) {
      Application.getHandler().removeCallbacks(m_cappedLoop);
    }
    m_cappedLoop = null;
  }
  
  /**
   * The loop is stopped at once, but finish is posted so it runs after the current call stack, for
   * example a native update, has returned.
   */
  public void postFinish() {
    stopLoop();
    Runnable finisher = new Runnable()
    {
      public void run()
      {
        finish();
      }
    };
    Application.getHandler().post(finisher);
  }
  
  @Override
  protected void onStart()
  {
    Application.trace("GameActivity.onStart()");
    for (IActivityStateListener listener : m_activityStateListener) {
      listener.onStart();
    }
    super.onStart();
    m_motion.onStart();

    // Pairs with the hide done in onStop; the 50 ms delayed show brings the visibility count back
    // up.
    if(m_delayedShowSurfaceOnStart)
    {
      setSurfaceViewVisibleDelayed();
      m_delayedShowSurfaceOnStart = false;
    }

    // Native code is told the current orientation on each start, since it may have changed while
    // stopped.
    setScreenOrientation(getResources().getConfiguration().orientation);
    
    // Before the first surface exists the start is only recorded, and it is replayed by
    // DelayedEvents.ApplyEvents.
    if (isGraphicsInitialized())
      onStartInternal();
    else
      m_delayedEvents.m_doStart = true;
  }

  @Override
  protected void onRestart()
  {
    Application.trace("GameActivity.onRestart()");
    for (IActivityStateListener listener : m_activityStateListener) {
      listener.onRestart();
    }
    super.onRestart();
    // A restart before graphics initialization is not recorded, unlike start and resume.
    if (isGraphicsInitialized()) {
      onRestartInternal();
    }
  }
  
  @Override
  protected void onResume()
  {
    Application.trace("GameActivity.onResume()");
    for (IActivityStateListener listener : m_activityStateListener) {
      listener.onResume();
    }
    super.onResume();

    if (isGraphicsInitialized()) {
      onResumeInternal();
      // The notification extra is removed after handling, so a later resume of the same intent
      // does not report it again.
      if (getIntent().getBooleanExtra("startByNotification", false)) {
        onNotificationInternal();
        getIntent().removeExtra("startByNotification");
      }
    }
    else {
      m_delayedEvents.m_doResume = true;
    }
    m_uiHelper.onResume();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    m_uiHelper.onSaveInstanceState(outState);
  }

  @Override
  protected void onPause()
  {
    Application.trace("GameActivity.onPause()");
    for (IActivityStateListener listener : m_activityStateListener) {
      listener.onPause();
    }
    super.onPause();
    if (isGraphicsInitialized())
      onPauseInternal();
    else
      m_delayedEvents.m_doResume = false;
    m_uiHelper.onPause();
  }

  @Override
  protected void onStop()
  {
    Application.trace("GameActivity.onStop()");
    for (IActivityStateListener listener : m_activityStateListener) {
      listener.onStop();
    }

    // The flag makes the hide happen once per stop, so repeated stops cannot push the visibility
    // count below the single show done in onStart.
    if(!m_delayedShowSurfaceOnStart)
    {
      setSurfaceViewVisibility(false);
      m_delayedShowSurfaceOnStart = true;
    }

    m_motion.onStop();

    if (isGraphicsInitialized())
      onStopInternal();
    else
      m_delayedEvents.m_doStart = false;
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    Application.trace("GameActivity.onDestroy()");
    for (IActivityStateListener listener : m_activityStateListener) {
      listener.onDestroy();
    }
    unregisterReceiver(m_lockCb);
    stopLoop();
    // The loop is stopped before native shutdown so no update is posted after the engine has shut
    // down.
    shutdown();
    super.onDestroy();
    m_uiHelper.onDestroy();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    Application.trace("GameActivity.onConfigurationChanged()");
    setScreenOrientation(newConfig.orientation);
    super.onConfigurationChanged(newConfig);

    // The debug overlay is visible only while the device is in m_debugViewOrientation; without a
    // created overlay both calls do nothing.
    if(newConfig.orientation == m_debugViewOrientation)
      showDebugView();
    else
      hideDebugView();

  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = true;

    Application.trace("GameActivity.onKeyDown(%d, repeat=%d, long=%b)", keyCode, event.getRepeatCount(), event.isLongPress());

    if (isKeyHandled(keyCode)) {
      // A long press on the menu key toggles the debug view.
      if(keyCode==KeyEvent.KEYCODE_MENU && m_debugView!=null && event.isLongPress()&& 1 == event.getRepeatCount())
      {
        toggleDebugView();
      }
      else {
        notifyKeyEvent(keyCode, true, event.getRepeatCount());
      }
    } else {
      // Unlisted keys, such as the volume keys, return false so the system still handles them.
      handled = false;
    }

    return handled;
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean handled = true;

    Application.trace("GameActivity.onKeyUp(%d)", keyCode);

    if (isKeyHandled(keyCode)) {
      notifyKeyEvent(keyCode, false, 0);
    } else {
      handled = false;
    }

    return handled;
  }
  
  /**
   * Left empty so the default behavior of finishing the activity on back does not run.
   */
  @Override
  public void onBackPressed() {
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    String uri = intent.getDataString();
    Application.trace("GameActivity.onNewIntent(%s)", uri);
    
    // Null or empty data strings are skipped, so native code sees only real URIs.
    if (uri != null && uri.length() > 0) {
      verifyCampaignLaunch(uri);
      notifyUrlOpened(uri);
    }
    
    if (intent.getBooleanExtra("startByNotification", false)) {
      onNotificationInternal();
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Application.trace("GameActivity.onActivityResult(%d, %d)", requestCode, resultCode);

    // Request codes with no registered callback are ignored.
    IActivityResultCallback cb = m_activityCb.get(requestCode);
    if (cb != null) {
      cb.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  /**
   * Whitelist of keys forwarded to native code, including BACK and MENU; any key not listed yields
   * false.
   */
  private static boolean isKeyHandled(int keyCode)
  {
    boolean handled = true;

    switch (keyCode)
    {
    case KeyEvent.KEYCODE_APOSTROPHE:
    case KeyEvent.KEYCODE_AT:
    case KeyEvent.KEYCODE_BACKSLASH:
    case KeyEvent.KEYCODE_CAPS_LOCK:
    case KeyEvent.KEYCODE_COMMA:
    case KeyEvent.KEYCODE_CTRL_LEFT:
    case KeyEvent.KEYCODE_DPAD_DOWN:
    case KeyEvent.KEYCODE_DPAD_LEFT:
    case KeyEvent.KEYCODE_DPAD_RIGHT:
    case KeyEvent.KEYCODE_DPAD_UP:
    case KeyEvent.KEYCODE_SHIFT_LEFT:
    case KeyEvent.KEYCODE_EQUALS:
    case KeyEvent.KEYCODE_FORWARD_DEL:
    case KeyEvent.KEYCODE_LEFT_BRACKET:
    case KeyEvent.KEYCODE_MINUS:
    case KeyEvent.KEYCODE_NUM:
    case KeyEvent.KEYCODE_PERIOD:
    case KeyEvent.KEYCODE_RIGHT_BRACKET:
    case KeyEvent.KEYCODE_SEARCH:
    case KeyEvent.KEYCODE_SEMICOLON:
    case KeyEvent.KEYCODE_SLASH:
    case KeyEvent.KEYCODE_SPACE:
    case KeyEvent.KEYCODE_TAB:
    case KeyEvent.KEYCODE_0:
    case KeyEvent.KEYCODE_1:
    case KeyEvent.KEYCODE_2:
    case KeyEvent.KEYCODE_3:
    case KeyEvent.KEYCODE_4:
    case KeyEvent.KEYCODE_5:
    case KeyEvent.KEYCODE_6:
    case KeyEvent.KEYCODE_7:
    case KeyEvent.KEYCODE_8:
    case KeyEvent.KEYCODE_9:
    case KeyEvent.KEYCODE_NUMPAD_0:
    case KeyEvent.KEYCODE_NUMPAD_1:
    case KeyEvent.KEYCODE_NUMPAD_2:
    case KeyEvent.KEYCODE_NUMPAD_3:
    case KeyEvent.KEYCODE_NUMPAD_4:
    case KeyEvent.KEYCODE_NUMPAD_5:
    case KeyEvent.KEYCODE_NUMPAD_6:
    case KeyEvent.KEYCODE_NUMPAD_7:
    case KeyEvent.KEYCODE_NUMPAD_8:
    case KeyEvent.KEYCODE_NUMPAD_9:
    case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
    case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
    case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
    case KeyEvent.KEYCODE_NUMPAD_ADD:
    case KeyEvent.KEYCODE_NUMPAD_DOT:
    case KeyEvent.KEYCODE_ENTER:
    case KeyEvent.KEYCODE_PAGE_DOWN:
    case KeyEvent.KEYCODE_PAGE_UP:
    case KeyEvent.KEYCODE_F1:
    case KeyEvent.KEYCODE_F2:
    case KeyEvent.KEYCODE_F3:
    case KeyEvent.KEYCODE_F4:
    case KeyEvent.KEYCODE_F5:
    case KeyEvent.KEYCODE_F6:
    case KeyEvent.KEYCODE_F7:
    case KeyEvent.KEYCODE_F8:
    case KeyEvent.KEYCODE_F9:
    case KeyEvent.KEYCODE_F10:
    case KeyEvent.KEYCODE_F11:
    case KeyEvent.KEYCODE_F12:
    case KeyEvent.KEYCODE_A:
    case KeyEvent.KEYCODE_B:
    case KeyEvent.KEYCODE_C:
    case KeyEvent.KEYCODE_D:
    case KeyEvent.KEYCODE_E:
    case KeyEvent.KEYCODE_F:
    case KeyEvent.KEYCODE_G:
    case KeyEvent.KEYCODE_H:
    case KeyEvent.KEYCODE_I:
    case KeyEvent.KEYCODE_J:
    case KeyEvent.KEYCODE_K:
    case KeyEvent.KEYCODE_L:
    case KeyEvent.KEYCODE_M:
    case KeyEvent.KEYCODE_N:
    case KeyEvent.KEYCODE_O:
    case KeyEvent.KEYCODE_P:
    case KeyEvent.KEYCODE_Q:
    case KeyEvent.KEYCODE_R:
    case KeyEvent.KEYCODE_S:
    case KeyEvent.KEYCODE_T:
    case KeyEvent.KEYCODE_U:
    case KeyEvent.KEYCODE_V:
    case KeyEvent.KEYCODE_W:
    case KeyEvent.KEYCODE_X:
    case KeyEvent.KEYCODE_Y:
    case KeyEvent.KEYCODE_Z:
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_DEL:
      handled = true;
      break;
    case KeyEvent.KEYCODE_MENU:
      handled = true;
      break;

    default:
      handled = false;
      break;
    }

    return handled;
  }

  private void loadJniLibrary()
  {
    // Loaded once per process; the library name comes from the activity's metadata key
    // com.lorbeza.gameengine.soname.
    if (!s_loadedJni) {
      // If the activity lookup fails, ai stays null, nothing is loaded and the flag stays false,
      // so the next onCreate tries again.
      ActivityInfo ai = null;
      try {
        PackageManager pm = getPackageManager();
        ComponentName cn = getIntent().getComponent();
        ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
      }
      catch (PackageManager.NameNotFoundException e) {
      }

      if (ai != null) {
        String soName = ai.metaData.getString("com.lorbeza.gameengine.soname");
        Log.d("LorbezaSDK/JNI", String.format("Loading JNI library \"%s\".", soName));
        System.loadLibrary(soName);
        s_loadedJni = true;
      }
    }
  }
  
  // Lifecycle events received before the surface exists, replayed once it is created.
  private class DelayedEvents
  {
    public boolean m_doResume;
    public boolean m_doStart;

    /**
     * Replays the start before the resume, matching the order the lifecycle would have delivered
     * them.
     */
    public void ApplyEvents()
    {
      if (m_doStart)
        onStartInternal();
      if (m_doResume)
      {
        onResumeInternal();
        if (getIntent().getBooleanExtra("startByNotification", false)) {
          onNotificationInternal();
          getIntent().removeExtra("startByNotification");
        }
      }
    }
  };

  private void initializeEngineStuff() {
    // Volume keys then adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Physical pixels per inch on each axis, read once at creation.
    m_dpiX = metrics.xdpi;
    m_dpiY = metrics.ydpi;

    // Wait for the surface to be created before allowing the run loop to run.
    m_delayedEvents = new DelayedEvents();
    m_surfaceView.getHolder().addCallback(new SurfaceCb()
    {

      @Override
      public void surfaceCreated(SurfaceHolder holder)
      {
        Application.trace("GameActivity.SurfaceCb.surfaceCreated first time override");
        // The first surface is passed with cleanRestart false, while later surface events use
        // true.
        setRenderingSurface(holder.getSurface(), false);
        postGraphicsInit();

        m_delayedEvents.ApplyEvents();
        // Setting this to null is what makes isGraphicsInitialized return true from now on.
        m_delayedEvents = null;

        // Replace this one-time callback with the regular surface callback.
        m_surfaceView.getHolder().removeCallback(this);
        m_surfaceView.getHolder().addCallback(new SurfaceCb());
      }
    });
    m_surfaceView.setOnTouchListener(m_touchCb);
  }
  
  private boolean isGraphicsInitialized() {
      return m_delayedEvents == null;
  }
  
  /**
   * Margins give the position relative to the top-left corner; when centered, the CENTER_IN_PARENT
   * rule is added while the margins are still set.
   */
  private static RelativeLayout.LayoutParams makeLayoutParams(int x, int y, int width, int height, boolean centered) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
    params.leftMargin = x;
    params.topMargin = y;
    if (centered) {
      params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    }
    return params;
  }
  
  private void setSurfaceViewVisibleDelayed() {
    // Delay until the surface is ACTUALLY being displayed.
    Application.trace("Posting delated surface show in 50ms.");
    // Posting the same Runnable instance again adds another pending show, and each one increments
    // the visibility count when it runs.
    Application.getHandler().postDelayed(m_delayedShowSurfaceCb, 50);  
  }
  
  public boolean setSurfaceViewVisibility(boolean visible) {
    if (visible) {
      // Example: from count 0 a show makes 1 and the view becomes visible; from -1 a show makes 0,
      // the view stays hidden and false is returned.
      Application.trace("Attempting to show surface view, show count = %d", ++m_surfaceViewVisibilityCount);
      if (m_surfaceViewVisibilityCount == 1) {
        m_surfaceView.setVisibility(View.VISIBLE);
      }
    }
    else {
      Application.trace("Attempting to hide surface view, show count = %d", --m_surfaceViewVisibilityCount);
      if (m_surfaceViewVisibilityCount == 0) {
        m_surfaceView.setVisibility(View.INVISIBLE);
      }
    }
    // Returns whether the count is still positive, meaning the surface is meant to be visible.
    return m_surfaceViewVisibilityCount > 0;
  }
  
  /**
   * A hide now and a show 50 ms later leave the count unchanged, but cycle the view's visibility
   * and surface.
   */
  public void pulseSurfaceViewVisibility() {
    Application.trace("Attempting to nudge surface view into working properly.");
    setSurfaceViewVisibility(false);
    setSurfaceViewVisibleDelayed();
  }
  
  /**
   * Keeps the debug overlay above views added later, except when the added view is the overlay
   * itself.
   */
  private void bringDebugViewToFront(View addedView)
  {
    if (m_debugView != null && m_debugView != addedView)
    {
      m_debugView.bringToFront();
    }
  }

  public DebugView getDebugView()
  {
    return m_debugView;
  }

  public void addView(View view) {
    m_rootLayout.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    bringDebugViewToFront(view);
  }
  
  public void addView(View view, int x, int y, int width, int height) {
    m_rootLayout.addView(view, makeLayoutParams(x, y, width, height, false));
    bringDebugViewToFront(view);
  }
  
  public void addCenteredView(View view, int width, int height) {
    m_rootLayout.addView(view, makeLayoutParams(0, 0, width, height, true));
    bringDebugViewToFront(view);
  }
  
  /**
   * Replaces the view's layout params, so the view must already be inside m_rootLayout.
   */
  public void moveView(View view, int x, int y, int width, int height) {
    view.setLayoutParams(makeLayoutParams(x, y, width, height, false));
  }
  
  public void removeView(View view) {
    m_rootLayout.removeView(view);
  }
  
  /**
   * Touches on the given view are then sent to native code just like surface touches.
   */
  public void enableTouchRelay(View view) {
    view.setOnTouchListener(m_touchCb);
  }
  
  /**
   * A later registration for the same request code replaces the earlier callback.
   */
  public void addActivityResultCallback(int requestCode, IActivityResultCallback cb) {
    m_activityCb.put(requestCode, cb);
  }
  
  public void removeActivityResultCallback(int requestCode) {
    m_activityCb.remove(requestCode);
  }
  
  /**
   * Serves as the public interface to show/hide a waiting indicator.
   * @param enabled True enables the activity indicator, false disables it.
   */
  public void setActivityIndicatorEnabled(boolean enabled) {
    if (enabled) {
      // Brought to front each time it is enabled so it shows above views added since creation.
      m_activityIndicator.bringToFront();
      m_activityIndicator.setVisibility(ProgressBar.VISIBLE);
    } else {
      m_activityIndicator.setVisibility(ProgressBar.GONE);
    }
  }
  
  public boolean isActivityIndicatorEnabled() {
    return m_activityIndicator.getVisibility() == ProgressBar.VISIBLE;
  }
  
  public boolean canOpenUrl(final String url) {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // True when at least one installed activity can handle a VIEW intent for this URL.
    return getPackageManager().queryIntentActivities(browserIntent, 0).size() > 0;
  }
  
  /**
   * Starts the activity only when one can handle the URL, and returns whether it did.
   */
  public boolean openUrl(final String url) {
    boolean hasReceiver = canOpenUrl(url);
    
    if (hasReceiver) {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(browserIntent);
    }
    
    return hasReceiver;
  }
  
  public void addActivityStateListener(IActivityStateListener listener) {
    m_activityStateListener.add(listener);
  }
  
  private class LockCb extends BroadcastReceiver
  {
    private boolean isLockScreenEnabled() {
      KeyguardManager kgm = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
      // True while the keyguard restricts input, meaning the lock screen is still shown.
      boolean lockScreenEnabled = kgm.inKeyguardRestrictedInputMode();
      Application.trace("Lock screen is %s.", lockScreenEnabled ? "enabled" : "disabled");
      return lockScreenEnabled;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Application.trace("GameActivity.LockCb.onReceive(\"%s\") : %s", intent.getAction(), m_locked ? "locked" : "unlocked");
      
      final String action = intent.getAction();

      if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        if (!m_locked) {
          m_locked = true;
          setScreenLocked(true);
          setSurfaceViewVisibility(false);          
        }
      }
      else if ((Intent.ACTION_SCREEN_ON.equals(action) && !isLockScreenEnabled()) || Intent.ACTION_USER_PRESENT.equals(action)) {
        if (m_locked) {
          m_locked = false;
          setScreenLocked(false);
          setSurfaceViewVisibleDelayed();
        }
      }
    }
  }
  
  private class TouchCb implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {             
      int eventType = event.getActionMasked();
      // A secondary pointer going down or up is reported as a plain DOWN or UP carrying only the
      // pointer that changed, at its action index.
      if (eventType == MotionEvent.ACTION_POINTER_DOWN || eventType == MotionEvent.ACTION_POINTER_UP) {
        int actionIndex = event.getActionIndex();
        
        int[] pointerIds = new int[1];
        pointerIds[0] = event.getPointerId(actionIndex);
        
        float[] pointerXYs = new float[2];
        pointerXYs[0] = event.getX(actionIndex);
        pointerXYs[1] = event.getY(actionIndex);
        
        if (eventType == MotionEvent.ACTION_POINTER_DOWN) {
          eventType = MotionEvent.ACTION_DOWN;
        }
        if (eventType == MotionEvent.ACTION_POINTER_UP) {
          eventType = MotionEvent.ACTION_UP;
        }
        notifyTouchEvent(eventType, 1, pointerIds, pointerXYs);
      } else {
        // All other events carry every pointer, with coordinates interleaved: two pointers give
        // ids [a, b] and XYs [x0, y0, x1, y1].
        int pointerCount = event.getPointerCount();
        int[] pointerIds = new int[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
          pointerIds[i] = event.getPointerId(i);
        }

        float[] pointerXYs = new float[2 * pointerCount];
        for (int i = 0; i < pointerCount; i++) {
          pointerXYs[2 * i] = event.getX(i);
          pointerXYs[2 * i + 1] = event.getY(i);
        }
        
        notifyTouchEvent(eventType, pointerCount, pointerIds, pointerXYs);
      }
      // Every touch is consumed, so the views underneath get no touch events.
      return true;
    }
  }
    
  private class SurfaceCb implements SurfaceHolder.Callback {
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Application.trace("GameActivity.SurfaceCb.surfaceChanged(%dx%d fmt=%d)", width, height, format);
      // Each size or format change passes the surface to native code again with cleanRestart true.
      setRenderingSurface(holder.getSurface(), true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      Application.trace("GameActivity.SurfaceCb.surfaceCreated");
      setRenderingSurface(holder.getSurface(), true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      Application.trace("GameActivity.SurfaceCb.surfaceDestroyed");
      // A null surface tells native code that the current surface is gone.
      setRenderingSurface(null, true);
    }
  }
  
  private class DelayedShowSurfaceCb implements Runnable {
    public void run() {
      Application.trace("Delayed surface re-creation happening now.");
      // The watchdog is activated only when the count shows the surface is meant to be visible
      // after this show.
      if (setSurfaceViewVisibility(true)) {
        activateSurfaceWatchdog();        
      }
    }
  }

  /**
   * Implemented in the library loaded by loadJniLibrary; calling any of these before that load
   * fails with UnsatisfiedLinkError.
   */
  public native void shutdown();
  public native void setRenderingSurface(Surface surface, boolean cleanRestart);
  public native void preGraphicsInit();
  public native void postGraphicsInit();
  public native void update();
  public native void notifyKeyEvent(int keyCode, boolean down, int repeatCount);
  public native void notifyAcceleratorEvent(float x, float y, float z);
  public native void onStartInternal();
  public native void onStopInternal();
  public native void onRestartInternal();
  public native void onResumeInternal();
  public native void onPauseInternal();
  public native void onNotificationInternal();
  public native void setScreenLocked(boolean locked);
  public native void setScreenOrientation(int orientation);
  public native void setShowGroup(int group);
  public native void notifyTouchEvent(int eventType, int pointerCount, int[] pointerIds, float[] pointerXYs);
  private native void initializeFileManagerInternal(AssetManager amgr, String dataPath, String cachePath);
  public native void verifyCampaignLaunch(String uri);
  public native void notifyUrlOpened(String uri);
  public native void activateSurfaceWatchdog();

}
