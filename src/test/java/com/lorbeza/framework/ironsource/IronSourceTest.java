/*
 * Checks two IronSource bridges. IronSourceAdapter's consent setters have to land in LevelPlay's
 * static fields, which are read by reflection. IronSourceOfferwallListener's SDK callbacks have to
 * turn into the native status, credit and error callbacks, which a Robolectric shadow records as
 * strings in order. No activity is launched.
 */
package com.lorbeza.framework.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The consent bridge reaches LevelPlay; the offerwall's callbacks reach the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IronSourceTest.OfferwallEngine.class)
public class IronSourceTest
{
    /** Stands for the native engine behind the offerwall listener: keeps what it hears. */
    @Implements(IronSourceOfferwallListener.class)
    public static class OfferwallEngine
    {
        /**
         * Static and never cleared; only offerwallCallbacksReachTheEngine reads it.
         */
        static final List<String> heard = new ArrayList<String>();

        @Implementation protected void onOfferwallCreditedCallback(int credits, int totalCredits, boolean isTotalCreditsFlag) { heard.add("credited " + credits + " " + totalCredits + " " + isTotalCreditsFlag); }
        @Implementation protected void onOfferwallErrorCallback(int status, String message, int errorCode) { heard.add("error " + status + " " + message + " " + errorCode); }
        @Implementation protected void onOfferwallStatusCallback(int status) { heard.add("status " + status); }
    }

    /**
     * Reads a private static field of LevelPlay, which is why the receiver passed to get is null.
     */
    private static Object levelPlay(String field) throws Exception
    {
        Field f = LevelPlay.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void underAgeConsentAndDoNotSellReachLevelPlay() throws Exception
    {
        IronSourceAdapter adapter = new IronSourceAdapter();
        adapter.setUnderAge(true);
        adapter.setUserConsent(true);
        adapter.setDoNotSell(false);
        Map<String, String> expected = new HashMap<String, String>();
        // setUnderAge(true) becomes is_child_directed "true" and setDoNotSell(false) becomes
        // do_not_sell "false", both stored as strings; setUserConsent goes to the separate
        // s_consent field.
        expected.put("is_child_directed", "true");
        expected.put("do_not_sell", "false");
        assertEquals(expected, levelPlay("s_metaData"));
        assertEquals(Boolean.TRUE, levelPlay("s_consent"));
    }

    @Test
    public void offerwallCallbacksReachTheEngine()
    {
        IronSourceOfferwallListener listener = new IronSourceOfferwallListener();
        listener.onOfferwallAvailable(false);
        listener.onOfferwallAvailable(true);
        listener.onOfferwallOpened();
        // The credit is accepted: the listener returns true and passes 5, 25 and false on
        // unchanged.
        assertTrue(listener.onOfferwallAdCredited(5, 25, false));
        listener.onOfferwallClosed();
        // The two failures map to statuses 5 and 6, with the message and code passed through.
        // Availability false and true map to statuses 0 and 1, opened to 2 and closed to 3.
        listener.onOfferwallShowFailed(new IronSourceError(509, "No ads"));
        listener.onGetOfferwallCreditsFailed(new IronSourceError(520, "No connection"));
        assertEquals(Arrays.asList("status 0", "status 1", "status 2", "credited 5 25 false", "status 3",
                "error 5 No ads 509", "error 6 No connection 520"), OfferwallEngine.heard);
    }
}
