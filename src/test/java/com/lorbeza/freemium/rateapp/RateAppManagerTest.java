/*
 * Shows the rate prompt on a launched GameActivity and taps its positive button, which must start
 * a market intent for the game's store page. A second tryToShowPopup on the same manager must then
 * show no dialog. The value 8 checked for the neutral button is Android's View.GONE.
 */
package com.lorbeza.freemium.rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older rate prompt, for the activity it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class RateAppManagerTest
{
    @Test
    public void firstPromptRatesAndOpensTheStorePage()
    {
        GameActivity activity = StartTest.launch(null).get();
        RateAppManager rate = new RateAppManager(activity);
        rate.init(3, 10);
        rate.tryToShowPopup("Enjoying the game?", "Rate", "", "");
        // Idling the main looper lets any work the prompt posted to the UI thread run before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Empty labels leave those buttons out.
        assertEquals(8, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.belbeza.judi", shadowOf(activity).getNextStartedActivity().getDataString());

        // Resetting the dialog history means a null from getLatestDialog below shows that no new
        // dialog appeared, not merely that the first one is still the latest.
        ShadowDialog.reset();
        rate.tryToShowPopup("Enjoying the game?", "Rate", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
