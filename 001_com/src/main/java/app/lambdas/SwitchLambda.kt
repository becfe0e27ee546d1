/*
 * Implements a one-argument function that dispatches on kind to one of thirty branches, each
 * casting the single captured target and the input to the types it expects. Many branches only
 * forward to a static helper and return its result. Others prune stored date sets, install a
 * client plugin, tile a bitmap, configure retry settings or wrap a view in a FrameLayout. An
 * instance is built either with an explicit target and kind or through the second constructor,
 * which fixes kind to 20. Casts are checked only when invoke runs, so a target that does not match
 * its kind fails then with ClassCastException.
 */
package app.lambdas

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.appset.AppSetIdInfo
import com.google.firebase.messaging.p_2
import com.ironsource.D8
import com.ironsource.Fe
import com.ironsource.Md
import com.ironsource.Y8
import com.ironsource.Z3
import com.ironsource.mediationsdk.y_2
import com.ironsource.sdk.controller.v_2
import com.ironsource.se_2
import com.moloco.sdk.internal.publisher.s1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.s_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.x_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.s2_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.d1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t_2
import com.unity3d.ads.adplayer.AndroidFullscreenWebViewAdPlayer
import com.unity3d.ads.core.data.datasource.AndroidAppSetIdDataSource
import com.unity3d.ads.core.data.datasource.CachedFIdDataSource
import com.unity3d.ads.core.data.datasource.MaxAdRevenueListener
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

import adapters.ErrorMapper

import async.ResumeHandle

import attrs.AttrMap

import client.ClientLambda
import client.ClientScope

import coroutines.CoroutineHelper

import drawing.DrawContext
import drawing.DrawStyles

import engine.EngineHandle

import events.EventQueue

import flows.ObservableValue

import geometry.SizeUtil

import graphics.BitmapImage

import handlers.HandlerLambda
import handlers.IndexedSource

import plugins.ClientPlugin
import plugins.PluginKeys
import plugins.RetryLambda
import plugins.RetryOption
import plugins.RetrySettings

import prefs.PrefKey
import prefs.PrefsEditor

import shared.SharedFunctions

import timing.Timestamp

import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

class SwitchLambda : (Any?) -> Any? {

    /**
     * Chooses the branch in invoke; any value outside 0 to 28 falls through to the final branch.
     */
    val kind: Int
    /**
     * The one captured value that each branch casts to its own type; some branches use only this
     * and ignore the input.
     */
    val target: Any?

    constructor(target: Any?, kind: Int) : super() {
        this.kind = kind
        this.target = target
    }

    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY", "unused")
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val cvars = input as PrefsEditor
                val storage = target as UsageStorage
                var activeCount = 0L
                // keep only today's date in each stored date set and count the sets that had it
                for (entry in cvars.snapshot().entries) {
                    // Entries whose value is not a Set are left untouched and are not counted.
                    if (entry.value is Set<*>) {
                        val variable = entry.key as PrefKey
                        val activeSessions = entry.value as Set<*>
                        val today = storage.formatDate(System.currentTimeMillis())
                        if (activeSessions.contains(today)) {
                            // A matching set is replaced by an unmodifiable one-element set
                            // holding only today, and a set without today is removed entirely. For
                            // example, three date sets of which two contain today leave two sets
                            // of {today}, drop the third and store COUNT_KEY as 2.
                            cvars.put(variable, Collections.unmodifiableSet(hashSetOf(Objects.requireNonNull(today))))
                            activeCount += 1L
                            continue
                        }
                        cvars.remove(variable)
                    }
                }
                // When no set matched, the count key is removed rather than stored as zero.
                if (activeCount == 0L) {
                    cvars.remove(UsageStorage.COUNT_KEY)
                } else {
                    cvars.put(UsageStorage.COUNT_KEY, activeCount)
                }
                null
            }
            1 -> {
                val scope = input as ClientScope
                // The installed-plugins map is obtained from the scope attributes under
                // PluginKeys.INSTALLED, with ClientLambda(0) passed as the creator.
                val installed = scope.attributes.getOrCreate(
                    PluginKeys.INSTALLED,
                    ClientLambda(0)
                ) as AttrMap
                val configs = scope.config.pluginConfigs
                val plugin = target as ClientPlugin
                // The !! makes a missing configuration for the plugin key throw
                // NullPointerException before anything is prepared.
                val config = configs[plugin.key]!!
                val prepared = plugin.prepare(config as (Any?) -> Any?)
                plugin.install(prepared, scope)
                // The prepared value is recorded under the plugin key only after install returns,
                // so an install that throws leaves no entry.
                installed.put(plugin.key, prepared)
                Unit
            }
            2 -> {
                (target as EngineHandle).close()
                Unit
            }
            3 -> {
                (target as IndexedSource).valueAt(input as Int)
            }
            // Branches 4 to 9 only cast their operands and return whatever the static helper
            // returns.
            4 -> {
                Fe.e(target as Fe, input as se_2)
            }
            5 -> {
                Md.a(
                    input as String,
                    target as JSONObject
                )
            }
            6 -> {
                Y8.b(
                    target as LevelPlayImpressionDataListener,
                    input as em.j
                )
            }
            7 -> {
                Z3.c(
                    (target as ConcurrentHashMap<*, *>),
                    input as String
                )
            }
            8 -> {
                val v2 = (target as v_2)
                val adObject = (input as D8)
                v_2.c(v2, adObject)
            }
            9 -> {
                SharedFunctions.runWithDatabase(
                    target as com.moloco.sdk.acm.db.k_2,
                    input as ResumeHandle
                )
            }
            10 -> {
                val p1Res = input as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2
                val sdkDeviceInfo = (target as d1_2)
                sdkDeviceInfo.b(p1Res)
                Unit
            }
            11 -> {
                val now = (target as s1_2).k.a()
                Timestamp(now)
            }
            12 -> {
                val b2 = (target as BitmapImage)
                (input as DrawContext).let { drawer ->
                    val tileWidth = b2.bitmap.width.toFloat()
                    val tileHeight = b2.bitmap.height.toFloat()
                    val areaWidth = SizeUtil.width(drawer.size())
                    val areaHeight = SizeUtil.height(drawer.size())
                    // tile the bitmap over the whole drawing area
                    var x = 0.0f
                    // Tiles start at the origin and step by the bitmap size, so the last row and
                    // column may extend past the area. For example, a 100 by 50 bitmap on a 250 by
                    // 120 area draws at x 0, 100 and 200 and at y 0, 50 and 100, nine draws in
                    // all.
                    while (x < areaWidth) {
                        var y = 0.0f
                        while (y < areaHeight) {
                            drawer.drawImage(
                                b2,
                                SharedFunctions.offsetOf(x, y),
                                DrawStyles.DEFAULT
                            )
                            y += tileHeight
                        }
                        x += tileWidth
                    }
                    Unit
                }
            }
            13 -> {
                val mediaUrl = input as String
                val controller = (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.c_2).e
                val clickThrough = x_2.ClickThrough
                val trackClick = s_2(controller, clickThrough, null)
                // The s_2 job built with ClickThrough is launched on controller.b before the URL
                // reaches controller.d, which is skipped when null.
                CoroutineHelper.launch(controller.b, null, null, trackClick, 3)
                val inlineInstall = controller.d
                if (inlineInstall != null) {
                    inlineInstall.a(mediaUrl)
                }
                Unit
            }
            14 -> {
                // Branches 14 and 15 set up retries identically, with a maximum of 10 retries and
                // delay policy y_2(4). They differ only in the b_2 argument (3 or 4) wrapped in
                // RetryLambda kind 0, and in which target and HandlerLambda kind (3 or 4) is used
                // for modifyRequest.
                val retry = input as RetrySettings
                val responseCheck = com.moloco.sdk.publisher.b_2(3)
                retry.onResponse = RetryLambda(responseCheck, 0)
                retry.onException = RetryOption(true)
                val delay = y_2(4)
                retry.maxRetries = 10
                retry.delayPolicy = delay
                retry.modifyRequest = HandlerLambda(target as p_2, 3)
                Unit
            }
            15 -> {
                val retry = input as RetrySettings
                val responseCheck = com.moloco.sdk.publisher.b_2(4)
                retry.onResponse = RetryLambda(responseCheck, 0)
                retry.onException = RetryOption(true)
                val delay = y_2(4)
                retry.maxRetries = 10
                retry.delayPolicy = delay
                retry.modifyRequest = HandlerLambda(target as EventQueue, 4)
                Unit
            }
            16 -> {
                // Branches 16, 17 and 19 each read a static member of an activity class first.
                // Here webView.e is invoked only when the value held in webView.j is true.
                MraidActivity.h
                val webView = target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.s_2
                val closeButton = webView.j.value as Boolean
                if (closeButton) {
                    webView.e.invoke()
                }
                Unit
            }
            17 -> {
                StaticAdActivity.b
                val onRewardedCountdownFinishedListener =
                    (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.rewardedcountdowntimer.b_2)
                // The listener's a is invoked only when the observable b currently holds true.
                if ((onRewardedCountdownFinishedListener.b as ObservableValue).value as Boolean) {
                    (onRewardedCountdownFinishedListener.a as androidx.activity.e0_2).invoke()
                }
                Unit
            }
            18 -> {
                val dialogType = input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2
                ((target) as (Any?) -> Any?).invoke(dialogType)
                Unit
            }
            19 -> {
                VastActivity.e_3
                val completionForegroundCallback = (target as t_2)
                completionForegroundCallback.c()
                Unit
            }
            20 -> {
                val templates = (target as com.moloco.sdk.common_adapter_internal.a_2)
                // This branch is also reached through the second constructor, which sets kind 20
                // and stores the adapter as target.
                e0_2.a(
                    input as List<Nothing>,
                    templates
                )
            }
            21 -> {
                val context = (input as Context)
                val currentView = (target as View)
                // The captured view fills a new FrameLayout, and that layout is returned;
                // Android's addView throws IllegalStateException if the view already has a parent.
                FrameLayout(context).apply {
                    addView(
                        currentView, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
            // Branches 22 and 24 ignore the input and return the target itself after the cast.
            22 -> {
                (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur.b_2)
            }
            23 -> {
                val eventType =
                    input as Boolean
                val closeCache =
                    (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.g_2)
                // A true input may update the countdown, and a false one calls c on the target
                // instead.
                if (eventType) {
                    val countdown = closeCache.E
                    // unsigned comparison of the stored value against zero
                    if (Integer.compare(countdown.a xor Int.MIN_VALUE, Int.MIN_VALUE) > 0) {
                        // The test passes for every nonzero value: an a of 0 skips the call, while
                        // an a of -1 is read as 4294967295, so b receives 4294967295L.
                        countdown.b(countdown.a.toLong() and 0xffffffffL)
                    }
                } else {
                    closeCache.c()
                }
                Unit
            }
            24 -> {
                (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.e_2)
            }
            25 -> {
                val adShowError = input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d_2
                (target as s2_2).adShowListener?.a(ErrorMapper.convert(adShowError))
                Unit
            }
            26 -> {
                // Branches 26 to 28 and the final branch forward their casts to static helpers and
                // return what those helpers return.
                val throwable = (input as Throwable)
                AndroidFullscreenWebViewAdPlayer.b(target as AndroidFullscreenWebViewAdPlayer, throwable)
            }
            27 -> {
                val appSetIdInfo = (input as AppSetIdInfo)
                val dataSource = (target as AndroidAppSetIdDataSource)
                AndroidAppSetIdDataSource.b(dataSource, appSetIdInfo)
            }
            28 -> {
                val throwable = (input as Throwable)
                val cachedFIdDataSource = (target as CachedFIdDataSource)
                CachedFIdDataSource.a(cachedFIdDataSource, throwable)
            }
            else -> {
                // Any kind outside 0 to 28 arrives here, with the input as the key and the target
                // as the Bundle.
                val key = (input as String)
                val data = (target as Bundle)
                MaxAdRevenueListener.a(data, key)
            }
        }
    }

    /**
     * Fixes kind 20 and stores only the adapter as target, so invoke takes the e0_2.a branch.
     */
    constructor(source: e0_2, adapter: com.moloco.sdk.common_adapter_internal.a_2) : super() {
        kind = 20
        target = adapter
    }

}
