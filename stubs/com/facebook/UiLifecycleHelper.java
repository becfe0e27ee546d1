package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper (a sign-in service, not rebuilt here): it takes
 * the activity's lifecycle calls that GameActivity hands it and does nothing with them.
 */
public class UiLifecycleHelper
{
    public UiLifecycleHelper(Activity activity, Object statusCallback) {}

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onPause() {}

    public void onDestroy() {}
}
