/*
 * Wraps any target object and an integer selector into a Runnable, so one class can carry many
 * unrelated deferred actions. run() switches on the selector, casts the target to the type that
 * case expects, and then either acts on it inline or hands it to a static method of another class.
 * The inline cases close a resource, persist a queue to SharedPreferences, finish a timed-out
 * intent, or attach a blurred live video layer. Any selector outside 0 to 28 sets b on a
 * LauncherActivity target. Selector and target are fixed at construction, so a mismatched target
 * fails with ClassCastException only when run() executes.
 */
package app.factory

import android.content.SharedPreferences
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.util.Log
import android.view.TextureView
import android.widget.FrameLayout

import androidx.appcompat.widget.k2_2
import androidx.recyclerview.widget.RecyclerView

import com.google.androidbrowserhelper.trusted.LauncherActivity
import com.google.common.util.concurrent.ClosingFuture
import com.google.firebase.messaging.b0_2
import com.google.firebase.messaging.q_2
import com.ironsource.Fe
import com.ironsource.Ge
import com.ironsource.Ue
import com.ironsource.V9
import com.ironsource.W8
import com.ironsource.adapters.facebook.nativead.FacebookNativeAdAdapter
import com.ironsource.cg_2
import com.ironsource.jc_2
import com.ironsource.mediationsdk.adquality.AdQualityBridge
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.sdk.controller.v_2
import com.ironsource.wb_2
import com.ironsource.xe_2
import com.lorbeza.framework.solvivo.SolviVoManager
import com.moloco.sdk.acm.eventprocessing.i_2
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur.a_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur.b_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.videoplayer.o_2
import com.unity3d.ads.InitializationListener
import com.unity3d.ads.core.domain.InternalLoadListener
import com.unity3d.ironsourceads.InitListener
import com.unity3d.services.ads.UnityAdsImplementation
import com.unity3d.services.core.properties.SdkProperties
import com.usercentrics.sdk.ui.banner.UCBannerTransitionImpl
import com.usercentrics.sdk.ui.components.UCControllerId
import com.usercentrics.sdk.ui.components.UCToggle
import com.usercentrics.sdk.ui.firstLayer.component.UCFirstLayerCloseKt
import com.usercentrics.sdk.ui.secondLayer.component.adapters.UCSecondLayerTabsPagerAdapter

import coroutine.CoroutineHelper
import events.EventProcessor
import scope.WorkScope

import java.io.Closeable
import java.io.IOException
import java.util.ArrayDeque
import java.util.logging.Level

/**
 * Runnable that performs the action selected by [a] on the object [b_4].
 */
class a0_2(val b_4: Any?, val a: Int) : Runnable {

    /**
     * The cast in each branch is unchecked until it runs, so the selector alone decides which type
     * b_4 must have.
     */
    override fun run() {
        when (a) {
            0 -> {
                val ft = b_4 as x_2
                val enabled = y_2.b(ft.b)
                ft.a.h(enabled)
            }
            // IOException and RuntimeException from close() are logged at WARNING on
            // ClosingFuture's logger instead of escaping run(); Errors still propagate.
            1 -> {
                val closeable = b_4 as Closeable
                try {
                    closeable.close()
                } catch (e: IOException) {
                    ClosingFuture.a.log(Level.WARNING, "thrown by close()", e)
                } catch (e: RuntimeException) {
                    ClosingFuture.a.log(Level.WARNING, "thrown by close()", e)
                }
            }
            2 -> {
                val q = b_4 as q_2
                // Holding the deque's monitor stops other code that locks it from changing the
                // deque mid-iteration. Each entry is followed by separator q.c, so entries "a" and
                // "b" with "," are stored as "a,b,". commit() writes synchronously, before the
                // lock is released.
                synchronized(q.e as ArrayDeque<*>) {
                    val editor = (q.d as SharedPreferences).edit()
                    val key = q.b_4 as String
                    val builder = StringBuilder()
                    for (entry in q.e as ArrayDeque<String>) {
                        builder.append(entry)
                        builder.append(q.c as String)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }
            3 -> {
                val b = b_4 as b0_2
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + b.a.action + " finishing.",
                )
                // trySetResult completes the pending result with null, so callers waiting on it
                // stop waiting; if it is already complete, the call has no effect.
                b.b.trySetResult(null)
            }
            4 -> {
                // Cases 4 to 17 and 22 to 28 only cast the target and pass it to a static method
                // of the named class; all of their work happens there.
                Fe.d(b_4 as Fe)
            }
            5 -> {
                Ge.h(b_4 as xe_2)
            }
            6 -> {
                Ge.g(b_4 as IronSourceError)
            }
            7 -> {
                Ge.i(b_4 as Ue)
            }
            8 -> {
                V9.b(b_4 as InitListener)
            }
            9 -> {
                FacebookNativeAdAdapter.b(b_4 as FacebookNativeAdAdapter)
            }
            10 -> {
                cg_2.f(b_4 as cg_2)
            }
            11 -> {
                cg_2.g(b_4 as W8)
            }
            12 -> {
                cg_2.b.b(b_4 as cg_2.b)
            }
            13 -> {
                jc_2.Q(b_4 as jc_2)
            }
            14 -> {
                AdQualityBridge.a(b_4 as AdQualityBridge)
            }
            15 -> {
                v_2.b(b_4 as v_2)
            }
            16 -> {
                wb_2.e(b_4 as Class<*>)
            }
            17 -> {
                SolviVoManager.a(b_4 as SolviVoManager)
            }
            18 -> {
                val processor = b_4 as EventProcessor
                // The processor's work runs as a coroutine in its own WorkScope, with an i_2 built
                // from the processor as the block.
                CoroutineHelper.launch(processor.scope as WorkScope, null, null, i_2(processor, null), 3)
            }
            19 -> {
                val adRenderer = b_4 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.a0_2
                adRenderer.destroy()
            }
            20 -> {
                // A null target is accepted here and makes this case a no-op.
                val onHidden = b_4 as com.moloco.sdk.internal.b_2?
                onHidden?.invoke()
            }
            21 -> {
                val background = b_4 as b_2
                // n is cleared before any check, so it is reset even when no layer gets added.
                background.n = null
                // The layer is built only while the view is attached and before any player is
                // stored in l, so a repeated run does not add a second layer.
                if (background.isAttachedToWindow && background.l == null) {
                    val factory = background.e?.invoke() as o_2?
                    val player = factory
                    if (player == null) {
                        MolocoLogger.info("BlurredVideoBg", "[blur] no live factory \u2014 gap stays black (API < 31?)")
                    } else {
                        // The player is kept even when it has no TextureView, so later runs skip
                        // setup instead of retrying.
                        background.l = player
                        var observedView: TextureView? = player.a() as? TextureView
                        if (observedView == null) {
                            MolocoLogger.info("BlurredVideoBg", "[blur] live player has no TextureView \u2014 gap stays black")
                        } else {
                            MolocoLogger.info("BlurredVideoBg", "[blur] bringing up live layer (api=${Build.VERSION.SDK_INT})")
                            if (Build.VERSION.SDK_INT >= 31) {
                                // The blur radius is h divided by i, for example h 40 and i 4 give
                                // a 10-pixel blur on both axes. CLAMP repeats the edge pixels at
                                // the border. Below API 31 the view is added without blur.
                                val radius = background.h / background.i
                                observedView.setRenderEffect(
                                    RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP),
                                )
                            }
                            observedView.alpha = 1f
                            // -1 is MATCH_PARENT, so the live layer fills the background in both
                            // directions.
                            background.addView(observedView, FrameLayout.LayoutParams(-1, -1))
                            background.c(observedView)
                        }
                        // This is reached only with a TextureView in place. It records the view in
                        // k, configures the player with a and p, and starts a_2 only if scope m
                        // exists.
                        if (observedView != null) {
                            background.k = observedView
                            player.a(background.a)
                            player.b(background.p)
                            background.a()
                            val s = background.m
                            if (s != null) {
                                CoroutineHelper.launch(s, null, null, a_2(player, background, null), 3)
                            }
                        }
                    }
                }
            }
            22 -> {
                UnityAdsImplementation.a(b_4 as InternalLoadListener)
            }
            23 -> {
                SdkProperties.e(b_4 as InitializationListener)
            }
            24 -> {
                UCBannerTransitionImpl.a(b_4 as UCBannerTransitionImpl)
            }
            25 -> {
                UCControllerId.j(b_4 as UCControllerId)
            }
            26 -> {
                UCToggle.d(b_4 as UCToggle)
            }
            27 -> {
                UCFirstLayerCloseKt.a(b_4 as k2_2)
            }
            28 -> {
                UCSecondLayerTabsPagerAdapter.a(b_4 as RecyclerView)
            }
            else -> {
                (b_4 as LauncherActivity).b = true
            }
        }
    }
}
