package com.lorbeza.engine.application;

/** Hears the orientation values of an OrientationSensor and whether they are reliable. */
public interface IMotionListener
{
    void onOrientationChanged(float[] values);
    void onOrientationStateChanged(boolean isReliable);
}
