/*
 * Relays full-screen ad events (shown, dismissed, error) to the activity's UI thread. Each
 * override builds a task, posts it with runOnUiThread, and then passes the bundle on to the
 * superclass. Show and dismiss tasks hold this callback; error tasks also get the activity, ad
 * unit id, payload and error-code map.
 */
package app.ads;

import ads_mobile_sdk.o01;

import android.app.Activity;
import android.os.Bundle;

import androidx.compose.ui.platform.o1_2;

import java.util.Map;

public final class FullScreenCallback extends o1_2 {
    public final Activity activity;
    public final String adUnitId;
    public final String payload;
    public final Object errorCodes;
    public final AdOwner adOwner;

    public FullScreenCallback(AdOwner adOwner, o01 adDelegate, Activity activity, String adUnitId, String payload, Map errorCodes) {
        super(adDelegate);
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.payload = payload;
        this.errorCodes = errorCodes;
        this.adOwner = adOwner;
    }

    @Override
    public final void onDismissed(Bundle bundle) {
        // The task gets 1 here and 0 in onShown; that integer is all that tells the two tasks
        // apart.
        FullScreenEventTask dismissWrapper = new FullScreenEventTask(this, 1);
        this.activity.runOnUiThread(dismissWrapper);
        super.onDismissed(bundle);
    }

    @Override
    public final void onError(Bundle bundle) {
        // errorCodes is stored as Object, so it is cast back to the Map given to the constructor.
        FullScreenErrorTask callsing = new FullScreenErrorTask(this, this.activity, this.adUnitId, this.payload, (Map) this.errorCodes);
        this.activity.runOnUiThread(callsing);
        super.onError(bundle);
    }

    @Override
    public final void onShown(Bundle bundle) {
        FullScreenEventTask showWrapper = new FullScreenEventTask(this, 0);
        this.activity.runOnUiThread(showWrapper);
        super.onShown(bundle);
    }
}
