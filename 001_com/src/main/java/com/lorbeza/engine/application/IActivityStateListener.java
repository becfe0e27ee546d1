package com.lorbeza.engine.application;

/** The GameActivity's lifecycle, as heard by the managers registered with it. */
public interface IActivityStateListener
{
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    default void onRecreate() {}
}
