package app.factory;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzoh;
import com.google.android.gms.measurement.internal.zzr;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.helpshift.activities.HSMainActivity;

import app.dispatch.TaggedDelegate;
import app.media.TaggedWrapper;
import app.runner.TaskDispatcher;
import ce.SyncStore;
import oe.CrashReportDaoHolder;
import ta.MetadataDecoder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one of many small actions chosen by kind; target and argument are cast to the types that
 * kind expects, so a mismatched pair fails with ClassCastException only when run, not at
 * construction. Every kind not matched below, including unknown values, takes the default branch.
 */
public final class SwitchRunnable implements Runnable {
   public final int kind;
   public final Object argument;
   public final Object target;

   public SwitchRunnable(int kind, Object target, Object argument) {
      this.kind = kind;
      this.argument = argument;
      this.target = target;
   }

   /**
    * Kind 7 is fixed here; a null connector is rejected at construction instead of when the retry
    * logic runs.
    */
   public SwitchRunnable(ServiceConnector connector, ConnectionResult result) {
      this.kind = 7;
      this.argument = result;
      Objects.requireNonNull(connector);
      this.target = connector;
   }

   /**
    * The delegate is only null-checked and not kept; the service goes into argument and the task
    * into target.
    */
   public SwitchRunnable(TaggedDelegate delegate, UploadService service, Runnable task) {
      this.kind = 8;
      this.argument = service;
      this.target = task;
      Objects.requireNonNull(delegate);
   }

   /**
    * The boolean is never read; it only gives this constructor a signature distinct from the
    * three-argument one.
    */
   public SwitchRunnable(Object argument, boolean unused, Object target, int kind) {
      this.kind = kind;
      this.argument = argument;
      this.target = target;
   }

   public SwitchRunnable(EventManager manager, Boolean enabled) {
      this.kind = 0;
      this.argument = enabled;
      Objects.requireNonNull(manager);
      this.target = manager;
   }

   public SwitchRunnable(EventManager manager, ConsentSettings settings) {
      this.kind = 1;
      this.argument = settings;
      Objects.requireNonNull(manager);
      this.target = manager;
   }

   public SwitchRunnable(ServiceClient client, ScreenInfo screen) {
      this.kind = 5;
      this.argument = screen;
      Objects.requireNonNull(client);
      this.target = client;
   }

   @Override
   public final void run() {
      switch (this.kind) {
      case 0:
         ((EventManager) target).setMeasurementEnabled((Boolean) argument, true);
         return;
      case 1: {
         EventManager manager = (EventManager) target;
         MeasurementRuntime runtime = (MeasurementRuntime) manager.a_5;
         PreferenceStore store = runtime.preferenceStore;
         MeasurementRuntime.ensureComponent(store);
         store.checkOnWorkerThread();
         store.checkOnWorkerThread();
         // Stored and proposed consent are compared by their source precedence before anything is
         // written.
         ConsentSettings stored = ConsentSettings.parse(store.getPreferences().getString("dma_consent_settings", null));
         ConsentSettings proposed = (ConsentSettings) argument;
         int storedSource = stored.source;
         int proposedSource = proposed.source;
         boolean canOverride = ConsentSources.canOverride(proposedSource, storedSource);
         MeasurementLogger logger = runtime.logger;
         // Only a proposal whose source may override the stored one is persisted; otherwise it is
         // logged and dropped with no other effect.
         if (canOverride) {
            SharedPreferences.Editor editor = store.getPreferences().edit();
            editor.putString("dma_consent_settings", proposed.serialized);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
            MeasurementRuntime.ensureLogger(logger);
            logger.debug.logWithArg(proposed, "Setting DMA consent(FE)");
            MeasurementRuntime current = (MeasurementRuntime) manager.a_5;
            // Services that support consent updates get a dedicated update task; otherwise full
            // app info is sent, and nothing is sent if the service is not ready.
            if (current.getServiceClient().isConsentUpdateSupported()) {
               ServiceClient client = current.getServiceClient();
               client.checkOnWorkerThread();
               client.checkInitialized();
               client.queue(new ConsentUpdateTask(client, 1));
            } else {
               ServiceClient client = current.getServiceClient();
               client.checkOnWorkerThread();
               client.checkInitialized();
               if (client.isServiceReady()) {
                  zzr appInfo = client.buildAppInfo(false);
                  client.queue(new ConsentSendTask(client, appInfo));
               }
            }
         } else {
            MeasurementRuntime.ensureLogger(logger);
            Integer source = proposedSource;
            logger.info.logWithArg(source, "Lower precedence consent source ignored, proposed source");
         }
         return;
      }
      case 2: {
         EventManager manager = ((AppMeasurementDynamiteService) target).a.eventManager;
         MeasurementRuntime.ensureEventManager(manager);
         ie.InterceptorBridge bridge = (ie.InterceptorBridge) argument;
         manager.checkOnWorkerThread();
         manager.checkInitialized();
         EventInterceptor interceptor = manager.eventInterceptor;
         // Re-setting the same bridge skips the check; a different bridge is checked against
         // whether no interceptor is set yet.
         if (bridge != interceptor) {
            com.google.android.gms.common.internal.e0_2.j("EventInterceptor already set.", interceptor == null);
         }
         manager.eventInterceptor = bridge;
         return;
      }
      case 3: {
         EventManager manager = (EventManager) target;
         manager.checkOnWorkerThread();
         // Below API 30 the triggers are ignored entirely and pending triggers are not processed.
         if (Build.VERSION.SDK_INT >= 30) {
            PreferenceStore store = ((MeasurementRuntime) manager.a_5).preferenceStore;
            MeasurementRuntime.ensureComponent(store);
            SparseArray timestamps = store.getTriggerTimestamps();
            for (zzoh trigger : (List<zzoh>) argument) {
               int id = trigger.h;
               // Skip triggers that are not newer than the stored timestamp
               if (timestamps.contains(id) && (Long) timestamps.get(id) >= trigger.g) {
                  continue;
               }
               manager.getPendingTriggers().add(trigger);
            }
            manager.processPendingTriggers();
         }
         return;
      }
      case 4: {
         MeasurementRuntime runtime = (MeasurementRuntime) ((EventManager) target).a_5;
         AppMetadata metadata = runtime.getAppMetadata();
         String previous = metadata.storedId;
         String value = (String) argument;
         // Only a change from a non-null id counts: the first assignment from null never fires
         // onIdChanged, while going from a value to null does.
         boolean changed = previous != null && !previous.equals(value);
         metadata.storedId = value;
         if (changed) {
            runtime.getAppMetadata().onIdChanged();
         }
         return;
      }
      case 5: {
         ServiceClient client = (ServiceClient) target;
         MeasurementService service = client.service;
         MeasurementRuntime runtime = (MeasurementRuntime) client.a_5;
         // Without a connected service the screen update is dropped after logging.
         if (service == null) {
            MeasurementLogger logger = runtime.logger;
            MeasurementRuntime.ensureLogger(logger);
            logger.error.log("Failed to send current screen to service");
         } else {
            try {
               ScreenInfo screen = (ScreenInfo) argument;
               // A null screen is sent as id 0 with null name and class.
               if (screen == null) {
                  service.setCurrentScreen(0L, null, null, runtime.context.getPackageName());
               } else {
                  service.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass, runtime.context.getPackageName());
               }
               // Reached only when the remote call did not throw.
               client.onServiceCallFinished();
            } catch (RemoteException e) {
               MeasurementLogger logger = runtime.logger;
               MeasurementRuntime.ensureLogger(logger);
               logger.error.logWithArg(e, "Failed to send current screen to the service");
            }
         }
         return;
      }
      case 6:
         ((ServiceConnector) target).client.onServiceDisconnected((ComponentName) argument);
         return;
      case 7: {
         ServiceClient client = ((ServiceConnector) target).client;
         // The service reference is cleared before deciding whether to retry.
         client.service = null;
         // Result code 7777 schedules this same runnable again after the configured delay on a
         // single-thread scheduler, created once and reused; any other code goes to the failure
         // handler.
         if (((ConnectionResult) argument).g == 7777) {
            if (client.retryExecutor == null) {
               client.retryExecutor = Executors.newScheduledThreadPool(1);
            }
            client.retryExecutor.schedule(new TaskDispatcher(this, 28), ((Long) ConfigFlags.SERVICE_RETRY_DELAY.get(null)).longValue(),
                  TimeUnit.MILLISECONDS);
         } else {
            client.handleConnectionFailure();
         }
         return;
      }
      case 8: {
         UploadService service = (UploadService) argument;
         service.checkReady();
         service.getWorker().checkOnWorkerThread();
         // The pending list is created lazily, so the first task also allocates it before the
         // queue is drained.
         if (service.pendingTasks == null) {
            service.pendingTasks = new ArrayList<>();
         }
         service.pendingTasks.add((Runnable) target);
         service.runPendingTasks();
         return;
      }
      case 9: {
         TaggedDelegate delegate = (TaggedDelegate) argument;
         Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
         ((JobCallback) (Service) delegate.service).onJobFinished((JobParameters) target);
         return;
      }
      case 10: {
         Context context = (Context) argument;
         TaskCompletionSource completion = (TaskCompletionSource) target;
         // Any Exception completes the task exceptionally; an Error propagates and leaves the task
         // incomplete.
         try {
            mb.Initializer.initialize(context);
            completion.setResult(null);
         } catch (Exception e) {
            completion.setException(e);
         }
         return;
      }
      case 11:
         ((p2.RecreationCallbacks) argument).recreatingToken = target;
         return;
      case 12:
         ((Application) argument).unregisterActivityLifecycleCallbacks((p2.RecreationCallbacks) target);
         return;
      case 13: {
         // Stops the activity through reflection; only a genuine "Unable to stop" failure is rethrown
         Object token = target;
         Object activityThread = argument;
         try {
            Method performStopWithReason = p2.RecreatorMethods.performStopWithReason;
            // The variant taking a reason string is preferred when it was found; otherwise the
            // two-argument method is used.
            if (performStopWithReason != null) {
               performStopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
            } else {
               p2.RecreatorMethods.performStop.invoke(activityThread, token, Boolean.FALSE);
            }
         } catch (RuntimeException e) {
            // Only an exception of exactly RuntimeException whose message starts with "Unable to
            // stop" is rethrown; subclasses are swallowed without logging, and other throwables,
            // including those wrapped by reflection, are logged.
            if (e.getClass() == RuntimeException.class && e.getMessage() != null
                  && e.getMessage().startsWith("Unable to stop")) {
               throw e;
            }
         } catch (Throwable e) {
            Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
         }
         return;
      }
      case 14: {
         String value = (String) argument;
         com.google.firebase.messaging.q_2.f((com.google.firebase.messaging.q_2) target, value,
               HSMainActivity.class);
         return;
      }
      case 15: {
         String key = (String) argument;
         SyncStore store = (SyncStore) target;
         try {
            ConcurrentHashMap flags = (ConcurrentHashMap) store.fetchFlags;
            // The per-key flag stays true while a fetch is in progress and is reset in finally,
            // even when the request throws.
            if (!flags.containsKey(key)) {
               flags.put(key, new AtomicBoolean(false));
            }
            ((AtomicBoolean) flags.get(key)).compareAndSet(false, true);
            int status = ((CrashReportDaoHolder) store.requestClient).sendRequest("sdkx_request_unread_message_count", key);
            // Only 2xx counts as success; a status such as 304 or 500 reports the locally stored
            // count with fromCache set to true.
            boolean success = status >= 200 && status < 300;
            HashMap map = new HashMap<>();
            map.put("count", ((vh.UnreadCountStore) store.countStore).getUnreadCount());
            map.put("fromCache", !success);
            ((com.moloco.sdk.internal.error.crash.anr.a_2) store.eventDispatcher)
                  .v("receivedUnreadMessageCount", map);
         } catch (Exception e) {
            MetadataDecoder.logError("rqUnrdCntHdlr", "Error in fetching unread count from remote", e);
         } finally {
            ((AtomicBoolean) ((ConcurrentHashMap) store.fetchFlags).get(key)).set(false);
         }
         return;
      }
      case 16:
         try {
            // Waits at most 9 seconds for the result; every path then reaches finish(), so the
            // broadcast is always released.
            com.urbanairship.n_2.g("Finished processing notification intent with result %s.",
                  (Boolean) ((com.urbanairship.q_2) argument).get(9L, TimeUnit.SECONDS));
         } catch (InterruptedException | ExecutionException e) {
            com.urbanairship.n_2.c(e,
                  "NotificationProxyReceiver - Exception when processing notification intent.");
            // The interrupt flag is restored so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
         } catch (TimeoutException e) {
            com.urbanairship.n_2.d("NotificationProxyReceiver - Application took too long to process notification intent.");
         }
         ((BroadcastReceiver.PendingResult) target).finish();
         return;
      case 17: {
         tj.ChannelDefinition channel = (tj.ChannelDefinition) argument;
         tj.ChannelManager manager = (tj.ChannelManager) target;
         // The system channel exists only on API 26+, but the definition is saved to the store on
         // every version.
         if (Build.VERSION.SDK_INT >= 26) {
            manager.notificationManager.createNotificationChannel(channel.toNotificationChannel());
         }
         manager.channelStore.saveChannel(channel);
         return;
      }
      case 18: {
         uj.CancelableCallback callback = (uj.CancelableCallback) target;
         // The result is delivered only if the operation was not cancelled by the time this runs.
         if (!callback.cancelable.isCancelled()) {
            callback.callback.onResult(argument);
         }
         return;
      }
      case 19:
         if (!((uj.CancelableOperation) argument).isCancelled()) {
            ((Runnable) target).run();
         }
         return;
      case 20: {
         uj.ListenerRegistry registry = (uj.ListenerRegistry) target;
         boolean hasListeners;
         synchronized (registry) {
            // The size is read under the registry lock; removal is attempted only when listeners
            // exist.
            hasListeners = registry.listeners.size() > 0;
         }
         if (hasListeners) {
            registry.listeners.remove((uj.RegistryListener) argument);
         }
         return;
      }
      case 21: {
         xj.TaskCounter counter = (xj.TaskCounter) target;
         try {
            ((Runnable) argument).run();
         } finally {
            // Runs even if the task throws, so the counter is always decremented; the exception
            // still propagates.
            counter.onTaskFinished();
         }
         return;
      }
      case 22: {
         Activity activity = ((ya.ActivityTracker) argument).getCurrentActivity();
         // With no current activity the listener is simply not called.
         if (activity != null) {
            ((ya.ActivityListener) target).onActivityAvailable(activity);
         }
         return;
      }
      case 23: {
         s2.FontCallback callback = (s2.FontCallback) ((TaggedWrapper) argument).callback;
         // The wrapper may hold no callback, in which case the retrieved font is discarded.
         if (callback != null) {
            callback.onFontRetrieved((Typeface) target);
         }
         return;
      }
      case 24:
         ((z2.ValueConsumer) argument).accept(target);
         return;
      case 25: {
         zc.IconDelegateHolder holder = (zc.IconDelegateHolder) target;
         zc.ClearTextWatcher watcher = ((zc.ClearTextDelegate) holder.delegate).textWatcher;
         ((EditText) argument).removeTextChangedListener(watcher);
         ((zc.ClearTextDelegate) holder.delegate).animateIcon(true);
         return;
      }
      case 26: {
         // The popup state is read once and applied to both the end icon and the stored field so
         // they agree.
         boolean popupShowing = ((AutoCompleteTextView) argument).isPopupShowing();
         zc.DropdownTextWatcher watcher = (zc.DropdownTextWatcher) target;
         ((zc.DropdownMenuDelegate) watcher.delegate).setEndIconChecked(popupShowing);
         ((zc.DropdownMenuDelegate) watcher.delegate).popupShowing = popupShowing;
         return;
      }
      case 27: {
         zc.DropdownTextWatcher watcher = ((zc.DropdownMenuDelegate) ((zc.IconDelegateHolder) target).delegate).textWatcher;
         ((AutoCompleteTextView) argument).removeTextChangedListener(watcher);
         return;
      }
      // Also handles every kind not listed above.
      default: {
         zc.DropdownTextWatcher watcher = ((zc.PasswordToggleDelegate) ((zc.IconDelegateHolder) target).delegate).textWatcher;
         ((EditText) argument).removeTextChangedListener(watcher);
         return;
      }
      }
   }
}
