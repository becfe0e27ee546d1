/*
 * Runs one small job on a target object, chosen by an integer kind that is fixed when the object
 * is built, so one Runnable class can serve many unrelated posted callbacks. The run method casts
 * target to the type its kind expects, so a mismatched pair fails with a ClassCastException when
 * it runs. Kinds 8 and 19 hand off to the two helper methods. Kind 19 gives this same instance
 * back to its executor when a task fails, and kind 20 reposts it to a view each frame, so those
 * jobs repeat until their stop conditions hold. The secondary constructors fix the kind for three
 * target types and drop their extra arguments.
 */
package app.runner

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.f2_2
import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.b0_2
import androidx.room.q_2
import androidx.room.t_2
import app.ads.HsdpClientImpl
import app.ads.HsdpLoadingPanel
import app.ads.HsdpOverlay
import app.ads.ServiceConnMgrImpl
import app.ads.ServiceConnectionHandler
import app.analytics.AnalyticsManager
import app.concurrent.QueueRunner
import app.config.TaskConfig
import app.factory.BackgroundTransition
import app.factory.DeferredCall
import app.factory.DelayedTask
import app.factory.MeasurementFlags
import app.factory.MeasurementHub
import app.factory.MeasurementWorker
import app.factory.ServiceClientTask
import app.factory.ServiceConnector
import app.factory.ServiceTask
import app.factory.SessionTracker
import app.factory.WorkerBinding
import app.gms.ClientSignOutHandler
import app.ignite.IgniteServiceConnection
import app.ignite.events.IgniteError
import app.ignite.events.IgniteEvent
import app.ignite.events.IgniteEventReporter
import app.ignite.log.IgniteLogging
import app.scheduling.PendingUpdate
import app.services.AppServices
import app.sqlite.framework.SqlOpenHelper
import app.sqlite.query.RawQuery
import app.state.StateEntry
import app.support.AppUtils
import app.tasks.LatchedTask
import app.tasks.TaskListener
import app.ui.DisplayUtils
import app.widget.drag.DragHelper
import app.widget.scroll.AutoScroller
import com.adjust.sdk.scheduler.TimerCycle
import com.adjust.sdk.scheduler.TimerOnce
import com.facebook.ads.MediaView
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.h0_2
import com.google.android.gms.common.api.internal.u0_2
import com.google.android.gms.common.api.internal.y_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.a1_2
import com.urbanairship.analytics.data.d_2
import java.io.IOException
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/**
 * Runnable that performs one of several small tasks on [target], chosen by [kind].
 */
class TaskDispatcher(val target: Any, val kind: Int) : Runnable {

    /**
     * Fixes kind 26, which starts the binding's worker; flag is never stored or read.
     */
    constructor(binding: WorkerBinding, flag: Boolean) : this(binding, 26)

    /**
     * Fixes kind 27, which makes the connector's client handle a service disconnect.
     */
    constructor(connector: ServiceConnector) : this(connector, 27)

    /**
     * Fixes kind 2, which counts down the task's latch; listener and config are discarded.
     */
    constructor(task: LatchedTask, listener: TaskListener, config: TaskConfig) : this(task, 2)

    /** Runs queued tasks of the runner until none is left, rescheduling itself if a task fails. */
    private fun drainQueue() {
        // Loops until nextTask returns null, so one run can drain many tasks. The runner's monitor
        // is held only while a task is taken from the queue, and the task itself runs outside it.
        while (true) {
            val runner = this.target as QueueRunner
            var task: Any?
            synchronized(runner) {
                task = runner.nextTask()
            }
            val nextTask = task ?: return
            val queue = runner.queueOf(nextTask)
            // The log level is checked once per task, so the clock is read only when FINE messages
            // will be written; otherwise -1 marks the start time as unused.
            val loggable = QueueRunner.logger.isLoggable(Level.FINE)
            val startNanos: Long
            if (loggable) {
                startNanos = System.nanoTime()
                a1_2.g(nextTask, queue, "starting")
            } else {
                startNanos = -1L
            }
            try {
                QueueRunner.runTask(runner, nextTask)
            } catch (error: Throwable) {
                // On failure this runnable is first handed back to the runner's executor and then
                // the error is rethrown, so the tasks still queued are drained on another run
                // while the failure propagates out of this one.
                try {
                    (runner.backend.executor as ThreadPoolExecutor).execute(this)
                    throw error
                } finally {
                    // The failure is logged in finally, so the message is written even if the
                    // executor rejects the resubmission.
                    if (loggable) {
                        a1_2.g(nextTask, queue, "failed a run in " + a1_2.r(System.nanoTime() - startNanos))
                    }
                }
            }
            // Reached only when runTask returned normally.
            if (loggable) {
                a1_2.g(nextTask, queue, "finished run in " + a1_2.r(System.nanoTime() - startNanos))
            }
        }
    }

    /** Reads the ids of invalidated tables and resets their flags when any were found. */
    fun collectInvalidatedTableIds(): Set<Int> {
        // Reads column 0 of every row in room_table_modification_log whose invalidated column is
        // 1; collecting into a set drops duplicate ids.
        val tracker = this.target as t_2
        val ids = buildSet {
            tracker.a.query(RawQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;")).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        // The statement held in h runs only when at least one id was found. With no matching rows
        // the update is skipped and the empty set is returned.
        if (ids.isNotEmpty()) {
            // A null h throws IllegalStateException here, and the kind 8 branch catches that and
            // treats it as an empty result.
            checkNotNull(tracker.h)
            val statement = requireNotNull(tracker.h)
            statement.executeUpdateDelete()
            return ids
        }
        return ids
    }

    override fun run() {
        // Any kind outside 0 to 28 falls through to the else branch, which expects a
        // BackgroundTransition.
        when (this.kind) {
            0 -> (this.target as DeferredAction).action.perform()
            // Replaces whatever entry the shared AppServices state holder had with this target.
            1 -> AppServices.instance.stateHolder.entry = this.target as StateEntry
            // Releases one count of the completion latch, so waiters proceed once the count
            // reaches zero.
            2 -> (this.target as LatchedTask).completion.latch.countDown()
            3 -> {
                val widget = this.target as f2_2
                // Field l is cleared before the drawable state is refreshed, so the refresh sees
                // the cleared value.
                widget.l = null
                widget.drawableStateChanged()
            }
            4 -> {
                val searchField = this.target as SearchView.SearchAutoComplete
                // The keyboard is requested only while f is set, and f is cleared afterwards, so a
                // second post of this job does nothing.
                if (searchField.f) {
                    (searchField.context.getSystemService("input_method") as InputMethodManager).showSoftInput(searchField, 0)
                    searchField.f = false
                }
            }
            5 -> {
                val menuView = (this.target as Toolbar).a
                // Does nothing when the toolbar has no a or its e is null.
                if (menuView != null) {
                    val presenter = menuView.e
                    presenter?.l()
                }
            }
            6 -> {
                val view = this.target as AndroidComposeView
                // Removes any other pending posts of this runnable, so only this run acts on the
                // stored event.
                view.removeCallbacks(this)
                val lastEvent = view.e0
                if (lastEvent != null) {
                    // The stored event is replayed unless it ended the gesture. For a mouse, which
                    // is tool type 3, ACTION_HOVER_EXIT (10) and ACTION_UP (1) stop the replay;
                    // for other tools only ACTION_UP does.
                    val isMouse = lastEvent.getToolType(0) == 3
                    val actionMasked = lastEvent.actionMasked
                    if (if (isMouse) actionMasked != 10 && actionMasked != 1 else actionMasked != 1) {
                        // Hover enter (9) and hover move (7) are replayed as ACTION_HOVER_MOVE
                        // (7). Every other action, for example ACTION_DOWN (0), is replayed as
                        // ACTION_MOVE (2).
                        val action = if (actionMasked != 7 && actionMasked != 9) 2 else 7
                        val composeView = this.target as AndroidComposeView
                        composeView.B(lastEvent, action, composeView.f0, false)
                    }
                }
            }
            7 -> {
                var pendingData: Any?
                synchronized((this.target as b0_2).a) {
                    pendingData = this.target.f
                    this.target.f = b0_2.k
                }
                this.target.j(pendingData)
            }
            8 -> {
                // closeLock is held through the check and the transaction, and it is released in
                // finally before any listener is called.
                val lock = (this.target as t_2).a.closeLock
                lock.lock()
                val invalidated: Set<Int>? = try {
                    // The work runs only when c() is true, f flips atomically from true to false,
                    // and the database is not already in a transaction. Because of the
                    // compareAndSet, concurrent runs do the work once per setting of f. In every
                    // other case the result is null and no listener runs.
                    if (this.target.c() && this.target.f.compareAndSet(true, false) && !this.target.a.inTransaction()) {
                        val database = (this.target.a.openHelper as SqlOpenHelper).openWritableDatabase()
                        // The query and the update in collectInvalidatedTableIds share one
                        // writable transaction, which is committed only if that method returns
                        // normally.
                        database.beginTransaction()
                        try {
                            val ids = collectInvalidatedTableIds()
                            database.setTransactionSuccessful()
                            ids
                        } finally {
                            database.endTransaction()
                        }
                    } else {
                        null
                    }
                } catch (ex: IllegalStateException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
                    emptySet()
                } catch (ex: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
                    emptySet()
                } finally {
                    lock.unlock()
                }
                // Listeners stored in k are each given the same set while k's monitor is held; a
                // null or empty set notifies none of them.
                if (invalidated != null && invalidated.isNotEmpty()) {
                    synchronized(this.target.k) {
                        val iterator = this.target.k.iterator()
                        while (iterator.hasNext()) {
                            ((iterator.next() as Map.Entry<*, *>).value as q_2).a(invalidated)
                        }
                    }
                }
            }
            9 -> {
                val lock = (this.target as IgniteServiceConnection).lock
                // The bind happens under the connection's lock with flag 1, BIND_AUTO_CREATE, and
                // names the remote service class inside servicePackage. When context is null
                // nothing is bound.
                synchronized(lock) {
                    val intent = Intent()
                    intent.setClassName(this.target.servicePackage, "com.digitalturbine.ignite.cl.IgniteRemoteService")
                    val ctx = this.target.context
                    if (ctx != null) {
                        try {
                            ctx.bindService(intent, this.target as IgniteServiceConnection, 1)
                        } catch (t: Throwable) {
                            IgniteLogging.instance.logger?.e("Failed to bind IgniteRemoteService", t)
                            // A failure whose message contains "Too many bind requests" is only
                            // logged. Any other failure, including one with a null message, is
                            // also reported as a service-unavailable event.
                            if (t.message?.contains("Too many bind requests") != true) {
                                IgniteEventReporter.report(IgniteEvent.ONE_DT_GENERAL_ERROR, AppUtils.buildErrorParams(t, IgniteError.IGNITE_SERVICE_UNAVAILABLE))
                            }
                        }
                    }
                }
            }
            10 -> {
                val panel = this.target as HsdpLoadingPanel
                val loadingView = panel.loadingView
                if (loadingView != null) {
                    val activity = panel.activity
                    // In picture-in-picture mode the panel is hidden instead of resized.
                    if (activity.isInPictureInPictureMode) {
                        panel.hide()
                    } else {
                        try {
                            val layoutParams = loadingView.layoutParams as WindowManager.LayoutParams?
                            if (layoutParams != null) {
                                // The height is the smaller of a dimension resource and 60 percent
                                // of the screen height; on a 2000 px tall screen, for example, the
                                // cap is 1200 px.
                                layoutParams.height = kotlin.math.min(activity.resources.getDimensionPixelSize(2131165927), (DisplayUtils.getScreenHeight(activity) * 0.6f).toInt())
                                // Screens wider than 640 dp get a fixed width of 640 dp converted
                                // to pixels. Narrower ones get -1, MATCH_PARENT, so the window
                                // fills the width.
                                if (activity.resources.configuration.screenWidthDp > 640) {
                                    layoutParams.width = DisplayUtils.dpToPx(activity, 640)
                                } else {
                                    layoutParams.width = -1
                                }
                                panel.windowManager.updateViewLayout(loadingView, layoutParams)
                                Log.i("HsdpLoadingPanel", "updateLoadingView: updated window size.")
                            }
                        } catch (e2: RuntimeException) {
                            Log.e("HsdpLoadingPanel", "updateLoadingView: error updating window size.", e2)
                        }
                    }
                }
            }
            11 -> {
                val manager = (this.target as ServiceConnectionHandler).manager as ServiceConnMgrImpl
                // Tear-down happens only while a service is held: the death recipient is unlinked,
                // then the reference is cleared, then listeners are told of the disconnect.
                // connecting is reset in every case.
                if (manager.service != null) {
                    if (Log.isLoggable("ServiceConnMgrImpl", 4)) {
                        Log.i("ServiceConnMgrImpl", "unlinkToDeath")
                    }
                    val service = manager.service!!
                    service.asBinder().unlinkToDeath(manager.deathRecipient, 0)
                    manager.service = null
                    Log.i("ServiceConnMgrImpl", "notifyOnDisconnected in onServiceDisconnected()")
                    manager.notifyOnDisconnected()
                }
                manager.connecting = false
            }
            12 -> {
                val iterator = (this.target as HsdpClientImpl).overlays.values.iterator()
                // Each overlay is finished with code 4 and then removed through the iterator, so
                // the map is emptied while it is being walked without a
                // ConcurrentModificationException.
                while (iterator.hasNext()) {
                    (iterator.next() as HsdpOverlay).finish(4)
                    iterator.remove()
                }
                Log.d("HsdpClientImpl", "HSDP overlays: empty")
            }
            13 -> {
                val mediaView = this.target as MediaView
                // Rebuilds the media view in order: child views and the old component API are
                // cleared, a new media API is created from a loader for the view's context and
                // attached, and only then is it initialized with the stored constructor
                // parameters.
                mediaView.removeAllViews()
                mediaView.mAdComponentViewApi = null
                mediaView.mMediaViewApi = DynamicLoaderFactory.makeLoader(mediaView.mConstructorParams.getContext()).createMediaViewApi()
                mediaView.attachAdComponentViewApi(mediaView.mMediaViewApi)
                mediaView.mMediaViewApi.initialize(mediaView.mConstructorParams, mediaView)
            }
            14 -> (this.target as h0_2).e()
            15 -> {
                val clientManager = (this.target as ClientSignOutHandler).clientManager as h0_2
                // The disconnect message is built from the class name of the client held in b.
                clientManager.b.disconnect(clientManager.b.javaClass.name + " disconnecting because it was signed out.")
            }
            16 -> (this.target as u0_2).g.d(ConnectionResult(4, null, null))
            17 -> {
                com.urbanairship.n_2.e("Deleting all analytic events.")
                val eventManager = (this.target as AnalyticsManager).eventManager
                // The delete runs in its own transaction while the manager's monitor f is held.
                // The acquired statement goes back to deleteStatement in finally, even when the
                // delete throws.
                synchronized(eventManager.f) {
                    val dao = eventManager.d as d_2
                    val database = dao.a
                    database.assertNotSuspendingTransaction()
                    val deleteStatement = dao.e
                    val statement = deleteStatement.acquire()
                    database.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                        deleteStatement.release(statement)
                    }
                }
            }
            18 -> {
                val update = this.target as PendingUpdate
                // pending is cleared before the listener runs, so code inside onUpdate already
                // sees it as false.
                update.pending = false
                update.listener.onUpdate(update.value)
            }
            19 -> drainQueue()
            20 -> {
                val scroller = this.target as AutoScroller
                // Once animating is false this does nothing, which ends the per-frame repost loop
                // below.
                if (scroller.animating) {
                    // A reset restarts the ramp. Start time and last-delta time both become now, a
                    // stop time of -1 marks the ramp as not stopped, and stopValue becomes 0.5.
                    if (scroller.needsReset) {
                        val ramp = scroller.ramp
                        scroller.needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        ramp.startTime = now
                        ramp.stopTime = -1L
                        ramp.lastDeltaTime = now
                        ramp.stopValue = 0.5f
                    }
                    // After a stop, scrolling continues for rampDownDuration. For example, with
                    // stopTime 1000 and rampDownDuration 500, animating ends once the clock passes
                    // 1500.
                    if (scroller.ramp.stopTime > 0) {
                        if (AnimationUtils.currentAnimationTimeMillis() > scroller.ramp.stopTime + scroller.ramp.rampDownDuration) {
                            scroller.animating = false
                            return
                        }
                    }
                    if (!scroller.shouldAnimate()) {
                        scroller.animating = false
                        return
                    }
                    val needsCancel = scroller.needsCancel
                    val targetView = scroller.targetView
                    // A pending cancel sends one ACTION_CANCEL (3) event at the origin to the
                    // target view before any scrolling happens in this run.
                    if (needsCancel) {
                        scroller.needsCancel = false
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                        targetView.onTouchEvent(event)
                        event.recycle()
                    }
                    val ramp = scroller.ramp
                    // A lastDeltaTime of 0 is taken to mean the ramp was never started.
                    if (ramp.lastDeltaTime == 0L) {
                        throw RuntimeException("Cannot compute scroll delta before calling start()")
                    }
                    val currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                    val value = ramp.valueAt(currentAnimationTimeMillis)
                    val elapsed = currentAnimationTimeMillis - scroller.ramp.lastDeltaTime
                    scroller.ramp.lastDeltaTime = currentAnimationTimeMillis
                    // The scroll amount is the elapsed ms times (4v - 4v²) times velocity,
                    // truncated to an int. The factor is 0 at v = 0 and at v = 1 and peaks at 1
                    // when v is 0.5. For example, 16 ms with v = 0.5 and velocity 2 scrolls 32 px.
                    scroller.listView.scrollListBy((elapsed.toFloat() * ((-4.0f * value * value) + (value * 4.0f)) * scroller.ramp.velocity).toInt())
                    // Reposts itself for the next animation frame until a stop condition above
                    // clears animating.
                    targetView.postOnAnimation(this)
                }
            }
            21 -> {
                val timeout = IOException("TIMEOUT")
                // trySetException fails when the task is already complete, so the warning is
                // logged only when this timeout finishes the task before a response does.
                if ((this.target as TaskCompletionSource<*>).trySetException(timeout)) {
                    Log.w("Rpc", "No response")
                }
            }
            22 -> (this.target as DragHelper).setDragState(0)
            23 -> {
                val settleRunnable = this.target as y_2
                settleRunnable.b = false
                val behavior = settleRunnable.d as BottomSheetBehavior<*>
                val dragHelper = behavior.K
                // f runs with a while the drag helper reports more settling; otherwise B(a) runs
                // only when J is 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settleRunnable.f(settleRunnable.a)
                } else if (behavior.J == 2) {
                    behavior.B(settleRunnable.a)
                }
            }
            24 -> {
                val timer = this.target as TimerCycle
                TimerCycle.b(timer).verbose("%s fired", TimerCycle.c(timer))
                TimerCycle.a(timer).run()
            }
            25 -> {
                val timer = this.target as TimerOnce
                TimerOnce.b(timer).verbose("%s fired", TimerOnce.c(timer))
                TimerOnce.a(timer).run()
                // Unlike kind 24, TimerOnce.d is also called after the timer's task runs.
                TimerOnce.d(timer)
            }
            26 -> ((this.target as WorkerBinding).worker as MeasurementWorker).start()
            27 -> {
                val client = (this.target as ServiceConnector).client
                // Calls onServiceDisconnected directly with a ComponentName for the
                // AppMeasurementService class under the hub's context.
                client.onServiceDisconnected(ComponentName((client.hub as MeasurementHub).context, "com.google.android.gms.measurement.AppMeasurementService"))
            }
            28 -> {
                val client = ((this.target as DeferredCall).receiver as ServiceConnector).client
                val scheduler = (client.hub as MeasurementHub).scheduler
                // The scheduler is checked as initialized before a ServiceClientTask of kind 0 is
                // posted to it.
                MeasurementHub.verifyInitialized(scheduler)
                scheduler.post(ServiceClientTask(client, 0))
            }
            else -> {
                // Handles a move to the background: it sets the stored background flag, marks the
                // tracker, may end the session timer, may send app metadata to the service, and
                // may schedule a batch upload.
                val transition = this.target as BackgroundTransition
                val tracker = transition.owner.tracker as SessionTracker
                tracker.checkOnWorkerThread()
                val hub = tracker.hub as MeasurementHub
                val log = hub.log
                MeasurementHub.verifyInitialized(log)
                log.info.log("Application going to the background")
                val prefs = hub.preferences
                MeasurementHub.verifyPresent(prefs)
                prefs.backgroundFlag.set(true)
                tracker.checkOnWorkerThread()
                tracker.inBackground = true
                val config = hub.config
                // Unless the config skips session end, the end is recorded at the transition's
                // elapsedRealtime and the pending timeout task is cancelled.
                if (!config.skipsSessionEnd()) {
                    val elapsedRealtime = transition.elapsedRealtime
                    val timer = tracker.sessionTimer
                    timer.recordEnd(elapsedRealtime, false, false)
                    (timer.timeoutTask as DelayedTask).cancel()
                }
                val logger = hub.log
                MeasurementHub.verifyInitialized(logger)
                val timestamp = transition.timestampMillis
                logger.debug.logValue(timestamp, "Application backgrounded at: timestamp_millis")
                val lifecycle = hub.lifecycle
                MeasurementHub.verifyComponent(lifecycle)
                lifecycle.checkOnWorkerThread()
                lifecycle.checkInitialized()
                // skipRest becomes true only when a service is available and reports a version
                // below 242600; with no service available, runOnService is still called.
                var skipRest = false

                val lifecycleHub = lifecycle.hub as MeasurementHub
                val client = lifecycleHub.serviceClient()
                client.checkOnWorkerThread()
                client.checkInitialized()
                // Older measurement services are not sent the app metadata.
                if (client.isServiceAvailable()) {
                    val utils = (client.hub as MeasurementHub).utils
                    MeasurementHub.verifyPresent(utils)
                    if (utils.serviceVersion() < 242600) {
                        skipRest = true
                    }
                }
                if (!skipRest) {
                    val serviceClient = lifecycleHub.serviceClient()
                    serviceClient.checkOnWorkerThread()
                    serviceClient.checkInitialized()
                    // The app metadata is built by createAppMetadata(true) and sent inside a
                    // ServiceTask of kind 2.
                    serviceClient.runOnService(ServiceTask(serviceClient, serviceClient.createAppMetadata(true), 2))
                }
                if (config.isEnabled(null, MeasurementFlags.SGTM_BATCH_UPLOAD)) {
                    val utils = hub.utils
                    MeasurementHub.verifyPresent(utils)
                    val context: Context = hub.context
                    val latency: Long
                    // Latency is 1000 ms when the package matches packageFilter; otherwise it is
                    // read from the SGTM_UPLOAD_MIN_LATENCY setting for this package.
                    if (utils.matchesPackage(context.packageName, config.packageFilter)) {
                        latency = 1000L
                    } else {
                        latency = config.getLong(context.packageName, MeasurementFlags.SGTM_UPLOAD_MIN_LATENCY)
                    }
                    MeasurementHub.verifyInitialized(logger)
                    logger.verbose.logValue(latency, "[sgtm] Scheduling batch upload with minimum latency in millis")
                    // The upload scheduler is checked before the upload is scheduled with that
                    // minimum latency.
                    MeasurementHub.verifyService(hub.uploadScheduler)
                    hub.uploadScheduler.scheduleUpload(latency)
                }
            }
        }
    }
}
