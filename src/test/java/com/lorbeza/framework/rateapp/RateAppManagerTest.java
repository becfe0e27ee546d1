/*
 * Tests RateAppManager's prompt, set up with init(7, 30), using Robolectric's clock, dialogs and
 * package info. prompt() resets the dialog record, asks the manager to show, drains the main
 * looper, and returns the dialog only if it is showing. ShadowSystemClock moves time forward, so
 * each test walks through days and checks when the prompt returns after each button.
 */
package com.lorbeza.framework.rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The framework's rate prompt: when it is due, its buttons, and the store page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class RateAppManagerTest
{
    private GameActivity activity;
    private RateAppManager rate;

    @Before
    public void setUp()
    {
        activity = StartTest.launch(null).get();
        rate = new RateAppManager();
        // As the second test shows, 7 is the number of days to wait after Later and 30 after No
        // thanks.
        rate.init(7, 30);
    }

    /** Tries the prompt; the dialog shown, or null. */
    private AlertDialog prompt()
    {
        ShadowDialog.reset();
        rate.tryToShowPopup("Enjoying the game?", "Rate", "Later", "No thanks");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing counts as no prompt.
        return dialog == null || !dialog.isShowing() ? null : (AlertDialog) dialog;
    }

    private static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void daysLater(int days)
    {
        ShadowSystemClock.advanceBy(Duration.ofDays(days));
    }

    @Test
    public void rateOpensTheStorePageOnce()
    {
        AlertDialog dialog = prompt();
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Rate starts a market intent for this package, and once the app is rated, there is still
        // no prompt a year later.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.belbeza.judi", store.getDataString());
        daysLater(365);
        assertNull(prompt());
    }

    @Test
    public void laterAndCancelDelayTheNextPromptAndANewVersionAsksAgain()
    {
        // After Later, there is no prompt at day 6 and a prompt at day 7.
        press(prompt(), DialogInterface.BUTTON_NEUTRAL);
        daysLater(6);
        assertNull(prompt());
        daysLater(1);
        // After No thanks, there is no prompt at day 29 and a prompt at day 30.
        press(prompt(), DialogInterface.BUTTON_NEGATIVE);
        daysLater(29);
        assertNull(prompt());
        daysLater(1);
        // No app can open the store page here: the game goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The press still counts as rated: there is no prompt 7 days later.
        press(prompt(), DialogInterface.BUTTON_POSITIVE);
        daysLater(7);
        assertNull(prompt());
        // Version 2 has not been rated: the prompt comes back after the later delay.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).setLongVersionCode(2);
        assertTrue(prompt() != null);
    }
}
