/*
 * Feeds rotation-vector readings through OrientationSensor. Each reading becomes a 3x3 matrix, is
 * remapped for the screen, is then made relative to the reference, and is reported. Changes in
 * accuracy reach the listener as a reliable flag.
 */
package com.lorbeza.engine.application;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Orientation from the rotation-vector sensor; its accuracy tells whether the values are reliable.
 */
public class RotationSensor extends OrientationSensor
{
    private final Sensor m_sensor;
    private boolean m_active;

    public static boolean isAvailable(SensorManager sensorManager)
    {
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    public RotationSensor(SensorManager sensorManager)
    {
        super(sensorManager);
        m_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void activate()
    {
        if (!m_active)
            m_active = m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void deactivate()
    {
        if (m_active)
            m_sensorManager.unregisterListener(this);
        m_active = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        if (m_listener != null)
            m_listener.onOrientationStateChanged(accuracy > SensorManager.SENSOR_STATUS_UNRELIABLE);
    }

    @Override
    protected void onRotationVectorChanged(long timestamp, float[] vr)
    {
        float[] rotation = new float[9];
        SensorManager.getRotationMatrixFromVector(rotation, vr);
        reportRotation(applyScreenOrientation(rotation));
    }
}
