package com.lorbeza.engine.application;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

/**
 * Routes sensor events by type to overridable hooks that do nothing by default. Subclasses
 * override only the hooks they need.
 */
public abstract class MotionSensor implements SensorEventListener
{
    protected SensorManager m_sensorManager;
    protected IMotionListener m_listener;

    protected static final float EPSILON = 0.000000001f;

    MotionSensor(SensorManager sensorManager)
    {
        m_sensorManager = sensorManager;
    }

    public void setListener(IMotionListener listener)
    {
        m_listener = listener;
    }

    public abstract void activate();

    public abstract void deactivate();

    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    /**
     * Called when sensor values have changed.
     * See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     * See also {@link SensorEvent SensorEvent}.
     * <p/>
     * <p> NOTE: The application doesn't own the
     * {@link SensorEvent event}
     * object passed as a parameter and therefore cannot hold on to it.
     * The object may be part of an internal pool and may be reused by
     * the framework.
     *
     * @param event the {@link SensorEvent SensorEvent}.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Sensor types other than these five are ignored.
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
            {
                // event.values belongs to the pooled event object, so hooks must copy it before
                // keeping it.
                onAccelerationChanged(event.timestamp, event.values);
                break;
            }
            case Sensor.TYPE_MAGNETIC_FIELD:
            {
                onMagneticChanged(event.timestamp, event.values);
                break;
            }
            case Sensor.TYPE_GYROSCOPE:
            {
                onGyroscopeChanged(event.timestamp, event.values);
                break;
            }
            case Sensor.TYPE_GRAVITY:
            {
                onGravityChanged(event.timestamp, event.values);
                break;
            }
            case Sensor.TYPE_ROTATION_VECTOR:
            {
                onRotationVectorChanged(event.timestamp,event.values);
                break;
            }
        }
    }

    // virtual
    protected void onAccelerationChanged(long timestamp, float[] va)
    {
    }

    protected void onMagneticChanged(long timestamp, float[] vm)
    {
    }

    protected void onGravityChanged(long timestamp, float[] vg)
    {
    }

    protected void onGyroscopeChanged(long timestamp, float[] vr)
    {
    }

    protected void onRotationVectorChanged(long timestamp,float [] vr)
    {
    }

    /**
     * Remaps a 3×3 rotation matrix from device axes to the current screen rotation. The output has
     * 9 elements, so the input must have 9 as well. At ROTATION_0 the input array itself is
     * returned, not a copy.
     */
    protected float[] applyScreenOrientation(float[] vi)
    {
        int screenOrientation = ActivityManager.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int swapX, swapY;
        switch (screenOrientation)
        {
            case Surface.ROTATION_90:
            {
                // At 90°, device Y becomes screen X and device -X becomes screen Y.
                swapX = SensorManager.AXIS_Y;
                swapY = SensorManager.AXIS_MINUS_X;
                break;
            }
            case Surface.ROTATION_180:
            {
                swapX = SensorManager.AXIS_MINUS_X;
                swapY = SensorManager.AXIS_MINUS_Y;
                break;
            }
            case Surface.ROTATION_270:
            {
                swapX = SensorManager.AXIS_MINUS_Y;
                swapY = SensorManager.AXIS_X;
                break;
            }
            default:
            {
                return vi;
            }

        }
        // A new array is allocated on each call for the rotated cases.
        float[] vo = new float[9];
        SensorManager.remapCoordinateSystem(vi, swapX, swapY, vo);
        return vo;
    }
}
