/*
 * Checks that HasOffersManager passes configuration, user fields and events to the Tune SDK,
 * reading the SDK's private fields through Fields.read. One test puts an advertiser id and a
 * conversion key into the application's manifest metadata before create(app), then launches an
 * activity and expects one measured session. The other test calls the manager's setters by numeric
 * code and compares the whole field map with the expected one. It then records events with and
 * without queued items.
 */
package com.lorbeza.framework.hasoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameEngineApplication;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.testing.Fields;
import com.tune.Tune;
import com.tune.TuneGender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The framework's HasOffersManager on the Tune replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class HasOffersManagerTest
{
    private static Map<String, Object> fields()
    {
        // Tune keeps set values in a map named m_fields, and this reads the live map on each call.
        return Fields.read(Tune.getInstance(), "m_fields");
    }

    @Test
    public void createFromTheApplicationMeasuresSessions()
    {
        GameEngineApplication app = (GameEngineApplication) RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("HasOffersAdvertiserId", "adv-42");
        metaData.putString("HasOffersConversionKey", "key-42");
        // Edits the package info that Robolectric serves, so create reads these values as manifest
        // metadata.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        HasOffersManager.create(app);
        // Launching an activity after create is what brings the session count to 1.
        StartTest.launch(null);
        assertEquals("adv-42", Fields.read(Tune.getInstance(), "m_advertiserId"));
        assertEquals("key-42", Fields.read(Tune.getInstance(), "m_conversionKey"));
        assertEquals(1, (int) Fields.read(Tune.getInstance(), "m_sessions"));
    }

    @Test
    public void initFieldsAndEvents() throws Exception
    {
        StartTest.launch(null);
        HasOffersManager hasOffers = new HasOffersManager();
        hasOffers.init(true);
        assertEquals("", Fields.read(Tune.getInstance(), "m_advertiserId")); // the shipped hconf is empty
        // The setters take numeric codes; the expected map below pairs them. Int 0 is age and int
        // 5 is gender (1 gives FEMALE). Bool 1 is appAdTracking and bool 3 is existingUser.
        // Strings 2, 4, 6, 7, 8 and 9 are the currency, Facebook, Google and Twitter ids, the
        // email and the user id.
        hasOffers.setInt(0, 33);
        hasOffers.setInt(5, 1);
        hasOffers.setBool(1, false);
        hasOffers.setBool(3, true);
        hasOffers.setString(2, "EUR");
        hasOffers.setString(4, "fb-1");
        hasOffers.setString(6, "g-1");
        hasOffers.setString(7, "tw-1");
        hasOffers.setString(8, "a@b.c");
        hasOffers.setString(9, "player-7");
        // The argument order is altitude, latitude, longitude.
        hasOffers.setLocation(120.0, 48.8, 2.3);
        hasOffers.setPackageName("com.belbeza.judi");
        // The advertising id is filled in asynchronously, so this waits up to about one second for
        // it.
        for (int i = 0; i < 100 && !fields().containsKey("googleAdvertisingId"); i++)
            Thread.sleep(10);

        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("existingUser", true);
        expected.put("age", 33);
        expected.put("gender", TuneGender.FEMALE);
        expected.put("appAdTracking", false);
        expected.put("debugMode", true);
        expected.put("currencyCode", "EUR");
        expected.put("facebookUserId", "fb-1");
        expected.put("googleUserId", "g-1");
        expected.put("twitterUserId", "tw-1");
        expected.put("userEmail", "a@b.c");
        expected.put("userId", "player-7");
        expected.put("altitude", 120.0);
        expected.put("latitude", 48.8);
        expected.put("longitude", 2.3);
        expected.put("packageName", "com.belbeza.judi");
        Map<String, Object> actual = new HashMap<String, Object>(fields());
        // The advertising id's value varies, so only its presence is checked; limited ad tracking
        // has to be false.
        assertNotNull(actual.remove("googleAdvertisingId"));
        assertEquals(false, actual.remove("googleAdTrackingLimited"));
        assertEquals(expected, actual);
        // A gender code other than 0 or 1 changes nothing; an unknown setter code fails.
        hasOffers.setInt(5, 7);
        assertEquals(TuneGender.FEMALE, fields().get("gender"));
        assertThrows(NullPointerException.class, () -> hasOffers.setInt(10, 1));

        hasOffers.measureEvent("purchase", "ref-1", 0.99, "USD");
        // Items queued with addTuneEventItem go only to the next measureEventWithItems and are
        // cleared afterwards; with none queued, nothing is recorded.
        hasOffers.measureEventWithItems("nothing", "ref-2", 1, "USD", "data", "sig"); // no items: nothing
        hasOffers.addTuneEventItem("coins", 2, 0.5, 1.0, "", "", "", "", "");
        hasOffers.addTuneEventItem("gems", 1, 2.0, 2.0, "a1", "a2", "a3", "a4", "a5");
        // A negative quantity and zero prices come out as null in the event, while the attribute
        // strings are kept. Empty attributes become null, as the "coins" item shows.
        hasOffers.addTuneEventItem("gift", -1, 0, 0, "g1", "g2", "g3", "g4", "g5");
        hasOffers.measureEventWithItems("basket", "ref-3", 3.0, "USD", "data", "sig");
        hasOffers.measureEventWithItems("again", "ref-4", 1, "USD", "data", "sig"); // items were sent: nothing
        // Only "purchase" and "basket" reach the SDK's event list; both calls made with no queued
        // items add nothing.
        List<?> events = Fields.read(Tune.getInstance(), "m_events");
        assertEquals(2, events.size());
        assertEquals("purchase ref=ref-1 revenue=0.99 USD items=[]", events.get(0).toString());
        assertEquals("basket ref=ref-3 revenue=3.0 USD receipt=data/sig items=[coins x2 @0.5 =1.0 [null, null, null, null, null], "
                + "gems x1 @2.0 =2.0 [a1, a2, a3, a4, a5], gift xnull @null =null [g1, g2, g3, g4, g5]]", events.get(1).toString());
    }
}
