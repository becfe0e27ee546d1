/*
 * One class plays many unrelated roles, and the constructor used picks the role: it sets kind and
 * fills primary and secondary with the objects that role's methods later cast back out. A method
 * for one role assumes its matching constructor was used. Calling it on a holder built for another
 * role fails at the first cast or null dereference. The roles include a codec adapter factory, a
 * WebView message-listener registrar, fragment lifecycle dispatch with per-fragment frame tracing,
 * a synchronized observable property, shared-preferences storage, rollout-state building from
 * config JSON and an emoji span collector. Only toString reads kind; every other method goes by
 * the slot contents alone.
 */
package app.core2

import ads_mobile_sdk.ae1
import ads_mobile_sdk.b23
import ads_mobile_sdk.bv0
import ads_mobile_sdk.e7_2
import ads_mobile_sdk.ek
import ads_mobile_sdk.ev0
import ads_mobile_sdk.hv0
import ads_mobile_sdk.jr
import ads_mobile_sdk.ki
import ads_mobile_sdk.r9_2
import ads_mobile_sdk.rl1
import ads_mobile_sdk.ru0
import ads_mobile_sdk.sb0
import adformats.AdConfig
import adformats.LoadedAd
import ads.AdLoadCallback
import ads.AdLoadError
import analytics.MeasurementEventForwarder
import android.animation.Animator
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaCodec
import android.os.Bundle
import android.os.HandlerThread
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.util.SparseIntArray
import android.view.animation.Animation
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import actions.IndexedAction
import cancellation.CancelListener
import com.facebook.login.LoginClient
import com.facebook.login.WebLoginMethodHandler
import com.facebook.login.WebViewLoginMethodHandler
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.measurement.api.AppMeasurementSdk
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.metrics.Trace
import com.ironsource.adapters.admob.banner.AdMobBannerAdListener
import common.Entry
import common.IntHolders
import common.PropertyDelegate
import common.ScriptBridge
import configdata.ConfigCache
import configdata.ConfigContainer
import configerror.ConfigClientException
import continuations.Continuation
import coroutines.Builders
import coroutines.ResumableContinuation
import coroutines.Scope
import drawscope.CanvasDrawScope
import functions.ValueCallback
import graphics.Canvas
import jobs.JobQueue
import mediacodec.AsyncCodecAdapter
import mediacodec.CodecAdapterFactory
import mediacodec.CodecConfiguration
import mediacodec.ThreadSupplier
import perf.FragmentTraceMonitor
import perf.FrameMetricsRecorder
import perfmetrics.FrameCounts
import perfutil.OptionalValue
import perfutil.TraceMetrics
import refs.ReferenceArray
import results.UnitValue
import rollouts.RolloutAssignmentBuilder
import rollouts.RolloutsState
import session.Environment
import support.Delegate
import tasks.SuspendAction
import time.DurationUnit
import tracing.TraceSections
import util.Lazies
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.util.Arrays
import java.util.Collections
import java.util.HashSet
import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * kind records which constructor built the holder. primary and secondary are mutable because
 * several constructors delegate with nulls and fill the slots afterwards, and methods such as b
 * and setValue replace them later.
 */
class MultiTypeHolder(
  @JvmField val kind: Int,
  @JvmField var primary: Any?,
  @JvmField var secondary: Any?
) : Component,
  CodecAdapterFactory,
  OnCompleteListener<AppSetIdInfo>,
  SuspendAction,
  PropertyDelegate,
  AdLoadCallback,
  androidx.emoji2.text.p_2,
  CancelListener,
  com.facebook.internal.v0_2 {

  /**
   * Both slots stay null; the Char argument only keeps this overload apart from the (kind, Int)
   * and (Byte, kind) ones.
   */
  constructor(kind: Int, marker: Char) : this(kind, null, null)

  /**
   * secondary is the AtomicBoolean that execute flips, so the shared decrement happens at most
   * once for this holder.
   */
  constructor(appState: ek, isLiveCountDecremented: AtomicBoolean) : this(9, appState, isLiveCountDecremented)

  /**
   * The forwarder wrapping this holder is registered with the SDK before primary is replaced by an
   * empty HashSet; the listener stays in secondary.
   */
  constructor(sdk: AppMeasurementSdk, listener: com.moloco.sdk.internal.error.crash.anr.a_2) : this(13, null, listener) {
    sdk.registerOnMeasurementEventListener(MeasurementEventForwarder(this))
    primary = HashSet<Any?>()
  }

  constructor(metricsRecorder: com.moloco.sdk.acm.recorder.c_2) : this(29, metricsRecorder, AtomicBoolean(false))

  /**
   * The target goes in secondary, and primary starts as an empty list of "name=value" strings that
   * add fills and toString prints for kind 26.
   */
  constructor(target: Any?) : this(26, null, null) {
    com.google.android.gms.common.internal.e0_2.h(target)
    secondary = target
    primary = ArrayList<String>()
  }

  /**
   * primary starts as an empty SparseIntArray, and the availability object is kept in secondary.
   */
  constructor(availability: GoogleApiAvailability?) : this(27, SparseIntArray(), null) {
    com.google.android.gms.common.internal.e0_2.h(availability)
    secondary = availability
  }

  /**
   * The callback goes in primary and the starting value in secondary; getValue and setValue read
   * and write these two slots.
   */
  constructor(value: Any?, callback: ValueCallback) : this(7, callback, value)

  /**
   * For kind 15, primary is a reference array with room for 16 and a count of 0, paired with a
   * fresh ReferenceQueue. Any other kind builds two e7_2 objects, the second made from the first.
   */
  constructor(marker: Byte, kind: Int) : this(kind, null, null) {
    when (kind) {
      15 -> {
        val references = arrayOfNulls<Reference<*>>(16)
        val array = ReferenceArray()
        array.items = references
        array.count = 0
        primary = array
        secondary = ReferenceQueue<Any>()
      }
      else -> {
        val first = e7_2(0.toByte(), 16)
        primary = first
        secondary = e7_2(first, 5)
      }
    }
  }

  constructor(queue: JobQueue) : this(4, null, queue)

  /**
   * newSetFromMap over an IdentityHashMap gives a set that compares by reference, so two equal but
   * distinct objects can both be members.
   */
  constructor(database: androidx.room.a0_2) : this(21, database, Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>()))

  constructor(environment: Environment, delegate: Delegate) : this(0, delegate, environment)

  /**
   * A null WebView is rejected here, so registerWebMessageListener can cast primary without
   * checking for null.
   */
  constructor(webView: WebView?, bridge: ScriptBridge) : this(10, null, null) {
    if (webView == null) {
      throw IllegalArgumentException("WebView is null")
    }
    primary = webView
    secondary = bridge
  }

  /**
   * Kind 28 keeps the context and a lazy value built from this holder. Every other kind stores the
   * package name and the "paid_storage_sp" preferences in mode 0, which put and remove then use.
   */
  constructor(context: Context, kind: Int) : this(kind, null, null) {
    when (kind) {
      28 -> {
        primary = context
        secondary = Lazies.create(androidx.work.impl.e_2(this, 10))
      }
      else -> {
        primary = context.packageName
        secondary = context.getSharedPreferences("paid_storage_sp", 0)
      }
    }
  }

  /**
   * A copy-on-write list lets the dispatch loops iterate over a snapshot even if listeners are
   * added or removed meanwhile.
   */
  constructor(manager: androidx.fragment.app.g0_2) : this(19, CopyOnWriteArrayList<androidx.fragment.app.x_2>(), manager)

  /**
   * Kind 2 wraps the value and 0 in two int holders. Otherwise both slots get a ThreadSupplier for
   * the same value, with selectors 0 and 1, which createAdapter turns into its two handler
   * threads.
   */
  constructor(value: Int, kind: Int) : this(kind, null, null) {
    when (kind) {
      2 -> {
        primary = IntHolders.create(value)
        secondary = IntHolders.create(0)
      }
      else -> {
        val callbackThread = ThreadSupplier(value, 0)
        val queueingThread = ThreadSupplier(value, 1)
        primary = callbackThread
        secondary = queueingThread
      }
    }
  }

  /**
   * primary is assigned after delegation so the IndexedAction can capture this fully built holder.
   */
  constructor(drawScope: CanvasDrawScope) : this(22, null, drawScope) {
    primary = IndexedAction(this, 9)
  }

  /**
   * The Animation and Animator overloads share kind 18 and differ only in which slot holds the
   * object.
   */
  constructor(animation: Animation) : this(18, animation, null)

  constructor(animator: Animator) : this(18, null, animator)

  fun registerWebMessageListener() {
    val webView = primary as WebView
    val bridge = secondary as ScriptBridge
    try {
      // If the feature check is unsupported, or throws NoClassDefFoundError because the WebView
      // support classes are missing, the bridge's fallback runs instead of a registration.
      if (!WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
        bridge.fallback()
        return
      }
    } catch (e: NoClassDefFoundError) {
      bridge.fallback()
      return
    }
    try {
      // Removing any listener under the same name first means a repeated call replaces the
      // listener rather than adding a second one.
      WebViewCompat.removeWebMessageListener(webView, bridge.listenerName())
      val listener = e7_2(this, 19)
      // The single "*" origin rule accepts messages from any origin.
      WebViewCompat.addWebMessageListener(webView, bridge.listenerName(), HashSet(Arrays.asList("*")), listener)
    } catch (e: Exception) {
      Log.e("OMIDLIB", "Error adding WebView listener", e)
      bridge.fallback()
    }
  }

  override fun execute(continuation: Continuation): Any {
    // getAndSet returns the previous flag, so only the first call sees false and decrements rl1.a;
    // rl1.b keeps the new count. Later calls just return UnitValue.
    if (!(secondary as AtomicBoolean).getAndSet(true)) {
      rl1.b = rl1.a.decrementAndGet()
    }
    return UnitValue.INSTANCE
  }

  /**
   * For example, add(3, "x") appends "x=3"; entries print in call order.
   */
  fun add(value: Any?, name: String) {
    (primary as ArrayList<String>).add("$name=$value")
  }

  override fun createAdapter(configuration: CodecConfiguration): AsyncCodecAdapter {
    val codecName = configuration.codecInfo.name
    var adapter: AsyncCodecAdapter? = null
    // codec and adapter live outside the try so the catch can tell how far creation got.
    var codec: MediaCodec? = null
    try {
      TraceSections.beginSection("createCodec:$codecName")
      // Both handler threads come from the suppliers set up by the (value, kind) constructor, with
      // primary used first.
      codec = MediaCodec.createByCodecName(codecName)
      adapter = AsyncCodecAdapter(
        codec,
        (primary as ThreadSupplier).get() as HandlerThread,
        (secondary as ThreadSupplier).get() as HandlerThread
      )
      TraceSections.endSection()
      // Initialization runs after the trace section closes, with the configuration's format,
      // surface and crypto.
      AsyncCodecAdapter.initialize(adapter, configuration.mediaFormat, configuration.surface, configuration.crypto)
      return adapter
    } catch (e: Exception) {
      // Release whatever was created before the failure
      if (adapter == null) {
        // If failure came before the adapter existed, only the raw codec, if any, is released.
        // Once the adapter exists, releasing the adapter is used instead.
        codec?.release()
      } else {
        adapter.release()
      }
      // The original exception is rethrown after cleanup, so callers still see why creation
      // failed.
      throw e
    }
  }

  /**
   * The parent manager's dispatcher is called first with true, so the notification climbs through
   * ancestors before this level's registered holders are visited. The other no-fragment dispatch
   * methods follow the same pattern.
   */
  fun dispatchActivityCreated(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchActivityCreated(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchAttached(onlyRecursive: Boolean) {
    val manager = secondary as androidx.fragment.app.g0_2
    // The hosting activity is read from the manager before dispatch; dispatchPreAttached does the
    // same.
    val activity: FragmentActivity = manager.q.c
    val parent = manager.s
    if (parent != null) {
      parent.q().n.dispatchAttached(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  override fun getResult(): Any? {
    return primary as androidx.emoji2.text.z_2?
  }

  override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
    val value: Any?
    synchronized(this) {
      value = secondary
    }
    return value
  }

  fun dispatchCreated(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchCreated(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchDestroyed(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchDestroyed(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchDetached(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchDetached(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchPaused(fragment: androidx.fragment.app.s_2, onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchPaused(fragment, true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor: FragmentTraceMonitor = holder.a
      // Pausing closes what dispatchResumed opened for the same fragment: its trace and its
      // frame-count start snapshot.
      val logger = FragmentTraceMonitor.logger
      logger.logFormat("FragmentMonitor %s.onFragmentPaused ", fragment.javaClass.simpleName)
      val traces = monitor.traces
      // A fragment paused without a stored trace, for example one resumed before this holder was
      // listening, is skipped with a warning.
      if (!traces.containsKey(fragment)) {
        logger.warnFormat("FragmentMonitor: missed a fragment trace from %s", fragment.javaClass.simpleName)
        continue
      }
      val trace = traces[fragment] as Trace
      // The trace is removed before the metrics are gathered, so a second pause for the same
      // fragment hits the missed-trace branch.
      traces.remove(fragment)
      val recorder = monitor.recorder
      val recorderLogger = FrameMetricsRecorder.logger
      val result: OptionalValue
      // Each failure path yields an empty OptionalValue, which the check after the branches turns
      // into a warning and a skip.
      if (!recorder.isRecording) {
        recorderLogger.logMessage("Cannot stop sub-recording because FrameMetricsAggregator is not recording")
        result = OptionalValue()
      } else {
        val snapshots = recorder.snapshots
        if (!snapshots.containsKey(fragment)) {
          recorderLogger.logFormat(
            "Sub-recording associated with key %s was not started or does not exist",
            fragment.javaClass.simpleName
          )
          result = OptionalValue()
        } else {
          // Removing the start snapshot frees the key so the next resume can begin a new
          // sub-recording.
          val start = snapshots.remove(fragment) as FrameCounts
          val current = recorder.snapshot()
          if (!current.isPresent()) {
            recorderLogger.logFormat("stopFragment(%s): snapshot() failed", fragment.javaClass.simpleName)
            result = OptionalValue()
          } else {
            // For example, start counts 100/5/1 and end counts 160/8/1 give 60 total, 3 slow and 0
            // frozen frames.
            val end = current.get() as FrameCounts
            // Frames counted while the fragment was resumed
            val difference = FrameCounts(
              end.totalFrames - start.totalFrames,
              end.slowFrames - start.slowFrames,
              end.frozenFrames - start.frozenFrames
            )
            result = OptionalValue(difference)
          }
        }
      }
      if (!result.isPresent()) {
        logger.warnFormat("onFragmentPaused: recorder failed to trace %s", fragment.javaClass.simpleName)
        continue
      }
      // The frame differences are written onto the trace before it stops, so they are recorded
      // with it.
      TraceMetrics.applyFrameMetrics(trace, result.get() as FrameCounts)
      trace.stop()
    }
  }

  fun dispatchPreAttached(onlyRecursive: Boolean) {
    val manager = secondary as androidx.fragment.app.g0_2
    val activity: FragmentActivity = manager.q.c
    val parent = manager.s
    if (parent != null) {
      parent.q().n.dispatchPreAttached(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchPreCreated(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchPreCreated(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchResumed(fragment: androidx.fragment.app.s_2, onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchResumed(fragment, true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor: FragmentTraceMonitor = holder.a
      FragmentTraceMonitor.logger.logFormat("FragmentMonitor %s.onFragmentResumed", fragment.javaClass.simpleName)
      // The trace name is "_st_" plus the simple class name; a fragment class named HomeFragment
      // gives "_st_HomeFragment".
      val trace = Trace(
        "_st_" + fragment.javaClass.simpleName,
        monitor.transportManager,
        monitor.clock,
        monitor.appStateMonitor
      )
      trace.start()
      val parentFragment = fragment.u
      // A top-level fragment gets the attribute value "No parent" instead of a class name.
      trace.putAttribute(
        "Parent_fragment",
        if (parentFragment == null) "No parent" else parentFragment.javaClass.simpleName
      )
      if (fragment.m() != null) {
        trace.putAttribute("Hosting_activity", fragment.m()!!.javaClass.simpleName)
      }
      // The trace is stored before the recorder checks, so even if frame recording cannot start,
      // the pause side still finds the trace and then logs the missing sub-recording.
      monitor.traces.put(fragment, trace)
      val recorder = monitor.recorder
      val recorderLogger = FrameMetricsRecorder.logger
      if (!recorder.isRecording) {
        recorderLogger.logMessage("Cannot start sub-recording because FrameMetricsAggregator is not recording")
        continue
      }
      val snapshots = recorder.snapshots
      // Only one sub-recording per fragment key may run; a second resume without a pause is logged
      // and ignored.
      if (snapshots.containsKey(fragment)) {
        recorderLogger.logFormat(
          "Cannot start sub-recording because one is already ongoing with the key %s",
          fragment.javaClass.simpleName
        )
        continue
      }
      val current = recorder.snapshot()
      if (!current.isPresent()) {
        recorderLogger.logFormat("startFragment(%s): snapshot() failed", fragment.javaClass.simpleName)
        continue
      }
      // This snapshot is the baseline that dispatchPaused subtracts from the later counts.
      snapshots.put(fragment, current.get() as FrameCounts)
    }
  }

  override fun onAdFailedToLoad(error: AdLoadError) {
    (primary as AdMobBannerAdListener).onAdFailedToLoad(error)
  }

  /**
   * The loaded ad is passed, with the listener from primary and the config from secondary, to a
   * block launched on the scope taken from ru0.
   */
  override fun onAdLoaded(ad: Any) {
    val loadedAd = ad as LoadedAd
    Builders.launch(
      (ru0.a() as sb0).u.get() as Scope,
      null,
      null,
      r9_2(primary as AdMobBannerAdListener, loadedAd, secondary as AdConfig, null),
      3
    )
  }

  override fun onCancel() {
    (primary as Animator).end()
    // The verbose log is written only when g0_2.D(2) returns true.
    if (androidx.fragment.app.g0_2.D(2)) {
      Log.v("FragmentManager", "Animator from operation $secondary has been canceled.")
    }
  }

  /**
   * Each of the three outcomes, success, cancellation and failure, resumes the continuation once
   * and returns.
   */
  override fun onComplete(appSetIdInfoTask: Task<AppSetIdInfo>) {
    val successful = appSetIdInfoTask.isSuccessful
    val continuation = secondary as ResumableContinuation
    val owner = primary as ki
    if (successful) {
      val result = appSetIdInfoTask.result
      // On success, the AppSet info is paired with the current elapsed realtime converted through
      // r_2.C as milliseconds.
      val elapsed = com.facebook.appevents.r_2.C(SystemClock.elapsedRealtime(), DurationUnit.MILLISECONDS)
      val info = jr(result, elapsed)
      continuation.resumeWith(hv0(info))
      return
    }
    if (appSetIdInfoTask.isCanceled) {
      // A cancelled task is logged through the owner and resumed as an error result with
      // INTERNAL_ERROR.
      owner.b.a("AppSet Id task was cancelled", CancellationException("AppSet Id task was cancelled"))
      val error = ae1.INTERNAL_ERROR
      continuation.resumeWith(ev0("Gms Task for getting AppSetId was cancelled", error))
      return
    }
    var exception = appSetIdInfoTask.exception
    // A task that neither succeeded nor was cancelled may still carry no exception, so one is
    // created, giving both the log and the result a non-null cause.
    if (exception == null) {
      exception = Exception("AppSet Id task wasn't successful or cancelled, but had no exception.")
    }
    owner.b.a("Task failed while getting AppSet Id", exception)
    continuation.resumeWith(bv0(exception, null, null, 6))
  }

  fun dispatchSaveInstanceState(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchSaveInstanceState(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchStarted(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchStarted(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchStopped(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchStopped(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  fun dispatchViewCreated(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchViewCreated(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
    synchronized(this) {
      // The new value is stored and the callback invoked under the same lock as getValue, so
      // callbacks see values in the order they were set. A null callback in primary just skips
      // notification.
      secondary = value
      val callback = primary as ValueCallback?
      if (callback != null) {
        callback.invoke(value)
      }
    }
  }

  fun dispatchViewDestroyed(onlyRecursive: Boolean) {
    val parent = (secondary as androidx.fragment.app.g0_2).s
    if (parent != null) {
      parent.q().n.dispatchViewDestroyed(true)
    }
    for (holder in primary as CopyOnWriteArrayList<androidx.fragment.app.x_2>) {
      val monitor = holder.a
    }
  }

  override fun toString(): String {
    when (kind) {
      // Kind 23 prints the slots as a lower and upper bound; kinds other than 23 and 26 use the
      // default Object format.
      23 -> return "Bounds{lower=$primary upper=$secondary}"
      26 -> {
        // 100 is only the starting capacity; longer output still builds correctly.
        val builder = StringBuilder(100)
        builder.append(secondary!!.javaClass.simpleName)
        builder.append('{')
        val fields = primary as ArrayList<*>
        val size = fields.size
        // For example, a target of class Foo with entries "a=1" and "b=2" prints "Foo{a=1, b=2}".
        for (i in 0 until size) {
          builder.append(fields[i] as String)
          if (i < size - 1) {
            builder.append(", ")
          }
        }
        return builder.append('}').toString()
      }
      else -> return super.toString()
    }
  }

  @Throws(ConfigClientException::class)
  fun buildRolloutsState(container: ConfigContainer): RolloutsState {
    val rollouts: JSONArray = container.rolloutMetadata
    val templateVersion = container.templateVersion
    val assignments = HashSet<Any?>()
    var i = 0
    while (i < rollouts.length()) {
      try {
        val rollout: JSONObject = rollouts.getJSONObject(i)
        val rolloutId: String? = rollout.getString("rolloutId")
        val parameterKeys: JSONArray = rollout.getJSONArray("affectedParameterKeys")
        // Extra keys only trigger a warning; everything after index 0 is ignored.
        if (parameterKeys.length() > 1) {
          Log.w(
            "FirebaseRemoteConfig",
            String.format(
              "Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
              rolloutId, parameterKeys
            )
          )
        }
        // An empty key array makes the key "", which is then looked up like any other key.
        val parameterKey: String? = parameterKeys.optString(0, "")
        val active = (primary as ConfigCache).current()
        var defaultValue: String? = null
        var parameterValue: String?
        if (active != null) {
          parameterValue = try {
            // A key missing from the active configs throws JSONException, which becomes null and
            // triggers the fallback below.
            active.configs.getString(parameterKey)
          } catch (e: JSONException) {
            null
          }
        } else {
          parameterValue = null
        }
        // Fall back to the default config, then to an empty value
        if (parameterValue == null) {
          // A null defaults cache or a missing default key leaves defaultValue null, so the value
          // ends up as "".
          val defaults = (secondary as ConfigCache).current()
          if (defaults != null) {
            try {
              defaultValue = defaults.configs.getString(parameterKey)
            } catch (e: JSONException) {
            }
          }
          if (defaultValue != null) {
            parameterValue = defaultValue
          } else {
            parameterValue = ""
          }
        }
        val builder = RolloutAssignmentBuilder()
        if (rolloutId == null) {
          throw NullPointerException("Null rolloutId")
        }
        builder.rolloutId = rolloutId
        val variantId: String? = rollout.getString("variantId")
        if (variantId == null) {
          throw NullPointerException("Null variantId")
        }
        builder.variantId = variantId
        if (parameterKey == null) {
          throw NullPointerException("Null parameterKey")
        }
        builder.parameterKey = parameterKey
        builder.parameterValue = parameterValue
        builder.templateVersion = templateVersion
        builder.setFlags = builder.setFlags or 1
        assignments.add(builder.build())
        i++
      } catch (e: JSONException) {
        throw ConfigClientException("Exception parsing rollouts metadata to create RolloutsState.", e)
      }
    }
    return RolloutsState(assignments)
  }

  fun getCanvas(): Canvas {
    // The canvas and size accessors read and write the draw parameters of the scope kept in
    // secondary.
    return (secondary as CanvasDrawScope).drawParams.canvas
  }

  fun getSize(): Long {
    return (secondary as CanvasDrawScope).drawParams.size
  }

  fun setSize(size: Long) {
    (secondary as CanvasDrawScope).drawParams.size = size
  }

  override fun b(
    sequence: CharSequence,
    start: Int,
    end: Int,
    rasterizer: androidx.emoji2.text.w_2
  ): Boolean {
    // When bit 4 of the rasterizer's flags is set, no span is added, but true is still returned.
    if ((rasterizer.c and 4) > 0) {
      return true
    }
    // The span holder is created lazily on the first span. A Spannable sequence is wrapped
    // directly; any other sequence is first copied into a SpannableString, so later spans go onto
    // that copy.
    if (primary as androidx.emoji2.text.z_2? == null) {
      primary = androidx.emoji2.text.z_2(
        if (sequence is Spannable) sequence else SpannableString(sequence)
      )
    }
    val span = androidx.emoji2.text.x_2(rasterizer)
    // 33 == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    (primary as androidx.emoji2.text.z_2).setSpan(span, start, end, 33)
    // Both paths return true.
    return true
  }

  @Throws(IOException::class)
  fun put(value: Any, key: String) {
    val packageName = primary as String
    val preferences = secondary as SharedPreferences
    val committed: Boolean
    // Only String, Long, Boolean and Int are stored; for example, put(5, "count") goes through
    // putInt.
    if (value is String) {
      committed = preferences.edit().putString(key, value).commit()
    } else if (value is Long) {
      committed = preferences.edit().putLong(key, value).commit()
    } else if (value is Boolean) {
      committed = preferences.edit().putBoolean(key, value).commit()
    } else if (value is Int) {
      committed = preferences.edit().putInt(key, value).commit()
    } else {
      // Any other type is logged and counted as a failed write, so the method throws IOException.
      Log.e("GpidLifecycleSPHandler", "Unexpected object class ${value.javaClass} for app $packageName")
      committed = false
    }
    // commit() writes synchronously and returns false when the write fails, so failures surface
    // here as IOException rather than being dropped.
    if (committed) {
      return
    }
    throw IOException("Failed to store $key for app $packageName")
  }

  fun addEntry(entry: Entry) {
    (primary as MutableList<Any?>).add(entry)
  }

  fun build(): b23 {
    // primary and secondary must both hold lists, the first being the one addEntry appends to.
    return b23(primary as List<Any?>, secondary as List<Any?>)
  }

  /**
   * The login result is forwarded together with the stored request to the handler kept in primary.
   */
  override fun a(values: Bundle?, error: com.facebook.q_2?) {
    val handler: WebLoginMethodHandler = primary as WebViewLoginMethodHandler
    val request = secondary as LoginClient.Request
    handler.n(request, values, error)
  }

  @Throws(IOException::class)
  fun remove(key: String) {
    // The removal commits synchronously, and a false result becomes an IOException naming the key
    // and package.
    if (!(secondary as SharedPreferences).edit().remove(key).commit()) {
      throw IOException("Failed to remove $key for app ${primary as String}")
    }
  }

  companion object {
    @JvmField
    var instance: MultiTypeHolder? = null

    @JvmStatic
    fun fromEnvironment(environment: Environment): MultiTypeHolder {
      // Builds the kind 0 holder, whose delegate comes from the environment's settings.
      return MultiTypeHolder(environment, DelegateFactory.create(environment.settings()))
    }

    @JvmStatic
    fun create(name: String?, version: String?): MultiTypeHolder {
      // TextUtils.isEmpty treats null and "" alike, so both are rejected before the kind 3 holder
      // stores name and version.
      if (TextUtils.isEmpty(name)) {
        throw IllegalArgumentException("Name is null or empty")
      }
      if (TextUtils.isEmpty(version)) {
        throw IllegalArgumentException("Version is null or empty")
      }
      return MultiTypeHolder(3, name, version)
    }
  }
}
