/*
 * A Runnable whose constructor argument picks one of several unrelated jobs, run from a single
 * switch: flushing or resetting an ErrorLogger held by a shared TaggedDelegate, clearing a
 * Helpshift field, loading EmojiCompat inside a trace section, a full viewability pass over
 * tracked ad sessions, scheduling that pass on a Handler, a measurement call, and app-launch sync,
 * retry, migration and config work. The viewability pass (kind 4) is the core. It sorts every
 * active ad session into visible and not-visible sets kept in a shared ViewabilityCache, builds
 * JSON view trees, enqueues update tasks on the session publisher's EventQueue, clears the cache
 * and reports the device lock state. Kinds other than 0 to 7 flush the app reporter.
 */
package app.visibility;

import ads_mobile_sdk.AdSessionRegistry;
import ads_mobile_sdk.AdSessionTracker;
import ads_mobile_sdk.DeviceLockMonitor;
import ads_mobile_sdk.FriendlyObstruction;
import ads_mobile_sdk.OmidJsonUtils;
import ads_mobile_sdk.TrackedAdView;
import ads_mobile_sdk.ViewJsonFactory;
import ads_mobile_sdk.ViewTrackingState;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import adsession.SessionFlushTask;
import adsession.SessionUpdateTask;
import adsession.ViewUtils;

import androidx.emoji2.text.EmojiCompat;

import com.facebook.a_2;
import com.facebook.appevents.k_2;
import com.google.android.gms.internal.measurement.zzkm;
import com.google.firebase.messaging.p_2;
import com.helpshift.Helpshift;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.b_2;

import config.ConfigStore;

import app.dispatch.TaggedDelegate;

import app.factory.ComponentFactory;
import app.factory.MigrationTask;

import app.core2.MultiTypeHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import logging.ErrorLogger;

import migration.MigrationRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import queue.EventQueue;

import remoteconfig.ConfigManager;

import services.AppServices;

import sync.SyncStore;

import trace.TraceConfig;

import upload.RetryEventsTask;
import upload.UploadEventsTask;

import viewability.ViewabilityCache;

import app.media.TaggedWrapper;

/**
 * Instances hold no state apart from the kind, so one object can be posted and rerun as often as
 * needed.
 */
public final class ViewabilityTask implements Runnable {
    /**
     * Shared instance for kind 6, so callers can post it without allocating a new task.
     */
    public static final ViewabilityTask flushTask = new ViewabilityTask(6);
    /**
     * Fixed at construction. It alone decides which switch branch run() takes.
     */
    public final int taskKind;

    public ViewabilityTask(int i) {
        this.taskKind = i;
    }

    @Override
    public final void run() {
        switch (this.taskKind) {
            case 0: {
                // Kinds 0 and 1 both create the shared TaggedDelegate with tag 9 if it is absent,
                // so whichever runs first creates it and the other reuses it.
                if (TaggedDelegate.instance == null) {
                    TaggedDelegate.instance = new TaggedDelegate(9);
                }
                // When the delegate has no target, the cast yields null and the task ends without
                // side effects.
                ErrorLogger errorLogger = (ErrorLogger) TaggedDelegate.instance.target;
                if (errorLogger != null) {
                    errorLogger.flush();
                    return;
                }
                return;
            }
            case 1: {
                if (TaggedDelegate.instance == null) {
                    TaggedDelegate.instance = new TaggedDelegate(9);
                }
                ErrorLogger errorLogger = (ErrorLogger) TaggedDelegate.instance.target;
                if (errorLogger != null) {
                    errorLogger.reset();
                    return;
                }
                return;
            }
            case 2:
                // Clears a Helpshift static field by passing null to its accessor.
                Helpshift.access$002(null);
                return;
            case 3:
                try {
                    int traceLevel = TraceConfig.level;
                    // The section must be closed on both paths. The catch ends it before
                    // rethrowing and the normal path ends it after the try, so begin and end stay
                    // paired.
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    // EmojiCompat.get() is only reached once the library has been configured. An
                    // unconfigured app makes this task a no-op apart from the trace section.
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                    }
                } catch (Throwable th) {
                    int traceLevel = TraceConfig.level;
                    Trace.endSection();
                    throw th;
                }
                Trace.endSection();
                return;
            case 4: {
                AdSessionTracker adSessionTracker = AdSessionTracker.INSTANCE;
                // Per-session state from the previous pass is dropped before the new pass starts.
                adSessionTracker.sessions.clear();
                Collection<TrackedAdView> unmodifiableCollection = Collections.unmodifiableCollection(AdSessionRegistry.instance.trackedViews);
                for (TrackedAdView trackedAdView : unmodifiableCollection) {
                    trackedAdView.getClass();
                }
                // Start time of the pass. It is subtracted from the clock after the cache is
                // cleared to get the pass duration.
                adSessionTracker.frameStartNanos = System.nanoTime();
                ViewabilityCache viewabilityCache = adSessionTracker.viewCache;
                viewabilityCache.getClass();
                AdSessionRegistry adSessionRegistry = AdSessionRegistry.instance;
                // These collections belong to the shared cache and are reused on every pass. The
                // code below fills them, and all of them except focusCache are cleared before the
                // pass ends.
                HashMap viewStates = (HashMap) viewabilityCache.viewStates;
                HashMap viewAdIds = (HashMap) viewabilityCache.viewAdIds;
                HashSet hiddenViews = (HashSet) viewabilityCache.hiddenViews;
                HashSet pipIds = (HashSet) viewabilityCache.pipIds;
                HashMap adViewsById = (HashMap) viewabilityCache.adViewsById;
                HashMap notVisibleReasons = (HashMap) viewabilityCache.notVisibleReasons;
                HashSet visibleIds = (HashSet) viewabilityCache.visibleIds;
                HashSet notVisibleIds = (HashSet) viewabilityCache.notVisibleIds;
                // With no registry, nothing is classified, both id sets stay empty and the pass
                // ends in a SessionFlushTask.
                if (adSessionRegistry != null) {
                    Collection<TrackedAdView> trackedViews = Collections.unmodifiableCollection(adSessionRegistry.trackedViews);
                    for (TrackedAdView trackedAdView : trackedViews) {
                        View adView = (View) trackedAdView.viewRef.get();
                        // Inactive or paused sessions are skipped entirely, so they appear in
                        // neither the visible nor the not-visible set this pass.
                        if (trackedAdView.isActive && !trackedAdView.isPaused) {
                            String adSessionId = trackedAdView.adSessionId;
                            // The view reference has been cleared, so no view is stored in
                            // adViewsById and the not-visible JSON below is built with a null
                            // view.
                            if (adView == null) {
                                notVisibleIds.add(adSessionId);
                                notVisibleReasons.put(adSessionId, "noAdView");
                            } else {
                                Context context = adView.getContext();
                                Activity activity = null;
                                // Unwraps ContextWrapper layers until an Activity is found or a
                                // non-wrapper base is reached. For example, a view inflated
                                // through a theme wrapper around an Activity needs one unwrap.
                                while (true) {
                                    if (!(context instanceof ContextWrapper)) {
                                        break;
                                    } else if (context instanceof Activity) {
                                        activity = (Activity) context;
                                        break;
                                    } else {
                                        context = ((ContextWrapper) context).getBaseContext();
                                    }
                                }
                                // Picture-in-picture is tracked per session, and it also bypasses
                                // the window-focus check below.
                                boolean isInPictureInPictureMode = activity != null ? activity.isInPictureInPictureMode() : false;
                                if (isInPictureInPictureMode) {
                                    pipIds.add(adSessionId);
                                }
                                boolean isAttachedToWindow = adView.isAttachedToWindow();
                                String reason = null;
                                if (!isAttachedToWindow) {
                                    reason = "notAttached";
                                } else {
                                    // focusCache is a WeakHashMap that survives across passes, so
                                    // entries vanish once their views are collected.
                                    WeakHashMap focusCache = (WeakHashMap) viewabilityCache.focusCache;
                                    Boolean markedUnfocused;
                                    // A focused view drops its cache entry. An unfocused view
                                    // counts as unfocused only if the cache already holds TRUE for
                                    // it. On its first unfocused pass it is stored as FALSE and
                                    // still goes through the obstruction walk.
                                    if (adView.hasWindowFocus()) {
                                        focusCache.remove(adView);
                                        markedUnfocused = Boolean.FALSE;
                                    } else if (focusCache.containsKey(adView)) {
                                        markedUnfocused = (Boolean) focusCache.get(adView);
                                    } else {
                                        markedUnfocused = Boolean.FALSE;
                                        focusCache.put(adView, markedUnfocused);
                                    }
                                    if (!markedUnfocused || isInPictureInPictureMode) {
                                        // Walk up the hierarchy until a view reports why it hides the ad
                                        HashSet<View> visitedViews = new HashSet<>();
                                        View currentView = adView;
                                        // Walks from the ad view to the hierarchy root and stops
                                        // at the first view that reports a reason. Only if no view
                                        // in the chain reports one are all the visited views added
                                        // to hiddenViews.
                                        while (currentView != null) {
                                            reason = ViewUtils.getObstructionReason(currentView);
                                            if (reason != null) {
                                                break;
                                            }
                                            visitedViews.add(currentView);
                                            ViewParent parent = currentView.getParent();
                                            currentView = parent instanceof View ? (View) parent : null;
                                        }
                                        if (reason == null) {
                                            hiddenViews.addAll(visitedViews);
                                        }
                                    } else {
                                        // Only reached when the cached flag is TRUE and the
                                        // activity is not in picture-in-picture mode.
                                        reason = "noWindowFocus";
                                    }
                                }
                                if (reason == null) {
                                    // The ad view is mapped to its session id. Each friendly
                                    // obstruction view gets a ViewTrackingState, and an
                                    // obstruction view shared by several sessions collects all of
                                    // their ids in one state.
                                    visibleIds.add(adSessionId);
                                    viewAdIds.put(adView, adSessionId);
                                    for (FriendlyObstruction obstruction : (ArrayList<FriendlyObstruction>) trackedAdView.obstructions.items) {
                                        View obstructionView = (View) obstruction.viewRef.get();
                                        if (obstructionView != null) {
                                            ViewTrackingState viewTrackingState = (ViewTrackingState) viewStates.get(obstructionView);
                                            if (viewTrackingState != null) {
                                                viewTrackingState.adIds.add(adSessionId);
                                            } else {
                                                viewStates.put(obstructionView, new ViewTrackingState(obstruction, adSessionId));
                                            }
                                        }
                                    }
                                } else if (reason != "noWindowFocus") {
                                    // Sessions whose reason is "noWindowFocus" go into neither
                                    // set, so they get no update task this pass. Any other reason
                                    // records the session, its view and the reason.
                                    notVisibleIds.add(adSessionId);
                                    adViewsById.put(adSessionId, adView);
                                    notVisibleReasons.put(adSessionId, reason);
                                }
                            }
                        }
                    }
                }
                // A single timestamp is shared by every SessionUpdateTask enqueued in this pass.
                long nanoTime = System.nanoTime();
                MultiTypeHolder multiTypeHolder = adSessionTracker.jsonFactories;
                // The secondary factory builds the empty top-level JSON objects. The primary
                // factory builds the per-ad-view JSON for not-visible sessions.
                ViewJsonFactory viewJsonFactory = (ViewJsonFactory) multiTypeHolder.secondary;
                MultiTypeHolder sessionPublisher = adSessionTracker.sessionPublisher;
                // Each not-visible session gets its own tree and its own SessionUpdateTask, whose
                // id set holds just that session, with final argument 0.
                if (notVisibleIds.size() > 0) {
                    for (String sessionId : (HashSet<String>) notVisibleIds) {
                        JSONObject buildViewJson = viewJsonFactory.buildViewJson((View) null);
                        View hiddenAdView = (View) adViewsById.get(sessionId);
                        ViewJsonFactory adViewJsonFactory = (ViewJsonFactory) multiTypeHolder.primary;
                        String notVisibleReason = (String) notVisibleReasons.get(sessionId);
                        if (notVisibleReason != null) {
                            JSONObject adViewJson = adViewJsonFactory.buildViewJson(hiddenAdView);
                            try {
                                // Each put has its own catch, so a failure on one key is logged
                                // and the other key and the enqueue still go ahead.
                                adViewJson.put("adSessionId", sessionId);
                            } catch (JSONException e) {
                                Log.e("OMIDLIB", "Error with setting ad session id", e);
                            }
                            try {
                                adViewJson.put("notVisibleReason", notVisibleReason);
                            } catch (JSONException e) {
                                Log.e("OMIDLIB", "Error with setting not visible reason", e);
                            }
                            OmidJsonUtils.addChild(buildViewJson, adViewJson);
                        }
                        OmidJsonUtils.finalizeJson(buildViewJson);
                        HashSet sessionIds = new HashSet();
                        sessionIds.add(sessionId);
                        ((EventQueue) sessionPublisher.secondary).enqueue(new SessionUpdateTask(sessionPublisher, sessionIds, buildViewJson, nanoTime, 0));
                    }
                }
                // All visible sessions share one tree and one SessionUpdateTask with final
                // argument 1. When none are visible, a SessionFlushTask is enqueued instead, even
                // if not-visible updates were queued above.
                if (visibleIds.size() > 0) {
                    JSONObject treeJson = viewJsonFactory.buildViewJson((View) null);
                    viewJsonFactory.getClass();
                    ArrayList rootViews = new ArrayList();
                    AdSessionRegistry currentRegistry = AdSessionRegistry.instance;
                    if (currentRegistry != null) {
                        Collection<TrackedAdView> registeredViews = Collections.unmodifiableCollection(currentRegistry.trackedViews);
                        // Used as an identity set, so several ads in the same window add their
                        // shared root view only once. Its capacity is sized from the registry
                        // size.
                        IdentityHashMap identityHashMap = new IdentityHashMap((registeredViews.size() * 2) + 3);
                        for (TrackedAdView trackedAdView : registeredViews) {
                            View adView = (View) trackedAdView.viewRef.get();
                            // Unlike the classification pass, this check looks at all registered
                            // views, not only the active and unpaused ones.
                            if (adView != null && adView.isAttachedToWindow() && adView.isShown()) {
                                boolean transparent = false;
                                View currentView = adView;
                                // Excludes the ad if it or any ancestor has an alpha of exactly 0.
                                // Any alpha above 0, however small, lets the walk continue to the
                                // root.
                                while (true) {
                                    if (currentView == null) {
                                        break;
                                    } else if (currentView.getAlpha() != 0.0f) {
                                        ViewParent parent = currentView.getParent();
                                        currentView = parent instanceof View ? (View) parent : null;
                                    } else {
                                        transparent = true;
                                        break;
                                    }
                                }
                                if (!transparent) {
                                    View rootView = adView.getRootView();
                                    if (rootView != null && !identityHashMap.containsKey(rootView)) {
                                        identityHashMap.put(rootView, rootView);
                                        // Keep root views ordered by elevation
                                        float rootZ = rootView.getZ();
                                        // Insertion keeps rootViews sorted by ascending Z, with
                                        // ties going after existing entries. For example, with Zs
                                        // [0, 4] and a new root of Z 2, size drops from 2 to 1 and
                                        // the list becomes [0, 2, 4].
                                        int size = rootViews.size();
                                        while (size > 0 && ((View) rootViews.get(size - 1)).getZ() > rootZ) {
                                            size--;
                                        }
                                        rootViews.add(size, rootView);
                                    }
                                }
                            }
                        }
                    }
                    Iterator iterator = rootViews.iterator();
                    while (iterator.hasNext()) {
                        View rootView = (View) iterator.next();
                        // Subtrees are appended lowest elevation first, in the order built above,
                        // using the secondary factory's rootFactory.
                        adSessionTracker.appendView(rootView, (ViewJsonFactory) viewJsonFactory.rootFactory, treeJson, false);
                    }
                    OmidJsonUtils.finalizeJson(treeJson);
                    ((EventQueue) sessionPublisher.secondary).enqueue(new SessionUpdateTask(sessionPublisher, visibleIds, treeJson, nanoTime, 1));
                } else {
                    ((EventQueue) sessionPublisher.secondary).enqueue(new SessionFlushTask(sessionPublisher));
                }
                // The cache is reset so the next pass starts empty, and dirty is set to false.
                // focusCache is deliberately left as is, since its FALSE entries must carry over.
                viewAdIds.clear();
                viewStates.clear();
                adViewsById.clear();
                hiddenViews.clear();
                visibleIds.clear();
                notVisibleIds.clear();
                notVisibleReasons.clear();
                viewabilityCache.dirty = false;
                pipIds.clear();
                // Wall-clock duration of the pass in nanoseconds, from frameStartNanos to now.
                long elapsedNanos = System.nanoTime() - adSessionTracker.frameStartNanos;
                ArrayList listeners = adSessionTracker.listeners;
                if (listeners.size() > 0) {
                    Iterator listenerIterator = listeners.iterator();
                    if (listenerIterator.hasNext()) {
                        if (listenerIterator.next() == null) {
                            TimeUnit.NANOSECONDS.toMillis(elapsedNanos);
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                // After each pass the current keyguard lock state goes to lockListeners and is
                // then stored in locked. Nothing happens if the context has been collected or the
                // keyguard service is unavailable.
                DeviceLockMonitor deviceLockMonitor = DeviceLockMonitor.INSTANCE;
                Context monitorContext = (Context) deviceLockMonitor.contextRef.get();
                if (monitorContext != null) {
                    // "keyguard" is the value of Context.KEYGUARD_SERVICE.
                    KeyguardManager keyguardManager = (KeyguardManager) monitorContext.getSystemService("keyguard");
                    if (keyguardManager != null) {
                        boolean isDeviceLocked = keyguardManager.isDeviceLocked();
                        deviceLockMonitor.dispatchLockState(deviceLockMonitor.lockListeners, isDeviceLocked);
                        deviceLockMonitor.locked = isDeviceLocked;
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                // With no handler, nothing is scheduled. Otherwise frameRunnable is posted at once
                // and delayedRunnable 200 ms later, both on the same handler.
                Handler handler = AdSessionTracker.handler;
                if (handler != null) {
                    handler.post(AdSessionTracker.frameRunnable);
                    AdSessionTracker.handler.postDelayed(AdSessionTracker.delayedRunnable, 200L);
                    return;
                }
                return;
            }
            case 6:
                zzkm.zzc();
                return;
            case 7: {
                AppServices appServices = AppServices.INSTANCE;
                SyncStore syncStore = appServices.syncStore;
                // The timestamp read, the window check and the timestamp update all happen under
                // the store's lock, so concurrent runs cannot both pass the check for the same
                // window.
                synchronized (syncStore) {
                    long lastSync = ((a_2) ((TaggedWrapper) syncStore.storage).target).b("app_launch_last_sync_timestamp");
                    long currentTimeMillis = System.currentTimeMillis();
                    // 86400000 ms is 24 hours. The upload needs more than a full day since the
                    // previous sync and a different day index from integer division of epoch
                    // millis. The timestamp is written only when that check passes, so the gap is
                    // measured from the last sync, not the last run.
                    if (currentTimeMillis > lastSync + 86400000L) {
                        long checkTime = System.currentTimeMillis();
                        // Example: lastSync 864,001,000 is day 10. A current time of 950,401,001
                        // exceeds lastSync + 86,400,000 and falls in day 11, so the sync runs.
                        if (lastSync / 86400000L != checkTime / 86400000L) {
                            // The timestamp is written before pending events are collected. A
                            // window with nothing pending still counts as synced.
                            syncStore.updateLastSync(currentTimeMillis);
                            JSONArray collectPending = syncStore.collectPending();
                            if (collectPending.length() != 0) {
                                ((b_2) ((p_2) syncStore.runner).b_4).I(new UploadEventsTask(syncStore, collectPending, currentTimeMillis));
                            }
                        }
                    }
                }
                // The retry runs on every kind-7 run, independent of the 24-hour window above,
                // whenever the storage reports failed events.
                SyncStore retryStore = appServices.syncStore;
                JSONArray failedEvents = ((TaggedWrapper) retryStore.storage).getFailedEvents();
                if (failedEvents.length() != 0) {
                    ((b_2) ((p_2) retryStore.runner).b_4).I(new RetryEventsTask(retryStore, failedEvents, 1));
                }
                Object fallback = MigrationRunner.fallback;
                ComponentFactory componentFactory = appServices.factory;
                ConfigStore configStore = appServices.configStore;
                p_2 taskRunner = appServices.taskRunner;
                Application application = appServices.application;
                TaggedWrapper tagged = appServices.tagged;
                // A fresh MigrationRunner is built from the app services on each run. Its
                // preferences decide whether a MigrationTask of kind 3 is queued.
                MigrationRunner migrationRunner = new MigrationRunner(application, componentFactory, tagged, configStore, taskRunner);
                SharedPreferences sharedPreferences = migrationRunner.prefs;
                int migrationState = sharedPreferences.getInt("migration_state", 0);
                // Migration states 0 and 1 never queue the task. Any other state queues it only
                // while "failure_logs_synced" is false or absent.
                if (migrationState != 1 && migrationState != 0 && !sharedPreferences.getBoolean("failure_logs_synced", false)) {
                    ((b_2) migrationRunner.worker.b_4).I(new MigrationTask(migrationRunner, 3));
                }
                ConfigManager configManager = appServices.config;
                // A config post happens only when no sync is in progress, one is needed and k_2.x
                // rejects the push token. That path returns early and skips the reporter step
                // below.
                if (!configManager.isInProgress() && configManager.needsSync()) {
                    TaggedWrapper taggedWrapper = configManager.tagged;
                    if (!k_2.x(taggedWrapper.getPushToken())) {
                        String pushToken = taggedWrapper.getPushToken();
                        HashMap buildParams = configManager.buildParams();
                        TaggedWrapper callback = new TaggedWrapper(configManager, 16);
                        // The push token and request params are posted with false as the third
                        // argument, and a TaggedWrapper with tag 16 around the manager serves as
                        // the callback.
                        configManager.network.post(pushToken, buildParams, false, callback);
                        return;
                    }
                }
                // report() runs only when services are not yet initialized and no config post was
                // made above.
                if (appServices.initialized) {
                    return;
                }
                appServices.reporter.report();
                return;
            }
            default:
                // Every kind outside 0 to 7 ends up here and flushes the app reporter.
                AppServices.INSTANCE.reporter.flush();
                return;
        }
    }
}
