/*
 * Links the device rotation sensor to native code. The constructor creates a RotationSensor when
 * the SensorManager offers one and registers itself as its listener. Each orientation or
 * reliability callback goes straight to a native method. The sensor is active only while both
 * flags are true: the running flag, set by onStart and cleared by onStop, and the enabled flag.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.hardware.SensorManager;

public class MotionDevice implements IMotionListener
{
    private boolean                      m_isRunning = false;
    
    /**
     * The orientation sensors 
     */
    private OrientationSensor m_orientationSensor = null;
    /**
     * Defaults to false, so onStart does not activate the sensor until setOrientationEnabled(true)
     * has been called.
     */
    private boolean m_orientationEnabled;

    public void onStart()
    {
        m_isRunning = true;
        if (m_orientationSensor != null && m_orientationEnabled)
            m_orientationSensor.activate();
    }
    
    public void onStop()
    {
        m_isRunning = false;
        // Deactivates whatever the enabled flag says, leaving reactivation to the next onStart.
        if (m_orientationSensor != null)
            m_orientationSensor.deactivate();
    }
    
    public MotionDevice()
    {
        SensorManager sensorManager = (SensorManager) ActivityManager.getActivity().getSystemService(Context.SENSOR_SERVICE);

        // detect ORIENTATION/ROTATION sensor
        if (RotationSensor.isAvailable(sensorManager))
            m_orientationSensor = new RotationSensor(sensorManager);
        if (m_orientationSensor != null)
            m_orientationSensor.setListener(this);
    }
    
    public final boolean hasOrientation()
    {
        // False when no rotation sensor was found; the sensor methods then only update flags or do
        // nothing.
        return m_orientationSensor != null;
    }

    
    /* Enables or disables the motion sensors
     * @param enable True to enable the sensors, false to disable
     */
    public void setOrientationEnabled(boolean enable)
    {
        m_orientationEnabled = enable;
        // While stopped, only the flag is recorded; the next onStart applies it.
        if (!m_isRunning)
            return;
        
        if (m_orientationSensor != null)
        {
            if (m_orientationEnabled)
                m_orientationSensor.activate();
            else
                m_orientationSensor.deactivate();
        }
    }
    
    /**
     * Set the orientation mode
     */
    public void setOrientationMode(int eMode)
    {
        if (m_orientationSensor != null)
            m_orientationSensor.setOrientationMode(eMode);
    }
    
    public native void notifyOrientationEvent(float [] value);
    public native void notifyOrientationStateEvent(boolean isReliable);

    public void setInitialRotation(float[] rotation)
    {
        if (m_orientationSensor != null)
            m_orientationSensor.setInitialRotation(rotation);
    }

    public void resetOrientation()
    {
        if (m_orientationSensor != null)
            m_orientationSensor.resetOrientation();
    }

    @Override
    public void onOrientationChanged(float[] values)
    {
        notifyOrientationEvent(values);
    }

    @Override
    public void onOrientationStateChanged(boolean isReliable)
    {
        notifyOrientationStateEvent(isReliable);
    }

}
