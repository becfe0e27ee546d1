/*
 * Implements a one-argument function whose behaviour is chosen by kind from eleven branches. Each
 * branch treats the input and the two captured values, first and second, as the specific types it
 * expects. A caller builds an instance with a kind and its two captures, then invokes it. Every
 * cast is unchecked until its branch runs, so a kind paired with the wrong captures fails with
 * ClassCastException at call time, not at construction. Most branches return Unit; branch 0
 * returns null, branch 7 returns the created View, and the fallback branch returns whatever the
 * bridge call returns.
 */
package app.lambdas

import android.content.Context
import android.view.View

import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.o0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.u_2
import com.tapjoy.TJAdUnitJSBridge

import geometry.OffsetUtil

import layout.Coordinates
import layout.Measured

import nodes.NodeCoordinates

import positioning.PositionFunctions

import prefs.PrefsEditor

import scheduling.Scheduler

import state.ValueHolder

import sync.PendingResult

/**
 * kind selects the branch, and first and second are the captured values whose types that branch
 * assumes; either may be null only where its branch reaches it through a safe call or a null
 * check.
 */
class BranchLambda(val kind: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val cvars = input as PrefsEditor
                val visibilityTrackerState = (first as UsageStorage)
                val sessionId = (second as String)
                // The date key is put into the editor first, and then the same editor and session
                // id are handed to storeDate, so both writes go through one editor.
                cvars.put(UsageStorage.DATE_KEY, sessionId)
                visibilityTrackerState.storeDate(cvars, sessionId)
                null
            }
            1 -> {
                // first is optional and runs before second, both with the same input; when first
                // is null, only second runs.
                val adObject = input
                ((first) as ((Any?) -> Any?)?)?.invoke(adObject)
                (second as (Any?) -> Any?).invoke(adObject)
                Unit
            }
            2 -> {
                // The input is ignored: the ad info is built from the captured response's b and
                // reported to the captured listener.
                val networkResponse = (second as com.moloco.sdk.internal.publisher.h_2)
                val listener = (first as com.moloco.sdk.internal.publisher.j)
                val ad = createAdInfo(networkResponse.b)
                listener.onRewardedVideoCompleted(ad)
                Unit
            }
            3 -> {
                val event =
                    input as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.d_2
                val mraidContainer =
                    first as o0_2
                val shown = mraidContainer.h
                // Three events call updateState(null, true), the c_2 case forwards its payload a,
                // b_2.f and b_2.d do nothing, and any event not listed throws
                // NoWhenBranchMatchedException.
                when (event) {
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.e -> {
                        shown.updateState(null, true)
                    }
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.a -> {
                        shown.updateState(null, true)
                    }
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.c -> {
                        shown.updateState(null, true)
                    }
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.g -> {
                        (second as u_2).a(true)
                    }
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.h -> {
                        (second as u_2).b()
                    }
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.b -> {
                        (second as u_2).a(false)
                    }
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.a_2.a -> {
                        (second as u_2).c()
                    }
                    is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.c_2 -> {
                        (second as u_2).a(event.a)
                    }
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.f, com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b_2.d -> {
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
            4 -> {
                // first runs before the string reaches the optional second, and when second is
                // null only first runs.
                val closeAd = input as String
                (first as () -> Any?).invoke()
                val inlineInstall =
                    second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.i_2?
                if (inlineInstall != null) {
                    inlineInstall.a(closeAd)
                }
                Unit
            }
            5 -> {
                // The value is stored in the holder before first is called with it, so anything
                // the callback reads from the holder already has the new value.
                val button = (input as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2)
                (second as ValueHolder).setValue(button)
                (first as (Any?) -> Any?).invoke(button)
                Unit
            }
            6 -> {
                val coordinates = input as Coordinates
                val current = first as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2
                val screen = current.a
                // The position comes from the root-relative offset, truncated to Int before
                // conversion, so a root x of 12.7 is passed to c as 12.
                val x = com.moloco.sdk.internal.publisher.o0_2.c(
                    OffsetUtil.x(PositionFunctions.rootPosition(coordinates)).toInt()
                )
                val y = com.moloco.sdk.internal.publisher.o0_2.c(
                    OffsetUtil.y(PositionFunctions.rootPosition(coordinates)).toInt()
                )
                val position = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.g_2(x, y)
                val measured: Measured = coordinates as NodeCoordinates
                // the packed size holds the width in the high 32 bits and the height in the low 32 bits
                val height = com.moloco.sdk.internal.publisher.o0_2.c((measured.packedSize and 0xffffffffL).toInt())
                // For a packedSize of (300L shl 32) or 200L, width starts from 300 and height from
                // 200 before each goes through c.
                val width = com.moloco.sdk.internal.publisher.o0_2.c((measured.packedSize shr 32).toInt())
                val size = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.h_2(width, height)
                val modified = com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d_2(screen, position, size)
                // A change is reported only when both converted sizes are positive and the new d_2
                // is unequal to current, so zero-size layouts and unchanged geometry produce no
                // callback.
                if (height > 0f && width > 0f && modified != current) {
                    (second as (Any?) -> Any?).invoke(modified)
                }
                Unit
            }
            7 -> {
                val context = input as Context
                val viewFactory = (first as (Any?, Any?) -> Any?)
                val controller =
                    (second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.t_2)
                // The factory result is cast to View and returned, so a factory producing anything
                // else throws ClassCastException here.
                viewFactory.invoke(context, controller) as View
            }
            // Branches 8 and 9 ignore the input and act only on their captured values.
            8 -> {
                (first as Scheduler).handler.removeCallbacks(second as com.ironsource.environment.thread.c_2)
                Unit
            }
            9 -> {
                (first as PendingResult).complete(null)
                Unit
            }
            else -> {
                // Every kind outside 0 to 9 lands here, with the input as the Boolean result and
                // second as the callback id passed to the bridge.
                val result = input as Boolean
                val callbackId = (second as String)
                val bridge = (first as TJAdUnitJSBridge)
                bridge.a(callbackId, result)
            }
        }
    }

}
