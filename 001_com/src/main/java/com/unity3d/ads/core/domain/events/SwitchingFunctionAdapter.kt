/*
 * Packs many small callbacks into one Function1. The constructor fixes a captured value and a case
 * number, and invoke casts the captured value (and the argument, where that case uses it) to the
 * types that case expects. It then delegates, logs, formats, appends or fills a builder. The cases
 * share no state. If kind and the captured value's type do not match, a ClassCastException is
 * thrown only when invoke runs.
 */
package com.unity3d.ads.core.domain.events

import android.util.Log
import com.moloco.sdk.internal.http.HttpClientConfigBlock
import com.tapjoy.internal.AppUsageForegroundService
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.services.core.di.UnityAdsModule
import dg.i0
import dg.j0_2
import fm.f_2
import fm.t_2
import fn.b2_2
import fn.d2_2
import fn.e0_2
import fn.k1_2
import fn.q0_2
import fn.v_2
import il.g_2
import il.n0_2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import m3.c_2
import zn.u_2
import app.serialization.m1_2
import vn.a_2
import vn.h_2

/**
 * Single function object whose behaviour is selected by [kind]; [target] is the captured value.
 */
class SwitchingFunctionAdapter(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Dispatches on kind. Any value outside 0..19, including a negative one, falls to the else
     * branch, which expects a JSON element argument.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return AdRevenueObserver.onCompletion(target as AdRevenueObserver, p1 as Throwable?)
            1 -> return LifecycleEventObserver.onCompletion(target as LifecycleEventObserver, p1 as Throwable?)
            2 -> return UnityAdsModule.onDiagnosticCompletion(target as DiagnosticEventRepository, p1 as Throwable?)
            3 -> {
                val cause = p1 as c_2
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", cause)
                val owner = target as j0_2
                // Logs the argument as a warning, then returns a new i0 built from owner.a.a(null)
                // and two nulls.
                return i0(owner.a.a(null), null, null)
            }
            // Uses an identity check (===), not equals, so only the collection itself is replaced
            // by the placeholder. This stops endless recursion when a collection contains itself.
            4 -> return if (p1 === target as fm.a_2<*>) "(this Collection)" else p1.toString()
            5 -> {
                val entry = p1 as Map.Entry<*, *>
                val target = target as f_2<*, *>
                // Key and value are checked separately. For example, a map that holds itself under
                // key "a" renders as "a=(this Map)".
                return "${if (entry.key === target) "(this Map)" else entry.key.toString()}=${if (entry.value === target) "(this Map)" else entry.value.toString()}"
            }
            6 -> {
                (target as HttpClientConfigBlock).invoke(p1 as g_2)
                return Unit
            }
            7 -> {
                (target as k1_2).f0()
                return Unit
            }
            8 -> {
                val th = p1 as Throwable?
                val other = target as d2_2
                // A non-null cause means the engine job failed, so the request is cancelled with
                // that cause. Null means the job completed normally, and the request is cancelled
                // without a cause.
                if (th != null) {
                    n0_2.a.h("Cancelling request because engine Job failed with error: $th")
                    e0_2.k(other, "Engine failed", th)
                } else {
                    n0_2.a.h("Cancelling request because engine Job completed")
                    other.f0()
                }
                return Unit
            }
            9 -> {
                (target as q0_2).dispose()
                return Unit
            }
            10 -> {
                val th = p1 as Throwable?
                val other = (target as ll.c_2).e as d2_2
                // On normal completion other.f0 is called. A failure is passed on as v_2(false,
                // th).
                if (th == null) {
                    other.f0()
                } else {
                    other.S(v_2(false, th))
                }
                return Unit
            }
            11 -> {
                (target as b2_2).b(null)
                return Unit
            }
            12 -> {
                val projection = p1 as KTypeProjection
                // A null variance marks the star projection, so "*" is returned before the type is
                // read.
                val variance = projection.variance ?: return "*"
                val t = projection.type
                // A type that is an n0_2 renders through a(true). Any other type falls back to
                // toString.
                val s = (t as? kotlin.jvm.internal.n0_2)?.a(true) ?: t.toString()
                // For example, an OUT projection renders as "out " followed by the type text.
                return when (variance) {
                    KVariance.INVARIANT -> s
                    KVariance.IN -> "in $s"
                    KVariance.OUT -> "out $s"
                }
            }
            13 -> {
                val byteValue = p1 as Byte
                val target = target as StringBuilder
                when {
                    // A space becomes %20, not '+'. A byte in either allowed set is appended as a
                    // character. Any other byte goes through pl.b_2.g.
                    byteValue == ' '.code.toByte() -> target.append("%20")
                    byteValue in pl.b_2.a || byteValue in pl.b_2.c -> target.append(byteValue.toInt().toChar())
                    else -> target.append(pl.b_2.g(byteValue))
                }
                return Unit
            }
            14 -> {
                (target as ArrayList<String>).add(p1 as String)
                return Unit
            }
            15 -> {
                val target = target as tn.a_2<*, *>
                (p1 as a_2).b_4 = target.b_4?.descriptor?.annotations ?: t_2.a
                return Unit
            }
            16 -> {
                val builder = p1 as a_2
                val target = target as tn.e_2<*>
                a_2.a(builder, "type", m1_2.b)
                // The serial name embeds the class's simple name, so a class Foo gives
                // "kotlinx.serialization.Polymorphic<Foo>".
                a_2.a(builder, "value", xo.b_2.f("kotlinx.serialization.Polymorphic<" + target.a.simpleName + ">", h_2.b, emptyArray<SerialDescriptor>()))
                builder.b_4 = t_2.a
                return Unit
            }
            17 -> return AppUsageForegroundService.handleUsageList(target as AppUsageForegroundService, p1 as List<*>?)
            18 -> {
                val builder = p1 as a_2
                builder.b_4 = t_2.a
                return Unit
            }
            19 -> {
                val index = p1 as Int
                val target = target as SerialDescriptor
                // For example, if element 0 is named id and its descriptor is named kotlin.Int,
                // the result is "id: kotlin.Int".
                return target.getElementName(index) + ": " + target.getElementDescriptor(index).serialName
            }
            20 -> {
                val builder = p1 as a_2
                val target = target as tn.a_2<*, *>
                // b_4!! throws if the first serializer is null. Elements are added in the order
                // first, second, third.
                a_2.a(builder, "first", target.b_4!!.descriptor)
                a_2.a(builder, "second", (target.c as KSerializer<*>).descriptor)
                a_2.a(builder, "third", (target.d as KSerializer<*>).descriptor)
                return Unit
            }
            else -> {
                val element = p1 as kotlinx.serialization.json.b_2
                val target = target as u_2
                // Uses fm.m_2.q0(target.a), cast to String, as the key for the element. The cast
                // throws if that result is not a String.
                target.O(fm.m_2.q0(target.a) as String, element)
                return Unit
            }
        }
    }
}
