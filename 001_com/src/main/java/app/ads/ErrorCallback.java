/*
 * Reports ad errors on the UI thread: onError builds a task from the activity, ad unit id, payload
 * and error-code map, posts it with runOnUiThread, then lets the superclass handle the bundle.
 */
package app.ads;

import ads_mobile_sdk.o01;

import android.app.Activity;
import android.os.Bundle;

import androidx.compose.ui.platform.o1_2;
import androidx.room.c0_2;

import java.util.Map;

public final class ErrorCallback extends o1_2 {
    public final Activity activity;
    public final String adUnitId;
    public final String payload;
    public final Object errorCodes;

    public ErrorCallback(AdOwner adOwner, o01 adDelegate, Activity activity, String adUnitId, String payload, Map errorCodes) {
        super(adDelegate);
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.payload = payload;
        this.errorCodes = errorCodes;
    }

    @Override
    public final void onError(Bundle bundle) {
        c0_2 callsingW = new c0_2(this.activity, this.adUnitId, this.payload, this.errorCodes, 2);
        // Runs the task at once if already on the UI thread, otherwise queues it, so it may finish
        // after the superclass call.
        this.activity.runOnUiThread(callsingW);
        super.onError(bundle);
    }
}
