/*
 * Inflates the dialog footer's layout under Robolectric and checks the cancel button's default
 * text. It then sets both buttons' texts, colours and click handlers, and checks that each one
 * took effect on the matching TextView.
 */
package com.dialog.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The dialog footer, inflated from its layout, driven through its setters. */
@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest
{
    @Test
    public void textsColoursAndClicks()
    {
        // The layout is inflated with no parent, and the cast checks that the layout's root is a
        // DlgTwoBtn.
        DlgTwoBtn footer = (DlgTwoBtn) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dlg_two_btn, null);
        TextView cancel = footer.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = footer.findViewById(R.id.dlg_two_btn_sure);
        // Before any setter runs, the cancel text comes from the layout.
        assertEquals("Cancel", cancel.getText().toString());

        final List<String> clicks = new ArrayList<String>();
        footer.setCancelText("Not now");
        footer.setSureText("Buy");
        footer.setCancelColor(Color.GRAY);
        footer.setSureColor(Color.GREEN);
        footer.setCancelClick(v -> clicks.add("cancel"));
        footer.setSureClick(v -> clicks.add("sure"));
        // Sure is clicked first, so the order of the list shows that each handler is bound to its
        // own button and not to the other one.
        sure.performClick();
        cancel.performClick();
        assertEquals("Not now", cancel.getText().toString());
        assertEquals("Buy", sure.getText().toString());
        assertEquals(Color.GRAY, cancel.getCurrentTextColor());
        assertEquals(Color.GREEN, sure.getCurrentTextColor());
        assertEquals(List.of("sure", "cancel"), clicks);
    }
}
