/*
 * Checks MixpanelManager against the Mixpanel library, whose events endpoint is pointed at a
 * LoopbackServer through the app's metadata. Tests build events with beginEvent, addEventParam and
 * commitEvent. They send them by flush or by letting the flush interval pass, then decode what the
 * server received and compare the event properties. One server serves every test in the class and
 * is closed after the last one.
 */
package com.lorbeza.freemium.mixpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.testing.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** MixpanelManager on Mixpanel's SDK, whose events go to a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class MixpanelManagerTest
{
    private static LoopbackServer server;
    private Activity activity;

    @Before
    public void launch() throws Exception
    {
        // Kept in a static field because setUp runs before every test; only the first call creates
        // it, and stopServer closes it.
        if (server == null)
            server = new LoopbackServer("1");
        activity = StartTest.launch(null).get();
        // Mixpanel's own settings: events to the loopback server, and none of its other services.
        Bundle config = new Bundle();
        // Events go to the loopback server's /track path and decide requests to /decide. This
        // keeps the library's requests on the loopback server.
        config.putString("com.mixpanel.android.MPConfig.EventsEndpoint", server.url() + "/track");
        config.putBoolean("com.mixpanel.android.MPConfig.DisableFallback", true);
        config.putString("com.mixpanel.android.MPConfig.DecideEndpoint", server.url() + "/decide");
        config.putBoolean("com.mixpanel.android.MPConfig.AutoShowMixpanelUpdates", false);
        // Written into the installed package's application metadata, where the library reads its
        // configuration.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = config;
    }

    @AfterClass
    public static void stopServer()
    {
        server.close();
    }

    /**
     * A one-entry map, the form addEventParam takes.
     */
    private static HashMap<String, Object> param(String name, Object value)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(name, value);
        return map;
    }

    /**
     * The properties of the named events, once all have reached the server; the app's clock moves
     * on while it waits, so that Mixpanel's timed flushes come due.
     */
    private static Map<String, JSONObject> received(String... names) throws Exception
    {
        Map<String, JSONObject> events = new HashMap<String, JSONObject>();
        // At most 40 rounds. Each round moves app time on by 100 ms and waits up to 250 ms for a
        // request, so the real wait stays around ten seconds at most.
        for (int i = 0; i < 40 && !events.keySet().containsAll(Arrays.asList(names)); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String[] request = server.next(250);
            // Empty waits and requests to other paths, such as /decide, are skipped.
            if (request == null || !request[0].equals("/track"))
                continue;
            String data = LoopbackServer.form(request[1]).get("data");
            // The form field "data" holds base64 of a JSON array of events. Each event's name keys
            // its properties, so a later event with the same name replaces an earlier one.
            JSONArray batch = new JSONArray(new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));
            for (int j = 0; j < batch.length(); j++)
                events.put(batch.getJSONObject(j).getString("event"), batch.getJSONObject(j).getJSONObject("properties"));
        }
        // Fails here if any of the named events never arrived.
        assertTrue(events.keySet().containsAll(Arrays.asList(names)));
        return events;
    }

    @Test
    public void sessionEventUserIdFlushAndFlushInterval() throws Exception
    {
        MixpanelManager mixpanel = new MixpanelManager(activity);
        mixpanel.startSession("token-1");
        mixpanel.overrideUserId("player-7");
        mixpanel.beginEvent("egg_hatched");
        mixpanel.addEventParam(false, param("species", "raptor"));
        mixpanel.commitEvent();
        mixpanel.flush();
        JSONObject hatched = received("egg_hatched").get("egg_hatched");
        assertEquals("raptor", hatched.getString("species"));
        // The overridden user id comes back as distinct_id, and the session's token as token.
        assertEquals("player-7", hatched.getString("distinct_id"));
        assertEquals("token-1", hatched.getString("token"));

        // No flush: once the interval has passed, the event is sent.
        mixpanel.setFlushInterval(200);
        mixpanel.beginEvent("nest_built");
        mixpanel.commitEvent();
        // received moves the app clock forward, so the interval of 200 comes due without a flush
        // call.
        received("nest_built");
        mixpanel.closeSession();
    }

    @Test
    public void eventParamsLastOneEventPermanentOnesAll() throws Exception
    {
        MixpanelManager mixpanel = new MixpanelManager(activity);
        // Added before startSession, so the test expects it to be dropped.
        mixpanel.addEventParam(true, param("dropped", "no session yet"));
        mixpanel.startSession("token-2");
        mixpanel.addEventParam(true, param("season", "spring"));
        mixpanel.beginEvent("first");
        // false marks a one-event parameter: score appears only on first, while the permanent
        // season appears on both.
        mixpanel.addEventParam(false, param("score", 10));
        mixpanel.commitEvent();
        mixpanel.beginEvent("second");
        mixpanel.commitEvent();
        mixpanel.flush();
        Map<String, JSONObject> events = received("first", "second");
        assertEquals("spring", events.get("first").getString("season"));
        assertEquals(10, events.get("first").getInt("score"));
        assertEquals("spring", events.get("second").getString("season"));
        assertFalse(events.get("second").has("score"));
        assertFalse(events.get("first").has("dropped"));
    }
}
