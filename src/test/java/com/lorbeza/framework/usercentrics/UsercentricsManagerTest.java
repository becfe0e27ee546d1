/*
 * Drives UsercentricsManager through its public calls. A Robolectric shadow records each callback
 * it would send to the native engine as one line of text, and the whole list is compared at the
 * end. Each test starts from a launched activity and network settings injected into HconfHelper by
 * reflection. It also publishes a settings set of two services, both denied, whose app list holds
 * the configured bundle id. Work posted to the main looper runs only when idle() drains it. That
 * is why each call that reports later is followed by idle() before the recorded list is checked.
 */
package com.lorbeza.framework.usercentrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.StartTest;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.UsercentricsSettingsServer;
import com.usercentrics.sdk.v2.settings.data.PublishedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** UsercentricsManager as the engine calls it, on the Usercentrics stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, UsercentricsManagerTest.ConsentEngine.class})
public class UsercentricsManagerTest
{
    /** Stands for the native engine behind UsercentricsManager's callbacks: keeps what it hears. */
    @Implements(UsercentricsManager.class)
    public static class ConsentEngine
    {
        /**
         * Static, so the shadowed instances and the test share one record. setUp clears it because
         * the list outlives each test.
         */
        static final List<String> heard = new ArrayList<String>();

        /**
         * Each callback becomes one line made of its kind, its plain values and describe's
         * summary. A single list comparison then checks both the order and the content of the
         * calls.
         */
        @Implementation protected void onReadyCallback(int status, boolean isRequired, ServiceConsentInfos[] consents) { heard.add("ready " + status + " " + isRequired + " " + describe(consents)); }
        @Implementation protected void onConsentStringCallback(String consentString) { heard.add("string " + consentString); }
        @Implementation protected void onUserResponseCallback(int userInteraction, String controllerId, ServiceConsentInfos[] consents) { heard.add("response " + userInteraction + " " + describe(consents)); }
    }

    // Builds "template/processor/version=status" for each consent, separated by spaces, and trim
    // drops the final space. An empty array gives an empty string, so the ready line becomes
    // "ready 3 false " with only its trailing separator left.
    static String describe(ServiceConsentInfos[] consents)
    {
        StringBuilder text = new StringBuilder();
        for (ServiceConsentInfos c : consents)
            text.append(c.m_templateId).append('/').append(c.m_dataProcessor).append('/').append(c.m_version).append('=').append(c.m_status).append(' ');
        return text.toString().trim();
    }

    private UsercentricsManager consent;

    /** The game's network settings, as hconf.properties would give them. */
    private static void networkSettings(String... namesAndValues) throws Exception
    {
        Properties settings = new Properties();
        for (int i = 0; i < namesAndValues.length; i += 2)
            settings.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        // The private static field is replaced by reflection, so code reading it afterwards sees
        // these pairs. Names and values alternate, so the argument count must be even.
        Field f = HconfHelper.class.getDeclaredField("s_networks");
        f.setAccessible(true);
        f.set(null, settings);
    }

    @Before
    public void setUp() throws Exception
    {
        ConsentEngine.heard.clear();
        StartTest.launch(null);
        networkSettings("usercentrics settings id", "set-1", "usercentrics ruleset id", "rules-1", "usercentrics bundle id", "com.belbeza.judi");
        // Published under the same id the settings name. Both services start denied, and the app
        // list holds the same bundle id that was configured.
        UsercentricsSettingsServer.publish("set-1", Arrays.asList(
                new UsercentricsServiceConsent("tpl-a", "Analytics", "1.2", false),
                new UsercentricsServiceConsent("tpl-b", "Ads", "3.0", false)),
                Arrays.asList(new PublishedApp("com.belbeza.judi")), true);
        consent = new UsercentricsManager();
        consent.configure("en", "1.0", false, false);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readyThenAlreadyCollectedAfterAcceptAll() throws Exception
    {
        // The first init reports one status with the published denials. After acceptAll, a second
        // init reports a different status with both services accepted, so the choice outlived the
        // first session.
        consent.init();
        idle();
        assertTrue(consent.isCmpRegion());
        // acceptAll returns the updated consents straight away, without waiting for the looper.
        assertEquals("tpl-a/Analytics/1.2=true tpl-b/Ads/3.0=true", describe(consent.acceptAll()));
        consent.init();
        idle();
        assertEquals(Arrays.asList("ready 2 true tpl-a/Analytics/1.2=false tpl-b/Ads/3.0=false",
                "ready 1 true tpl-a/Analytics/1.2=true tpl-b/Ads/3.0=true"), ConsentEngine.heard);
    }

    @Test
    public void readyFailsWithoutPublishedSettings() throws Exception
    {
        // An id that nothing was published under. The ready line carries no consents and
        // isRequired false.
        networkSettings("usercentrics settings id", "unknown-set");
        consent = new UsercentricsManager();
        consent.configure("en", "1.0", false, false);
        consent.init();
        idle();
        assertEquals(Arrays.asList("ready 3 false "), ConsentEngine.heard);
    }

    @Test
    public void bannerLayersReportTheUsersChoice()
    {
        consent.init();
        idle();
        consent.showFirstLayer();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first layer's positive button accepts both services, recorded as a response with
        // both true.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        consent.showSecondLayer();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView services = second.getListView();
        // Measured and laid out at a fixed 400 by 400 so the list's rows exist before the click.
        services.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        services.layout(0, 0, 400, 400); // the list shows each service's current choice
        // Both were accepted on the first layer: the user unticks the ads.
        services.performItemClick(null, 1, 1);
        // The neutral button saves the ticked state, which is reported with Ads false.
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        consent.showFirstLayer();
        // Cancelling the first layer still reports a response, carrying the saved choice
        // unchanged.
        ShadowAlertDialog.getLatestDialog().cancel();
        idle();
        assertEquals(Arrays.asList("ready 2 true tpl-a/Analytics/1.2=false tpl-b/Ads/3.0=false",
                "response 0 tpl-a/Analytics/1.2=true tpl-b/Ads/3.0=true",
                "response 2 tpl-a/Analytics/1.2=true tpl-b/Ads/3.0=false",
                "response 3 tpl-a/Analytics/1.2=true tpl-b/Ads/3.0=false"), ConsentEngine.heard);
    }

    @Test
    public void denyAllConsentStringControllerIdAndReset() throws Exception
    {
        consent.init();
        idle();
        assertEquals("tpl-a/Analytics/1.2=false tpl-b/Ads/3.0=false", describe(consent.denyAll()));
        // denyAll comes first and acceptAll second, so the consent string fetched next shows each
        // template id with 1.
        consent.acceptAll();
        // The string is not returned; it arrives through the callback once the looper is idled.
        consent.fetchConsentString();
        idle();
        String controllerId = consent.getControllerId();
        assertFalse(controllerId.isEmpty());
        // reset gives a new controller id. The string fetched afterwards shows both services at 0,
        // back to their published state, and no new ready line appears.
        consent.reset();
        idle();
        assertNotEquals(controllerId, consent.getControllerId());
        // The session is cleared: not required until the next ready.
        assertFalse(consent.isCmpRegion());
        consent.fetchConsentString();
        idle();
        assertEquals(Arrays.asList("ready 2 true tpl-a/Analytics/1.2=false tpl-b/Ads/3.0=false",
                "string tpl-a:1,tpl-b:1", "string tpl-a:0,tpl-b:0"), ConsentEngine.heard);
    }

    @Test
    public void cmpRegionFromTheRulesetOrThePublishedApp() throws Exception
    {
        networkSettings("usercentrics settings id", "set-1", "usercentrics bundle id", "com.belbeza.judi");
        UsercentricsManager noRuleset = new UsercentricsManager();
        noRuleset.configure("en", "1.0", false, false);
        noRuleset.init();
        idle();
        // With no ruleset id configured, init alone does not make this a CMP region.
        assertFalse(noRuleset.isCmpRegion());
        // Verbose, a published app with the game's bundle id makes it a CMP region.
        noRuleset.configure("en", "1.0", false, true);
        // Read straight after configure, with no init or idle in between.
        assertTrue(noRuleset.isCmpRegion());
    }
}
