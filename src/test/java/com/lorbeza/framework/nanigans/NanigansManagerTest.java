/*
 * Drives NanigansManager as the engine does, then checks what the Nanigans SDK singleton holds,
 * read from its private fields. The app id is parsed from a string, so a non-numeric id throws.
 * After the activity is destroyed, the SDK is inactive and the most recent recorded event is still
 * the launch tracked before destruction.
 */
package com.lorbeza.framework.nanigans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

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

import java.util.Arrays;
import java.util.List;

/** The framework's NanigansManager as the engine calls it; what reaches the SDK is read from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class NanigansManagerTest
{
    private static Object sdk(String field)
    {
        return Fields.read(NanigansEventManager.getInstance(), field);
    }

    @Test
    public void initUserLaunchesAndDestroy() throws Exception
    {
        ActivityController<GameActivity> controller = StartTest.launch(null);
        NanigansManager nanigans = new NanigansManager();
        // A non-numeric id fails with NumberFormatException from parsing; the next call with
        // "4321" is what m_appId ends up holding.
        assertThrows(NumberFormatException.class, () -> nanigans.init("not-a-number"));
        nanigans.init("4321");
        nanigans.setDebugMode(true);
        nanigans.setUserId("player-7");
        nanigans.trackAppLaunch("campaign=spring");
        controller.pause().stop().destroy();
        // Tracked after destroy, so it is expected not to become the latest event.
        nanigans.trackAppLaunch("after destroy");
        assertEquals(4321, sdk("m_appId"));
        assertEquals(true, sdk("m_debug"));
        assertEquals(false, sdk("m_active"));
        List<?> events = (List<?>) sdk("m_events");
        // Only the last event is compared, since others may come before it; it carries the user id
        // set before the launch.
        assertEquals(Arrays.asList("launch user=player-7 data=campaign=spring"), events.subList(events.size() - 1, events.size()));
    }
}
