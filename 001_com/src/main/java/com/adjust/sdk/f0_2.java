/*
 * Runnable whose constructor picks one of three tasks, stored in a, with c holding the target
 * object and b a flag. Task 0 passes the flag and the handler to ActivityHandler.t0. Task 1 stores
 * the flag as the analytics default data-collection state, logs when nothing changed or when the
 * effective state disagrees, and then asks the controller to update. Task 2 clears the flag.
 */
package com.adjust.sdk;

import analytics.AnalyticsController;
import analytics.AnalyticsCore;
import analytics.AnalyticsLog;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.Objects;

public final class f0_2 implements Runnable {
    public final int a;
    public final Object c;
    public boolean b;

    public f0_2(final boolean enabled, final ActivityHandler activityHandler) {
        this.a = 0;
        this.c = activityHandler;
        this.b = enabled;
    }

    public f0_2(AnalyticsController sdkControllerCore, final boolean enabled) {
        this.a = 1;
        this.b = enabled;
        this.c = Objects.requireNonNull(sdkControllerCore);
    }

    public f0_2(AspectRatioFrameLayout frameLayout) {
        this.a = 2;
        this.c = frameLayout;
    }

    @Override
    public void run() {
        switch (this.a) {
            case 0:
                ActivityHandler.t0(b, (ActivityHandler) c);
                break;
            case 1:
                AnalyticsController controller = (AnalyticsController) this.c;

                final var configRemote = (AnalyticsCore) controller.core;

                boolean previousStateIsEnabled = configRemote.isDataCollectionEnabled();
                // A null default counts as false, so an unset default compared with b false reads
                // as unchanged.
                boolean previousDefaultEnabled = configRemote.defaultDataCollectionEnabled != null && configRemote.defaultDataCollectionEnabled;

                final var dataEnabled = b;
                configRemote.defaultDataCollectionEnabled = dataEnabled;
                // Logged at info level when the new default equals the previous one, for example
                // when the previous default is true and b is true.
                if (previousDefaultEnabled == dataEnabled) {
                    final AnalyticsLog logger = configRemote.log;
                    AnalyticsCore.checkReady(logger);
                    logger.info.logValue(dataEnabled, "Default data collection state already set to");
                }

                // Warns when the effective state did not change, or when it now differs from the
                // new default. Both sides of the second test treat a null default as false.
                if (configRemote.isDataCollectionEnabled() == previousStateIsEnabled
                        || configRemote.isDataCollectionEnabled()
                                != (configRemote.defaultDataCollectionEnabled != null && configRemote.defaultDataCollectionEnabled)) {
                    final AnalyticsLog logger2 = configRemote.log;
                    AnalyticsCore.checkReady(logger2);
                    logger2.warning.logValues("Default data collection is different than actual status", dataEnabled, previousStateIsEnabled);
                }

                // This runs after the default is stored at the top of this case, so the update
                // sees the new value.
                controller.updateDataCollection();
                break;
            default:
                this.b = false;
                int unused = AspectRatioFrameLayout.d;
                ((AspectRatioFrameLayout) this.c).getClass();
                break;
        }
    }
}
