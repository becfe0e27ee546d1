/*
 * Tests MotionDevice as GameActivity holds it, under Robolectric. A fake rotation-vector sensor is
 * registered and the activity is launched through StartTest.launch, then the device is read out of
 * the activity's m_motion field by reflection. Events are pushed through the shadow sensor
 * manager, and MotionEngine, which replaces the native notify methods, records every matrix, angle
 * array and reliability flag so each test can compare them. The recorders are static and shared by
 * all tests, so launch clears them before anything else.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** MotionDevice as GameActivity creates it, fed by the rotation-vector sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, MotionDeviceTest.MotionEngine.class})
public class MotionDeviceTest
{
    /** Stands for the native engine behind MotionDevice's native methods: keeps what it hears. */
    @Implements(MotionDevice.class)
    public static class MotionEngine
    {
        /**
         * One array per notifyOrientationEvent call, in arrival order: nine row-major entries in
         * matrix mode, three angles in angle mode.
         */
        static final List<float[]> values = new ArrayList<float[]>();
        /**
         * One entry per notifyOrientationStateEvent call, in arrival order.
         */
        static final List<Boolean> states = new ArrayList<Boolean>();

        @Implementation protected void notifyOrientationEvent(float[] value) { values.add(value); }
        @Implementation protected void notifyOrientationStateEvent(boolean isReliable) { states.add(isReliable); }
    }

    // A rotation vector holds sin(θ/2) times the unit axis, so (0, 0, S) with S = √0.5 = sin 45°
    // means θ = 90° about z, which is QUARTER_TURN; (0, 0, 0) means θ = 0, which is IDENTITY.
    private static final float S = (float) Math.sqrt(0.5);
    private static final float[] IDENTITY = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    /** 90 degrees about the z axis. */
    private static final float[] QUARTER_TURN = {0, -1, 0, 1, 0, 0, 0, 0, 1};

    private ShadowSensorManager sensors;
    private Sensor rotationSensor;
    private ActivityController<GameActivity> controller;
    private MotionDevice motion;

    @Before
    public void launch() throws Exception
    {
        MotionEngine.values.clear();
        MotionEngine.states.clear();
        // The sensor is added before the launch, so it is already present when GameActivity
        // creates its MotionDevice.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sm);
        rotationSensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotationSensor);
        controller = StartTest.launch(null);
        // The device is private to the activity, so reflection is the only way the test reaches
        // it.
        Field f = GameActivity.class.getDeclaredField("m_motion");
        f.setAccessible(true);
        motion = (MotionDevice) f.get(controller.get());
    }

    private void rotate(float... vector)
    {
        // Goes to every registered listener, so it reaches the engine only while orientation is
        // enabled and the activity is running.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationSensor, vector).build());
    }

    private static void assertMatrix(float[] expected, float[] actual)
    {
        // The tolerance absorbs float rounding, since S is not exact and the matrix is computed
        // from it.
        assertArrayEquals(expected, actual, 1e-5f);
    }

    @Test
    public void orientationFollowsTheActivityAndTheSwitch()
    {
        assertTrue(motion.hasOrientation());
        assertFalse(sensors.hasListener(rotationSensorListener()));
        motion.setOrientationEnabled(true);
        assertTrue(sensors.hasListener(rotationSensorListener()));
        // Stopping the activity unregisters the listener even though the switch stays on, and
        // restarting registers it again.
        controller.pause().stop();
        assertFalse(sensors.hasListener(rotationSensorListener()));
        controller.restart().resume();
        assertTrue(sensors.hasListener(rotationSensorListener()));
        motion.setOrientationEnabled(false);
        assertFalse(sensors.hasListener(rotationSensorListener()));
    }

    // The listener registered with the sensor manager is the OrientationSensor object itself, so
    // its identity is what hasListener checks.
    private SensorEventListener rotationSensorListener()
    {
        return orientationSensor();
    }

    private OrientationSensor orientationSensor()
    {
        try
        {
            Field f = MotionDevice.class.getDeclaredField("m_orientationSensor");
            f.setAccessible(true);
            return (OrientationSensor) f.get(motion);
        }
        catch (ReflectiveOperationException e)
        {
            // Turns a missing or renamed field into a test failure, so callers need not declare
            // reflective exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void noRotationSensorNoOrientation()
    {
        // The launched activity is destroyed first, then the sensor removed, so the new
        // MotionDevice is built with no rotation sensor available.
        controller.destroy();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).removeSensor(rotationSensor);
        assertFalse(new MotionDevice().hasOrientation());
    }

    @Test
    public void sensorEventsReachTheEngine()
    {
        motion.setOrientationEnabled(true);
        rotate(0, 0, 0);
        rotate(0, 0, S);
        motion.setOrientationMode(OrientationSensor.ORIENTATION_MODE_ANGLES);
        rotate(0, 0, S);
        // Three events give exactly three reports. Event 1 is the zero vector, giving IDENTITY.
        // Event 2 is the quarter turn, giving QUARTER_TURN. Event 3 is the same turn after the
        // mode switch and is reported as three angles instead of a matrix.
        assertEquals(3, MotionEngine.values.size());
        assertMatrix(IDENTITY, MotionEngine.values.get(0));
        assertMatrix(QUARTER_TURN, MotionEngine.values.get(1));
        // Azimuth of a quarter turn about z.
        assertArrayEquals(new float[] {(float) (-Math.PI / 2), 0, 0}, MotionEngine.values.get(2), 1e-5f);
    }

    @Test
    public void accuracyReachesTheEngineAsReliability()
    {
        motion.setOrientationEnabled(true);
        // Calls the listener directly because the shadow only sends value events: UNRELIABLE must
        // arrive as false and HIGH as true, in that order.
        rotationSensorListener().onAccuracyChanged(rotationSensor, SensorManager.SENSOR_STATUS_UNRELIABLE);
        rotationSensorListener().onAccuracyChanged(rotationSensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(List.of(false, true), MotionEngine.states);
    }

    @Test
    public void initialRotationAndResetChangeWhatIsReported()
    {
        motion.setOrientationEnabled(true);
        motion.setInitialRotation(QUARTER_TURN);
        rotate(0, 0, S);
        motion.resetOrientation();
        rotate(0, 0, 0);
        rotate(0, 0, S);
        // With QUARTER_TURN as the initial rotation, a quarter-turn event reports IDENTITY, so
        // reports are relative to it. After the reset the zero vector also reports IDENTITY, and
        // the quarter turn that follows reports QUARTER_TURN.
        assertMatrix(IDENTITY, MotionEngine.values.get(0));
        assertMatrix(IDENTITY, MotionEngine.values.get(1));
        // A quarter turn from where the reset left it.
        assertMatrix(QUARTER_TURN, MotionEngine.values.get(2));
    }
}
