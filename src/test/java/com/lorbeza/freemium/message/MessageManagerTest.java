/*
 * Checks which composers MessageManager opens, given the apps that install adds to Robolectric's
 * package manager. The capability checks answer from those apps' intent filters: plain-text mail,
 * HTML mail and smsto. Each composer call that finds a handler starts one activity, which
 * nextStarted reads after idling the main looper. When no handler fits, nothing starts. SMS
 * recipients are joined with semicolons, or with commas under the manufacturer the second test
 * sets.
 */
package com.lorbeza.freemium.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

/** E-mail and SMS composers, and whether the device has an app for each. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class MessageManagerTest
{
    private GameActivity activity;

    @Before
    public void launch()
    {
        activity = StartTest.launch(null).get();
    }

    /** Installs an app whose activity handles what the filter says. */
    private void install(String name, IntentFilter filter)
    {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Package and class names come from the given name, so each install adds a separate
        // activity.
        ComponentName component = new ComponentName("org." + name, "org." + name + ".Compose");
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    private Intent nextStarted()
    {
        // Idles first so that starts posted to the main looper are counted. Null means nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void composersOpenForWhatTheDeviceCanSend() throws Exception
    {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
        mail.addDataType("text/plain");
        install("mail", mail);
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        install("sms", sms);
        MessageManager messages = new MessageManager(activity);
        assertTrue(messages.isSmsCapable());
        // Only a text/plain handler exists, so plain mail is possible and HTML mail is not.
        assertTrue(messages.isEmailCapable(false));
        assertFalse(messages.isEmailCapable(true));

        messages.showEmailComposer(new String[] {"a@x.org", "b@x.org"}, "Hi", "<b>Come</b> play", true); // no HTML app
        // The test expects the HTML request not to fall back to the plain-text app.
        assertNull(nextStarted());
        messages.showEmailComposer(new String[] {"a@x.org", "b@x.org"}, "Hi", "Come play", false);
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        assertArrayEquals(new String[] {"a@x.org", "b@x.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come play", email.getStringExtra(Intent.EXTRA_TEXT));

        messages.showSMSComposer(new String[] {"555", "777"}, "Join me");
        Intent text = nextStarted();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        // Recipients are joined with semicolons after the smsto scheme, and the body travels in
        // the sms_body extra.
        assertEquals("smsto:555;777", text.getDataString());
        assertEquals("Join me", text.getStringExtra("sms_body"));
    }

    @Test
    public void htmlMailAndSamsungSeparator()
    {
        IntentFilter html = new IntentFilter(Intent.ACTION_SEND);
        // addDataType throws a checked exception, and this test declares none, so it is rethrown
        // as an assertion failure.
        try
        {
            html.addDataType("text/html");
        }
        catch (IntentFilter.MalformedMimeTypeException e)
        {
            throw new AssertionError(e);
        }
        install("htmlmail", html);
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        install("sms", sms);
        // Set before the manager is built and the SMS composer is called; the comma-joined address
        // below depends on it.
        ShadowBuild.setManufacturer("Samsung");
        MessageManager messages = new MessageManager(activity);
        assertTrue(messages.isEmailCapable(true));
        assertFalse(messages.isEmailCapable(false));
        messages.showEmailComposer(new String[] {"a@x.org"}, "Hi", "<b>Come</b> play", true);
        Intent email = nextStarted();
        assertEquals("text/html", email.getType());
        // The extra is a CharSequence whose plain text no longer has the tags.
        assertEquals("Come play", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        messages.showSMSComposer(new String[] {"555", "777"}, "Join me");
        assertEquals("smsto:555,777", nextStarted().getDataString());
    }

    @Test
    public void nothingToSendWith()
    {
        MessageManager messages = new MessageManager(activity);
        // With no apps installed, both checks are false and neither composer starts anything.
        assertFalse(messages.isSmsCapable());
        assertFalse(messages.isEmailCapable(false));
        messages.showSMSComposer(new String[] {"555"}, "Join me");
        messages.showEmailComposer(new String[] {"a@x.org"}, "Hi", "Come play", false);
        assertNull(nextStarted());
    }
}
