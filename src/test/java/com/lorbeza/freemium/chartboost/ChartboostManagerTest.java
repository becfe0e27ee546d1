/*
 * Runs ChartboostManager against a launched GameActivity. A Robolectric shadow records each
 * callback meant for the native engine as a line of text. The first test covers a session with a
 * cached interstitial that is shown and clicked, and an in-play ad that is fetched, clicked and
 * fetched again. The second covers showing with nothing cached, and caching after the activity has
 * been destroyed. Cache results are recorded only after the main looper is idled, while the show
 * and in-play callbacks are expected without idling.
 */
package com.lorbeza.freemium.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older ChartboostManager, through the implementation it loads from the secondary dex. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, ChartboostManagerTest.ChartboostEngine.class})
public class ChartboostManagerTest
{
    /** Stands for the native engine behind ChartboostManager's callbacks: keeps what it hears. */
    @Implements(ChartboostManager.class)
    public static class ChartboostEngine
    {
        /**
         * Static and shared with the test; setUp clears it before each test.
         */
        static final List<String> heard = new ArrayList<String>();

        /**
         * Only whether any image bytes came is logged, so the test does not depend on the image
         * itself.
         */
        @Implementation protected void onGetInPlay(byte[] imageData, String appName, String location) { heard.add("inplay " + (imageData.length > 0) + " " + appName + " " + location); }
        @Implementation protected void onGetInPlayVoid() { heard.add("inplay none"); }
        @Implementation protected void onInterstitialClosed(boolean didClick) { heard.add("closed " + didClick); }
        @Implementation protected void onDidCacheInPlay(boolean didCache) { heard.add("inplay cached " + didCache); }
        @Implementation protected void onDidCacheInterstitial(boolean didCache) { heard.add("cached " + didCache); }
    }

    private ActivityController<GameActivity> controller;
    private ChartboostManager chartboost;

    @Before
    public void setUp()
    {
        ChartboostEngine.heard.clear();
        controller = StartTest.launch(null);
        // The manager is tied to this activity, whose lifecycle the second test drives through the
        // controller.
        chartboost = new ChartboostManager(controller.get());
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionInterstitialsAndInPlayAds()
    {
        chartboost.startSession("app-id", "app-signature");
        chartboost.cacheInterstitial("Home");
        chartboost.cacheInPlay("Level");
        // Both cache requests report back only after this idle, interstitial first.
        idle();
        assertTrue(chartboost.hasCachedInterstitial("Home"));
        chartboost.showInterstitial("Home");
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The shown interstitial is taken to be the last view added to the content frame. Clicking
        // it records a close with didClick true.
        content.getChildAt(content.getChildCount() - 1).performClick();
        chartboost.getInPlay("Level");
        chartboost.clickInPlay();
        // The test expects the fetch after clickInPlay to report none for the same location.
        chartboost.getInPlay("Level");
        assertEquals(Arrays.asList("cached true", "inplay cached true", "closed true",
                "inplay true Promoted app (Level) Level", "inplay none"), ChartboostEngine.heard);
    }

    @Test
    public void nothingCachedAndTheSessionEndsWithTheActivity()
    {
        chartboost.startSession("app-id", "app-signature");
        // Showing what is not cached still closes, for the engine.
        chartboost.showInterstitial("Nothing");
        // After the activity is destroyed, the later cache request is expected to report false.
        controller.pause().stop().destroy();
        chartboost.cacheInterstitial("Home");
        idle();
        assertEquals(Arrays.asList("closed false", "cached false"), ChartboostEngine.heard);
    }
}
