package com.lorbeza.engine.application;

import android.content.Intent;

/** Receives the result of an activity started for a registered request code. */
public interface IActivityResultCallback
{
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
