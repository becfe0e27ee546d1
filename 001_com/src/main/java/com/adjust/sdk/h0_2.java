/*
 * Runnable that performs one of several startup tasks on a Context, chosen by the mode number.
 * Mode 1 starts a one-thread executor that reruns this class in mode 2, and mode 2 calls
 * StartupRunner.start. Mode 3 syncs per-app locales on Android 13 and later. Mode 0 and any other
 * mode each pass the context to one static call. Mode 3 sets LocaleDelegate.localesSynced on every
 * path, including older versions.
 */
package com.adjust.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import appdelegate.ContextLocaleDelegate;
import appdelegate.LocaleDelegate;
import appdelegate.LocaleServiceHelper;
import appdelegate.LocaleTags;

import com.applovin.impl.oa_2;
import com.tapjoy.TJTracking;

import containers.CompactSet;
import containers.CompactSetIterator;

import localization.LocaleListWrapper;
import localization.Locales;

import prefs.LocalePrefs;

import startup.StartupRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class h0_2 implements Runnable {
    public final int a;
    public final Context b;

    public h0_2(final Context context, final int mode) {
        this.a = mode;
        this.b = context;
    }

    @Override
    public void run() {
        switch (this.a) {
            case 0:
                AdjustInstance.c(b);
                break;
            case 1:
                // The pool has a core size of 0, a limit of one thread and zero keep-alive. The
                // task runs off the calling thread, and the thread ends once the queue is empty.
                Executor singleThreadExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
                singleThreadExecutor.execute(new h0_2(b, 2));
                break;
            case 2:
                StartupRunner.start(b, new oa_2(1), StartupRunner.defaults, false);
                break;
            case 3: {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    androidx.room.m0_2 sharedHolder = LocaleDelegate.sharedHolder;
                    ComponentName componentName = new ComponentName(b,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // Work is done only while the metadata holder component is not yet enabled.
                    // Because the component is enabled at the end, later runs skip the locale
                    // copy.
                    if (b.getPackageManager().getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        // Locales currently held by the system service of the first live delegate
                        Locales appLocales;
                        resolve: {
                            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                                // Takes the locale service of the first weakly held delegate that
                                // is still alive and has a context. Cleared entries and delegates
                                // without a context are skipped. If that service is null or no
                                // such delegate exists, the result is EMPTY.
                                CompactSet delegates = LocaleDelegate.activeDelegates;
                                CompactSetIterator iterator = new CompactSetIterator(delegates);
                                while (true) {
                                    Object localeService;
                                    if (iterator.hasNext()) {
                                        LocaleDelegate delegate = (LocaleDelegate) ((WeakReference) iterator.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = ((ContextLocaleDelegate) delegate).context;
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        localeService = delegateContext.getSystemService("locale");
                                    } else {
                                        localeService = null;
                                    }
                                    if (localeService != null) {
                                        LocaleList list = LocaleServiceHelper.getApplicationLocales(localeService);
                                        appLocales = new Locales(new LocaleListWrapper(list));
                                        break resolve;
                                    }
                                    // A null service ends the search here instead of trying the
                                    // next delegate.
                                    break;
                                }
                                appLocales = Locales.EMPTY;
                            } else {
                                appLocales = LocaleDelegate.storedLocales;
                                if (appLocales == null) {
                                    appLocales = Locales.EMPTY;
                                }
                            }
                        }
                        // Copy the stored locales to the system service when it has none
                        if (appLocales.wrapper.list.isEmpty()) {
                            String savedAppLocales = LocalePrefs.readLocaleTags(b);
                            Object systemService = b.getSystemService("locale");
                            if (systemService != null) {
                                LocaleServiceHelper.setApplicationLocales(systemService, LocaleTags.parse(savedAppLocales));
                            }
                        }
                        // DONT_KILL_APP keeps the process alive while the component's enabled
                        // state changes.
                        b.getPackageManager()
                                .setComponentEnabledSetting(
                                        componentName,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                    }
                }
                // Set on every path of mode 3, including versions below Android 13 and runs where
                // the component was already enabled.
                LocaleDelegate.localesSynced = true;
                break;
            }
            default:
                TJTracking.a(b);
                break;
        }
    }
}
