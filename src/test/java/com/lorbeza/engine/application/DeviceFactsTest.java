/*
 * Checks what HardwareProfiler reports after the test seeds Robolectric's shadows with a device
 * id, a memory size, disk statistics, a Wi-Fi network and a time zone. It also checks the
 * advertising id and the install-referrer broadcast. Each test first launches a GameActivity
 * through StartTest. The default time zone is global to the JVM, so it is captured when the test
 * instance is built and restored after every test.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** HardwareProfiler's facts as the engine reads them, and the install-referrer broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class DeviceFactsTest
{
    private final TimeZone zone = TimeZone.getDefault();
    private GameActivity activity;

    @Before
    public void launch()
    {
        activity = StartTest.launch(null).get();
    }

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(zone);
    }

    @Test
    public void factsOfTheDevice()
    {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB. The long shift matters because 3 << 30 as an int would overflow past
        // 2147483647.
        memory.totalMem = 3L << 30;
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // registerStats takes the total, free and available block counts. At 4096 bytes a block,
        // the data directory is 1000 blocks in total and 200 available, which the asserts below
        // multiply out; the free count is not asserted.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000, 900, 800);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the older NetworkInfo and the capabilities of the active network are set to Wi-Fi,
        // so the network type reads as Wi-Fi through either API.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // GMT+02:00 has no daylight saving, so the offset asserted below is a fixed 2 * 3600 *
        // 1000 = 7,200,000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));

        HardwareProfiler hp = new HardwareProfiler();
        assertEquals("a1b2c3", hp.getDeviceId());
        assertEquals(3L << 30, hp.getTotalRAMBytes());
        // The CPU frequency is only checked to be a string that parses to a number of zero or
        // more.
        assertTrue(Double.parseDouble(hp.getCPUFrequency()) >= 0);
        // Total storage is compared with the size of the cache directory's partition, not with the
        // registered StatFs figures.
        assertEquals(activity.getCacheDir().getTotalSpace(), hp.getTotalStorageSizeBytes());
        assertTrue(hp.getAvailableStorageSizeBytes() > 0);
        assertEquals(1000L * 4096, hp.getInternalStorageSizeBytes());
        assertEquals(200L * 4096, hp.getInternalAvailableStorageSizeBytes());
        assertEquals(5000L * 4096, hp.getExternalStorageSizeBytes());
        assertEquals(800L * 4096, hp.getExternalAvailableStorageSizeBytes());
        assertEquals(android.os.Build.MODEL, hp.getDeviceModel());
        assertEquals(android.os.Build.MODEL, hp.getModelName());
        assertEquals(android.os.Build.BRAND, hp.getBrandName());
        assertEquals(35, hp.getVersionCode());
        assertEquals(android.os.Build.VERSION.RELEASE, hp.getVersionTag());
        assertTrue(hp.getSupportedABIs().length > 0);
        assertEquals("WIFI", hp.getNetworkType());
        assertEquals(HardwareProfiler.HW_CONN_TYPE_WIFI, hp.getConnectionType());
        assertEquals(2 * 3600 * 1000, hp.getTimeZoneOffset());
        // Two calls must give different ids, so each call to createUUID has to make a new one.
        assertNotEquals(hp.createUUID(), hp.createUUID());
    }

    @Test
    public void advertisingIdAndTracking()
    {
        HardwareProfiler hp = new HardwareProfiler();
        String id = hp.getAdvertisingId();
        assertNotNull(id);
        assertTrue(hp.isAdTrackingEnabled()); // the stand-in's user does not limit it
        // The main looper's queued work is run before a second profiler asks, and that profiler
        // must report the same id.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, new HardwareProfiler().getAdvertisingId());
    }

    @Test
    public void installReferrerIsReceived()
    {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=spring");
        // Exactly one receiver must be registered for the referrer action before the broadcast is
        // sent.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(referrer).size());
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        // Both trackers were looked for; neither is in this build.
        List<String> lines = new ArrayList<String>();
        // Only the exact tag LorbezaSDK/JNI is read, so lines that Application.trace writes under
        // LorbezaSDK are not collected here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LorbezaSDK/JNI"))
            lines.add(item.msg);
        // containsAll ignores order and any other lines, so the test checks only that both error
        // messages are present.
        assertTrue(lines.containsAll(Arrays.asList("TapjoyTracker.onReceive error", "AdjustReferrerReceiver.onReceive error")));
    }
}
