/*
 * Sends an event, a user property and a revenue record through AmplitudeManager, then checks the
 * JSON that the Amplitude SDK uploads. The SDK's server URL is pointed at a LoopbackServer that
 * answers "success", so every upload lands there. Events may be split across several requests, so
 * the test keeps reading form-encoded request bodies until it has seen three distinct event types.
 * It then checks the user id, event properties, $set user property and revenue fields on those
 * events.
 */
package com.lorbeza.framework.amplitude;

import static org.junit.Assert.assertEquals;

import com.amplitude.api.Amplitude;
import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.testing.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** AmplitudeManager on Amplitude's SDK, whose uploads go to a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class AmplitudeManagerTest
{
    @Test
    public void eventsUserAndRevenueReachAmplitude() throws Exception
    {
        // try-with-resources closes the server even when an assertion fails partway.
        try (LoopbackServer server = new LoopbackServer("success"))
        {
            StartTest.launch(null);
            AmplitudeManager amplitude = new AmplitudeManager(false, "api-key-1");
            // Redirects uploads from the shared Amplitude instance, which the manager also uses,
            // to the loopback server.
            Amplitude.getInstance().setServerUrl(server.url() + "/");

            // Set before the event begins, so level_up carries user_id player-7.
            amplitude.overrideUserId("player-7");
            amplitude.beginEvent("level_up");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("level", 3);
            // Properties can be added as a whole map or as one key with a list value; both merge
            // into the same pending event.
            amplitude.addEventParam(params);
            amplitude.addEventParam("items", new ArrayList<Object>(Arrays.asList("egg", "bone")));
            amplitude.commitEvent();
            amplitude.commitEvent(); // nothing begun: nothing sent
            amplitude.setUserProperty("vip", "gold");
            amplitude.logRevenue("coins_100", 2, 0.99, "iap", "receipt-data", "receipt-signature");
            // Forces the queued events out now, without waiting for the SDK's own upload timing.
            Amplitude.getInstance().uploadEvents();

            Map<String, JSONObject> events = new HashMap<String, JSONObject>();
            // Events are keyed by event_type, so the loop ends only once three distinct types have
            // arrived. Index 1 of each request is its body, which is decoded into the form fields
            // "client" (the API key) and "e" (the JSON event array).
            while (events.size() < 3)
            {
                Map<String, String> form = LoopbackServer.form(server.next()[1]);
                assertEquals("api-key-1", form.get("client"));
                JSONArray sent = new JSONArray(form.get("e"));
                for (int i = 0; i < sent.length(); i++)
                    events.put(sent.getJSONObject(i).getString("event_type"), sent.getJSONObject(i));
            }
            assertEquals(new HashSet<String>(Arrays.asList("level_up", "$identify", "revenue_amount")), events.keySet());
            JSONObject levelUp = events.get("level_up");
            assertEquals("player-7", levelUp.getString("user_id"));
            assertEquals(3, levelUp.getJSONObject("event_properties").getInt("level"));
            assertEquals("[\"egg\",\"bone\"]", levelUp.getJSONObject("event_properties").getJSONArray("items").toString());
            // setUserProperty arrives as a separate $identify event with the value under
            // user_properties.$set.
            assertEquals("gold", events.get("$identify").getJSONObject("user_properties").getJSONObject("$set").getString("vip"));
            JSONObject revenue = events.get("revenue_amount").getJSONObject("event_properties");
            // The product id, quantity and receipt signature from logRevenue arrive as $-prefixed
            // properties of the revenue_amount event.
            assertEquals("coins_100", revenue.getString("$productId"));
            assertEquals(2, revenue.getInt("$quantity"));
            assertEquals("receipt-signature", revenue.getString("$receiptSig"));
        }
    }
}
