/*
 * Drives AdColonyManager as the engine would, inside a launched GameActivity, with AdColonyEngine
 * replacing the four native callbacks and recording each one as a line of text. setUp configures
 * the manager with two zone ids. Loads complete asynchronously, so each test idles the main looper
 * before checking the cache. Each test then asserts the full ordered list of callbacks heard.
 */
package com.lorbeza.framework.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAppOptions;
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

/** AdColonyManager as the engine calls it, on the AdColony stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, AdColonyManagerTest.AdColonyEngine.class})
public class AdColonyManagerTest
{
    /** Stands for the native engine behind AdColonyManager's callbacks: keeps what it hears. */
    @Implements(AdColonyManager.class)
    public static class AdColonyEngine
    {
        /**
         * Each entry is the callback kind and its arguments joined by spaces, so an empty reward
         * name shows up as a double space, as in "zone false  vz-unknown".
         */
        static final List<String> heard = new ArrayList<String>();

        @Implementation protected void onAdColonyFilledCallback(boolean filled, String zoneid) { heard.add("filled " + filled + " " + zoneid); }
        @Implementation protected void onAdColonyResultCallback(int status, String zoneid) { heard.add("result " + status + " " + zoneid); }
        @Implementation protected void onAdColonyRewardCallback(boolean success, String rewardName, int rewardAmount) { heard.add("reward " + success + " " + rewardName + " " + rewardAmount); }
        @Implementation protected void onAdColonyZoneCallback(boolean isValid, String rewardName, String zoneid, int rewardAmount, int viewsPerReward, int remainingViews) { heard.add("zone " + isValid + " " + rewardName + " " + zoneid + " " + rewardAmount + " " + viewsPerReward + " " + remainingViews); }
    }

    private GameActivity activity;
    private AdColonyManager adcolony;

    @Before
    public void setUp()
    {
        AdColonyEngine.heard.clear();
        activity = StartTest.launch(null).get();
        adcolony = new AdColonyManager();
        adcolony.configure(new AdColonyAppOptions(), new String[] {"vz-interstitial", "vz-rewarded"});
    }

    private void tapAd()
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad is taken to be the last view added to the content frame; clicking it is what
        // produces the "result 3" entry after each show.
        View ad = content.getChildAt(content.getChildCount() - 1);
        ad.performClick();
    }

    @Test
    public void interstitialsAndRewardedVideos()
    {
        adcolony.loadInterstitialVideo("vz-interstitial");
        // Runs the tasks posted by the load, so the filled callback and cached state exist before
        // hasCachedInterstitial is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adcolony.hasCachedInterstitial());
        adcolony.showInterstitial();
        assertFalse(adcolony.hasCachedInterstitial()); // shown once
        tapAd();
        adcolony.loadVideoForVirtualCurrency("vz-rewarded", true, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The same show call plays the rewarded video, which is why the reward line appears
        // between its "result 1" and "result 3".
        adcolony.showInterstitial();
        tapAd();
        adcolony.getZone("vz-rewarded");
        // Per zone: filled, result 1 on show, result 3 on the tap. The rewarded zone adds one
        // reward of 1 credit, and getZone reports 1 per reward, 1 view per reward and 1 remaining.
        assertEquals(Arrays.asList("filled true vz-interstitial", "result 1 vz-interstitial", "result 3 vz-interstitial",
                "filled true vz-rewarded", "result 1 vz-rewarded", "reward true credit 1", "result 3 vz-rewarded",
                "zone true credit vz-rewarded 1 1 1"), AdColonyEngine.heard);
    }

    @Test
    public void unknownZoneIsNotFilled()
    {
        adcolony.loadInterstitialVideo("vz-unknown");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adcolony.hasCachedInterstitial());
        adcolony.showInterstitial();
        adcolony.getZone("vz-unknown");
        // A zone that was never configured is reported unfilled, the show adds nothing, and
        // getZone reports it invalid with an empty name and zero counts.
        assertEquals(Arrays.asList("filled false vz-unknown", "zone false  vz-unknown 0 0 0"), AdColonyEngine.heard);
    }
}
