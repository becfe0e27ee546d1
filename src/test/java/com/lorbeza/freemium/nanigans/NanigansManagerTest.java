/*
 * Drives NanigansManager through a launched GameActivity, then reads private fields of the
 * NanigansEventManager singleton to see what reached the SDK. The active flag must be true after
 * init, setUserId and trackAppLaunch, and false once the activity is paused, stopped and
 * destroyed.
 */
package com.lorbeza.freemium.nanigans;

import static org.junit.Assert.assertEquals;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.testing.Fields;
import com.nanigans.android.sdk.NanigansEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The older NanigansManager as the engine calls it; what reaches the SDK is read from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class NanigansManagerTest
{
    /**
     * Fields.read turns a missing field into an AssertionError, so a renamed SDK field fails the
     * test instead of reading as null.
     */
    private static Object sdk(String field)
    {
        return Fields.read(NanigansEventManager.getInstance(), field);
    }

    @Test
    public void initUserLaunchesAndDestroy() throws Exception
    {
        ActivityController<GameActivity> controller = StartTest.launch(null);
        NanigansManager nanigans = new NanigansManager();
        nanigans.init(controller.get(), "77", "fb-app-1");
        nanigans.setUserId("player-9");
        nanigans.trackAppLaunch("first");
        assertEquals(true, sdk("m_active"));
        controller.pause().stop().destroy();
        // The id passed as the string "77" is read back as the Integer 77, so it reaches the SDK
        // as a number.
        assertEquals(77, sdk("m_appId"));
        assertEquals("fb-app-1", sdk("m_facebookAppId"));
        assertEquals(false, sdk("m_active"));
        // Only the last recorded event is compared, so any events recorded before the launch don't
        // affect the result.
        List<?> events = (List<?>) sdk("m_events");
        assertEquals("launch user=player-9 data=first", events.get(events.size() - 1));
    }
}
