/*
 * Checks that HasOffersManager forwards its calls to the tracker library's singleton. Fields.read
 * reads the results back from private fields. Values are set by integer code through typed
 * setters, and a code given to the wrong setter changes nothing. The test waits for an advertising
 * id filled in on another thread, then compares the whole field map. Last, it checks that tracked
 * actions, queued items and a session are recorded in order.
 */
package com.lorbeza.freemium.hasoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.testing.Fields;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The older HasOffersManager, through the implementation it loads from the secondary dex. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class HasOffersManagerTest
{
    @Test
    public void initFieldsActionsAndSessions() throws Exception
    {
        HasOffersManager hasOffers = new HasOffersManager(StartTest.launch(null).get());
        hasOffers.init("adv-7", "key-7", true);
        MobileAppTracker tracker = MobileAppTracker.getInstance();
        assertEquals("adv-7", Fields.read(tracker, "m_advertiserId"));
        assertEquals("key-7", Fields.read(tracker, "m_conversionKey"));

        // Codes for string fields: 2, then 4 to 8 for the five event attributes (i = 1 gives 4, i
        // = 5 gives 8), then 9 and 11 to 14. Codes 0, 1, 3 and 10 are left to the int and bool
        // setters.
        Map<Integer, String> stringCodes = new HashMap<Integer, String>();
        stringCodes.put(2, "currencyCode");
        for (int i = 1; i <= 5; i++)
            stringCodes.put(3 + i, "eventAttribute" + i);
        stringCodes.put(9, "facebookUserId");
        stringCodes.put(11, "googleUserId");
        stringCodes.put(12, "twitterUserId");
        stringCodes.put(13, "userEmail");
        stringCodes.put(14, "userId");
        Map<String, Object> expected = new HashMap<String, Object>();
        for (Map.Entry<Integer, String> code : stringCodes.entrySet())
        {
            // Each value is its field name plus "-value", so the expected entry can be built from
            // the same pair.
            hasOffers.setString(code.getKey(), code.getValue() + "-value");
            expected.put(code.getValue(), code.getValue() + "-value");
        }
        hasOffers.setInt(0, 40);
        hasOffers.setInt(10, 0);
        hasOffers.setBool(1, true);
        hasOffers.setBool(3, false);
        hasOffers.setString(0, "ignored"); // an int code given to setString: nothing
        hasOffers.setLocation(48.8, 2.3, 120.0);
        expected.put("existingUser", true);
        expected.put("age", 40);
        expected.put("gender", 0);
        expected.put("appAdTracking", true);
        expected.put("debugMode", false);
        expected.put("latitude", 48.8);
        expected.put("longitude", 2.3);
        expected.put("altitude", 120.0);
        Map<String, Object> fields = Fields.read(tracker, "m_fields");
        // The advertising id is filled in asynchronously. Polling up to 100 times at 10 ms gives
        // it about a second.
        for (int i = 0; i < 100 && !fields.containsKey("googleAdvertisingId"); i++)
            Thread.sleep(10);
        Map<String, Object> actual = new HashMap<String, Object>(fields);
        // The id differs between runs, so it is only checked to be present and then removed. The
        // limited-tracking flag is removed with it, and the remaining fields must match exactly.
        assertNotNull(actual.remove("googleAdvertisingId"));
        assertEquals(false, actual.remove("googleAdTrackingLimited"));
        assertEquals(expected, actual);

        hasOffers.trackAction("level", "ref-1", 0, "USD");
        hasOffers.trackActionWithItems("none", "ref-2", 1, "USD", "d", "s"); // no items: nothing
        // The coins item has empty attribute strings, and its recorded form shows no attributes,
        // unlike the gift's five.
        hasOffers.addMATEventItem("coins", 2, 0.5, 1.0, "", "", "", "", "");
        hasOffers.addMATEventItem("gift", 1, -1, 0, "g1", "g2", "g3", "g4", "g5");
        // Sends both queued items, with data and signature recorded together as "data/sig". The
        // coins item reads quantity 2 at 0.5 for revenue 1.0.
        hasOffers.trackActionWithItems("basket", "ref-3", 1.0, "USD", "data", "sig");
        hasOffers.trackSession();
        assertEquals(Arrays.asList("level ref=ref-1 revenue=0.0 USD",
                "basket ref=ref-3 revenue=1.0 USD receipt=data/sig items=[coins x2 @0.5 =1.0, gift [g1, g2, g3, g4, g5]]",
                "session"), Fields.read(tracker, "m_actions"));
    }
}
