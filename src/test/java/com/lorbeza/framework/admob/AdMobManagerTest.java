/*
 * Drives AdMobManager through the calls the engine makes, and checks both the Mobile Ads request
 * configuration it sets and the callbacks it sends back. A Robolectric shadow replaces the
 * manager's native callback methods so that each callback appends a short line to one shared
 * static list. Each test then asserts the exact order of that list. setUp clears the list,
 * launches a GameActivity and builds a fresh manager. Work posted to the main looper runs only
 * when idle() drains it, so load results appear only after that call.
 */
package com.lorbeza.framework.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AdMobManager as the engine calls it, on the Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, AdMobManagerTest.AdMobEngine.class})
public class AdMobManagerTest
{
    /** Stands for the native engine behind AdMobManager's callbacks: keeps what it hears. */
    @Implements(AdMobManager.class)
    public static class AdMobEngine
    {
        /**
         * Static, so it is shared by every shadowed manager instance and across tests, which is
         * why setUp clears it. Entries are plain strings so that a whole callback sequence can be
         * compared with a single list equality.
         */
        static final List<String> heard = new ArrayList<String>();

        /**
         * Keeps only the status code; responseInfo and adapter are dropped, so no assertion can
         * depend on them.
         */
        @Implementation protected void onRewardedAdStatusCallback(int status, String responseInfo, String adapter) { heard.add("status " + status); }
        @Implementation protected void onRewardedAdRewardCallback(String type, int amount) { heard.add("reward " + type + " " + amount); }
        @Implementation protected void onRewardedAdEventCallback(AdMobAdInfos infos) { heard.add("paid " + infos.m_adUnitId + " " + infos.m_currencyCode + " " + infos.m_adSourceName); }
        @Implementation protected void onRewardedAdErrorCallback(int status, String message, int code) { heard.add("error " + status + " " + message + " " + code); }
        @Implementation protected void onInitializedCallback() { heard.add("initialized"); }
    }

    private static final String TEST_UNIT = "ca-app-pub-3940256099942544/5224354917";
    private GameActivity activity;
    private AdMobManager admob;

    @Before
    public void setUp()
    {
        AdMobEngine.heard.clear();
        // launch(null) returns an activity controller, and get() keeps the running activity so
        // later checks can read its preferences and content view.
        activity = StartTest.launch(null).get();
        admob = new AdMobManager();
    }

    private static void idle()
    {
        // Robolectric's main looper runs posted tasks only when asked; this runs everything due
        // now, which is what delivers load results and callbacks posted by the manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configureInitLoadShowAndReward() throws Exception
    {
        // configure, setUnderAge and setDoNotSell take effect at once in the global
        // RequestConfiguration and the default shared preferences, so the checks below need no
        // looper drain.
        admob.configure(true, "TEST-DEVICE");
        admob.setUnderAge(true);
        admob.setDoNotSell(true);
        RequestConfiguration config = MobileAds.getRequestConfiguration();
        assertEquals(Arrays.asList("TEST-DEVICE"), config.getTestDeviceIds());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, config.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, config.getTagForUnderAgeOfConsent());
        // Do-not-sell appears as gad_rdp = 1; the default of -1 makes a missing key fail instead
        // of passing.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", -1));

        admob.init();
        // Initialization finishes off the calling thread. The loop polls up to 100 times at 10 ms
        // (about one second) until the first callback arrives, and drains the main looper on each
        // pass in case completion is posted there.
        for (int i = 0; i < 100 && AdMobEngine.heard.isEmpty(); i++)
        {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Arrays.asList("initialized"), AdMobEngine.heard);

        // Two loads, one with an empty id and one with TEST_UNIT, each report status 1 once the
        // looper runs. getRewardedAdQuantity("") then returns 2, one for each load.
        admob.loadRewardedAd("");
        admob.loadRewardedAd(TEST_UNIT);
        idle();
        assertTrue(admob.isRewardedAdLoaded(TEST_UNIT));
        assertEquals(2, admob.getRewardedAdQuantity(""));

        // Showing takes one ad from the cache, so 2 becomes 1. The second call while an ad is on
        // screen neither shows nor consumes, so the count stays 1.
        admob.showRewardedAd("");
        admob.showRewardedAd(""); // while one is shown: nothing
        assertEquals(1, admob.getRewardedAdQuantity(""));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The shown ad is the last child added to the activity's content view: a TextView reading
        // "Rewarded ad" that plays through when clicked.
        View placeholder = content.getChildAt(content.getChildCount() - 1);
        assertEquals("Rewarded ad", ((TextView) placeholder).getText().toString());
        placeholder.performClick();
        // Expected order: initialized, two load results, status 2 on show, then the paid event,
        // the reward of type "reward" and amount 1, and status 3, all three delivered by the
        // click.
        assertEquals(Arrays.asList("initialized", "status 1", "status 1", "status 2",
                "paid " + TEST_UNIT + " USD Stand-in", "reward reward 1", "status 3"), AdMobEngine.heard);
    }

    @Test
    public void failedLoadAndEmptyCache()
    {
        // An id that is not a valid unit fails its load with status 5, code 1 and a message naming
        // the id. Showing it then finds nothing cached and reports status 6 with code -1.
        admob.loadRewardedAd("not-a-unit");
        idle();
        assertFalse(admob.isRewardedAdLoaded("not-a-unit"));
        admob.showRewardedAd("not-a-unit");
        assertEquals(Arrays.asList("error 5 Invalid ad unit id: not-a-unit 1",
                "error 6 The rewarded ads cache is empty. -1"), AdMobEngine.heard);
        // An id that was never loaded counts 0 instead of failing.
        assertEquals(0, admob.getRewardedAdQuantity("never-loaded"));
    }
}
