package com.lorbeza.engine.application;

import android.hardware.SensorManager;

/**
 * A sensor that reports the device's orientation as a screen-remapped rotation, relative to a
 * reference rotation when one is set, either as a 3x3 matrix or as angles.
 */
public abstract class OrientationSensor extends MotionSensor
{
    /** Reported values: the 3x3 rotation matrix, row-major (9 floats). */
    public static final int ORIENTATION_MODE_MATRIX = 0;
    /** Reported values: azimuth, pitch and roll in radians (3 floats). */
    public static final int ORIENTATION_MODE_ANGLES = 1;

    private int m_orientationMode = ORIENTATION_MODE_MATRIX;
    /** The rotation the reported values are relative to; null reports the device's own. */
    private float[] m_reference;
    private boolean m_resetPending;

    OrientationSensor(SensorManager sensorManager)
    {
        super(sensorManager);
    }

    public void setOrientationMode(int mode)
    {
        m_orientationMode = mode;
    }

    /** Sets the 3x3 rotation that later values are relative to. */
    public void setInitialRotation(float[] rotation)
    {
        m_reference = rotation.clone();
        m_resetPending = false;
    }

    /** The next reading becomes the reference, so it reports no rotation. */
    public void resetOrientation()
    {
        m_resetPending = true;
    }

    protected void reportRotation(float[] rotation)
    {
        if (m_resetPending)
        {
            m_reference = rotation.clone();
            m_resetPending = false;
        }
        float[] values = rotation;
        if (m_reference != null)
        {
            // reference^T * rotation: the rotation from the reference to the current one.
            values = new float[9];
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    for (int k = 0; k < 3; k++)
                        values[3 * i + j] += m_reference[3 * k + i] * rotation[3 * k + j];
        }
        if (m_orientationMode == ORIENTATION_MODE_ANGLES)
            values = SensorManager.getOrientation(values, new float[3]);
        if (m_listener != null)
            m_listener.onOrientationChanged(values);
    }
}
