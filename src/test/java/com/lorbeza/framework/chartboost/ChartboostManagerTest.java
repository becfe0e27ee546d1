/*
 * Exercises ChartboostManager's interstitial and in-play calls as the engine makes them, with a
 * Robolectric shadow recording each native callback as a string in a shared list. setUp clears the
 * list, launches the activity and makes a new manager, and tearDown takes the activity through
 * pause, stop and destroy. Cache results arrive through the main looper, so the tests drain it
 * with idle() before checking state. One test runs a session through caching, showing, closing and
 * in-play use; the other shows that every cache request reports false without startSession.
 */
package com.lorbeza.framework.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;

import org.junit.After;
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

/** The framework's ChartboostManager as the engine calls it, on the Chartboost stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, ChartboostManagerTest.ChartboostEngine.class})
public class ChartboostManagerTest
{
    /** Stands for the native engine behind ChartboostManager's callbacks: keeps what it hears. */
    @Implements(ChartboostManager.class)
    public static class ChartboostEngine
    {
        /**
         * Static and shared by all instances; setUp clears it before each test.
         */
        static final List<String> heard = new ArrayList<String>();
        /**
         * Holds the icon bytes from the most recent onGetInPlay, which the test decodes as a
         * bitmap.
         */
        static byte[] icon;

        @Implementation protected void onDidCacheInterstitial(boolean result) { heard.add("cached " + result); }
        @Implementation protected void onInterstitialClosed(boolean result) { heard.add("closed " + result); }
        @Implementation protected void onDidCacheInPlay(boolean result) { heard.add("inplay cached " + result); }
        @Implementation protected void onGetInPlayVoid() { heard.add("inplay none"); }
        @Implementation protected void onGetInPlay(byte[] data, String name, String location) { icon = data; heard.add("inplay " + name + " " + location); }
    }

    private ActivityController<GameActivity> controller;
    private ChartboostManager chartboost;

    @Before
    public void setUp()
    {
        ChartboostEngine.heard.clear();
        controller = StartTest.launch(null);
        chartboost = new ChartboostManager();
    }

    @After
    public void tearDown()
    {
        // Ends the activity's lifecycle so the next test starts from a new one.
        controller.pause().stop().destroy();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialsAndInPlayAds()
    {
        // startSession has to come first: without it, every cache request reports false, as
        // nothingCachesWithoutASession shows.
        chartboost.startSession();
        chartboost.cacheInterstitial("Home");
        idle();
        assertTrue(chartboost.hasCachedInterstitial("Home"));
        chartboost.showInterstitial("Home");
        // Closing the shown interstitial reports "closed false". With auto-caching still on, the
        // ad is cached again, and the next idle delivers that as a second "cached true".
        chartboost.closeInterstitial();
        idle(); // cached again
        // With auto-caching off, the ad used by the next show is not replaced, so after the click
        // hasCachedInterstitial is false.
        chartboost.setAutoCacheAds(false);
        chartboost.setShouldPrefetchVideoContent(true);
        chartboost.showInterstitial("Home");
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The interstitial is the last view added to the content view; clicking it closes the ad
        // with result true.
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle();
        assertFalse(chartboost.hasCachedInterstitial("Home"));

        chartboost.cacheInPlay("Level");
        idle();
        // getInPlay hands the cached in-play ad's icon, name and location to the engine. After
        // showInPlay and clickInPlay, the next getInPlay finds nothing and reports "inplay none".
        chartboost.getInPlay("Level");
        chartboost.showInPlay();
        chartboost.clickInPlay();
        chartboost.getInPlay("Level");
        assertEquals(Arrays.asList("cached true", "closed false", "cached true", "closed true", "inplay cached true",
                "inplay Promoted app (Level) Level", "inplay none"), ChartboostEngine.heard);
        // The icon bytes have to decode as an image, and its width is 16.
        Bitmap icon = BitmapFactory.decodeByteArray(ChartboostEngine.icon, 0, ChartboostEngine.icon.length);
        assertEquals(16, icon.getWidth());
    }

    @Test
    public void nothingCachesWithoutASession()
    {
        chartboost.cacheInterstitial("Home");
        chartboost.cacheInPlay("Level");
        idle();
        chartboost.showInterstitial("Home");
        assertEquals(Arrays.asList("cached false", "inplay cached false"), ChartboostEngine.heard);
    }
}
