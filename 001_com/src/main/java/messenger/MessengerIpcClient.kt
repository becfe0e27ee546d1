/*
 * Each instance uses its three untyped fields and its number in one of several roles, and every
 * method casts the fields to the types its role needs. As an identity map, first is a
 * position-to-slot table sorted by the identity hash of each value, second holds the values by
 * slot, third holds one ScopeSet per slot, and count is the number of live entries. add, find,
 * remove and removeScope keep that table sorted and keep unused slot numbers after the live
 * positions. The other roles use first for a Paint, a context or a consumer, third for a request
 * queue or a callback target, and count for a mode or a code.
 */
package messenger

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.Log
import callbacks.ResultConsumer
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.h_2
import com.android.billingclient.api.i_2
import com.google.android.gms.common.api.internal.q_2
import com.google.android.gms.common.api.internal.s0_2
import com.google.android.gms.common.api.internal.t0_2
import com.google.android.gms.common.api.internal.u_2
import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.common.internal.e0_2
import com.google.android.gms.internal.cloudmessaging.zze
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzcs
import com.google.android.gms.internal.play_billing.zzie
import com.google.android.gms.tasks.Task
import graphics.ColorFilterHolder
import graphics.ColorUtils
import graphics.PaintBlendModeHelper
import scopes.ScopeSet
import threading.NamedThreadFactory
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeoutException
import kotlin.math.round

/**
 * Holds three untyped slots and a number whose meaning depends on how the instance is used:
 * as an identity map from values to scope sets, as an IPC client, as a paint wrapper,
 * as a registration builder or as a billing override callback.
 */
internal class MessengerIpcClient : zzcs {

    /**
     * Identity map: slot numbers in sorted order. Paint role: the Paint. Client: the application
     * context. Billing callback: the consumer of a positive result.
     */
    @JvmField
    var first: Any? = null

    /**
     * Identity map: values indexed by slot. Client: the scheduled executor. Billing callback: the
     * Runnable run on failure or when there is no positive result.
     */
    @JvmField
    var second: Any? = null

    /**
     * Identity map: ScopeSets by slot, which stay in place after their value is removed so that a
     * later add can reuse them.
     */
    @JvmField
    var third: Any? = null

    /**
     * Identity map: number of live entries, which is also the first position in first that holds a
     * free slot number.
     */
    @JvmField
    var count: Int = 0

    /**
     * Stores the number, a map and two strings as given; stringValue and mapValue read the map and
     * the third string back.
     */
    constructor(count: Int, first: String?, second: HashMap<*, *>?, third: String?) {
        this.count = count
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Creates an empty identity map with room for 50 values.
     */
    constructor() {
        // Position i starts out naming slot i, so order[count] always gives a free slot while
        // count is below capacity.
        val order = IntArray(50)
        for (i in 0 until 50) {
            order[i] = i
        }
        first = order
        second = arrayOfNulls<Any>(50)
        third = arrayOfNulls<ScopeSet>(50)
    }

    /**
     * Creates an instance whose fields are set by the caller.
     */
    constructor(@Suppress("UNUSED_PARAMETER") marker: Int)

    companion object {
        @JvmField
        var instance: MessengerIpcClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MessengerIpcClient {
            // Synchronized lazy creation, so every caller shares one client with a single-thread
            // scheduled executor.
            if (instance == null) {
                zze.zza()
                val service: ScheduledExecutorService = Executors.unconfigurableScheduledExecutorService(
                    Executors.newScheduledThreadPool(1, NamedThreadFactory("MessengerIpcClient"))
                )
                val client = MessengerIpcClient(0)
                client.third = RequestQueue(client)
                client.count = 1
                client.second = service
                // Holds the application context rather than the caller's context.
                client.first = context.applicationContext
                instance = client
            }
            return instance!!
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun add(value: Any, scope: Any) {
        var index: Int
        val scopeSet: ScopeSet
        if (count > 0) {
            index = find(value)
            if (index >= 0) {
                scopeSet = scopeSetAt(index)
                scopeSet.add(scope)
                return
            }
        } else {
            index = -1
        }
        // Turns find's -(point + 1) into the insertion point: a miss of -3 gives index -2 and
        // insertIndex 2, and an empty map gives -1, then 0, then 0.
        index++
        val insertIndex = -index
        val size = count
        val order = first as IntArray
        if (size < order.size) {
            // Reads the free slot before the shift below overwrites position size.
            val slot = order[size]
            (second as Array<Any?>)[slot] = value
            val scopeSets = third as Array<ScopeSet?>
            var existing = scopeSets[slot]
            if (existing == null) {
                existing = ScopeSet()
                scopeSets[slot] = existing
            }
            scopeSet = existing
            if (insertIndex < size) {
                // Moves the positions from insertIndex up one place so the sorted order is kept.
                order.copyInto(order, insertIndex + 1, insertIndex, size)
            }
            (first as IntArray)[insertIndex] = slot
            count++
        } else {
            // The table is full, so every slot 0 to size-1 is in use and the new value takes slot
            // size in arrays twice as large.
            val newSize = order.size * 2
            val newScopeSets = (third as Array<ScopeSet?>).copyOf(newSize)
            third = newScopeSets
            scopeSet = ScopeSet()
            newScopeSets[size] = scopeSet
            val newValues = (second as Array<Any?>).copyOf(newSize)
            second = newValues
            newValues[size] = value
            val newOrder = IntArray(newSize)
            // Positions after the grown live region name themselves as free slots.
            for (i in count + 1 until newSize) {
                newOrder[i] = i
            }
            val currentCount = count
            if (insertIndex < currentCount) {
                (first as IntArray).copyInto(newOrder, insertIndex + 1, insertIndex, currentCount)
            }
            newOrder[insertIndex] = size
            if (insertIndex > 0) {
                (first as IntArray).copyInto(newOrder, endIndex = insertIndex)
            }
            first = newOrder
            count++
        }
        scopeSet.add(scope)
    }

    /**
     * Needs first and second to hold v_2 values and third a q_2 whose c field supplies the key;
     * count goes to s0_2 along with the holder.
     */
    fun build(): u_2 {
        e0_2.b((first as v_2?) != null, "Must set register function")
        e0_2.b((second as v_2?) != null, "Must set unregister function")
        e0_2.b((third as q_2?) != null, "Must set holder")
        val key = (third as q_2).c
        e0_2.i(key, "Key must not be null")
        return u_2(s0_2(this, third as q_2, count), t0_2(this, key))
    }

    fun contains(element: Any): Boolean {
        return find(element) >= 0
    }

    /**
     * Binary search over the values ordered by identity hash code.
     *
     * @return the position of [value], or `-(insertion point + 1)` if it is absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun find(value: Any?): Int {
        val hash = System.identityHashCode(value)
        // Searches only the live positions 0 to count-1; values in it must never be null because
        // of the non-null assertions.
        var high = count - 1
        var low = 0
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = (second as Array<Any?>)[(first as IntArray)[mid]]!!
            val midHash = System.identityHashCode(midValue)
            if (midHash < hash) {
                low = mid + 1
                continue
            }
            if (midHash > hash) {
                high = mid - 1
                continue
            }
            if (value === midValue) {
                return mid
            }
            // Same hash code: look at the neighbours on both sides.
            for (i in mid - 1 downTo 0) {
                val candidate = (second as Array<Any?>)[(first as IntArray)[i]]!!
                if (candidate === value) {
                    return i
                }
                if (System.identityHashCode(candidate) != hash) {
                    break
                }
            }
            val size = count
            for (i in mid + 1 until size) {
                val candidate = (second as Array<Any?>)[(first as IntArray)[i]]!!
                if (candidate === value) {
                    return i
                }
                if (System.identityHashCode(candidate) != hash) {
                    // Not in the run, so the insertion point is right after the last equal hash.
                    return -(i + 1)
                }
            }
            return -(count + 1)
        }
        return -(low + 1)
    }

    fun stringValue(): String? {
        return third as String?
    }

    fun mapValue(): Map<*, *>? {
        return second as HashMap<*, *>?
    }

    @Suppress("UNCHECKED_CAST")
    fun remove(value: Any, scope: Any): Boolean {
        val index = find(value)
        if (index >= 0) {
            val slot = (first as IntArray)[index]
            val scopeSet = (third as Array<ScopeSet?>)[slot]
            if (scopeSet != null) {
                // The value stays in the map until its ScopeSet is empty.
                val removed = scopeSet.remove(scope)
                if (scopeSet.size == 0) {
                    val next = index + 1
                    val size = count
                    if (next < size) {
                        val order = first as IntArray
                        // Closes the gap left at index while keeping the sorted order.
                        order.copyInto(order, index, next, size)
                    }
                    val order = first as IntArray
                    val currentCount = count
                    // The freed slot becomes the first free position, and its ScopeSet stays there
                    // for reuse.
                    order[currentCount - 1] = slot
                    (second as Array<Any?>)[slot] = null
                    count = currentCount - 1
                }
                return removed
            }
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun removeScope(scope: Any) {
        val size = count
        var kept = 0
        // Compacts entries that still have scopes to the front by swapping; kept entries keep
        // their relative order, so the table stays sorted.
        for (i in 0 until size) {
            val slot = (first as IntArray)[i]
            val scopeSet = (third as Array<ScopeSet?>)[slot]!!
            scopeSet.remove(scope)
            if (scopeSet.size > 0) {
                if (kept != i) {
                    val order = first as IntArray
                    val keptSlot = order[kept]
                    order[kept] = slot
                    order[i] = keptSlot
                }
                kept++
            }
        }
        val currentCount = count
        // Clears the values of the slots that are now beyond the live region.
        for (i in kept until currentCount) {
            (second as Array<Any?>)[(first as IntArray)[i]] = null
        }
        count = kept
    }

    @Suppress("UNCHECKED_CAST")
    fun scopeSetAt(index: Int): ScopeSet {
        return (third as Array<ScopeSet?>)[(first as IntArray)[index]]!!
    }

    fun setAlpha(alpha: Float) {
        val paint = first as Paint
        // Maps a 0 to 1 alpha to 0 to 255, so 0.2 gives 51.
        paint.alpha = round(alpha * 255.0f).toInt()
    }

    fun setBlendMode(mode: Int) {
        // Keeps the requested mode in count even when the fallback path is taken.
        count = mode
        val paint = first as Paint
        // From API level 29 on, the blend mode is set directly; older versions get a
        // PorterDuffXfermode built from the converted mode.
        if (Build.VERSION.SDK_INT >= 29) {
            PaintBlendModeHelper.setBlendMode(paint, mode)
            return
        }
        paint.xfermode = PorterDuffXfermode(ColorUtils.toPorterDuffMode(mode))
    }

    fun setColor(color: Long) {
        val paint = first as Paint
        paint.color = ColorUtils.toArgb(color)
    }

    fun setColorFilter(filter: ColorFilterHolder?) {
        third = filter
        val paint = first as Paint
        // A null holder clears the paint's color filter.
        paint.colorFilter = filter?.nativeFilter
    }

    fun setStyle(style: Int) {
        val paint = first as Paint
        // Only 1 selects STROKE; every other value gives FILL.
        paint.style = if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
    }

    @Synchronized
    fun enqueue(request: TaskRequest): Task<*> {
        // Level 3 is Log.DEBUG, so the request is only logged when debug logging is on for this
        // tag.
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Queueing $request")
        }
        // When the current queue does not accept the request, a new RequestQueue replaces it and
        // takes the request.
        if (!(third as RequestQueue).offer(request)) {
            val queue = RequestQueue(this)
            third = queue
            queue.offer(request)
        }
        return request.completion.task
    }

    override fun zza(e: Throwable) {
        // Both branches report code 28 through third; only the reason value and the log text
        // differ, and second runs afterwards in either case.
        val timedOut = e is TimeoutException
        val client = third as h_2
        if (timedOut) {
            client.N(28, i_2.F, zzie.BILLING_OVERRIDE_SERVICE_CALL_TIMEOUT)
            zzc.zzo("BillingClientTesting", "Asynchronous call to Billing Override Service timed out.", e)
        } else {
            client.N(28, i_2.F, zzie.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION)
            zzc.zzo("BillingClientTesting", "An error occurred while retrieving billing override.", e)
        }
        (second as Runnable).run()
    }

    override fun zzb(result: Any?) {
        val value = result as Int
        // A positive value is reported with count and given to the consumer in first, and second
        // does not run; zero or a negative value only runs second.
        if (value > 0) {
            val client = third as h_2
            val billingResult: BillingResult = i_2.a(value, "Billing override value was set by a license tester.")
            client.N(count, billingResult, zzie.LICENSE_TESTER_BILLING_OVERRIDE)
            (first as ResultConsumer).accept(billingResult)
            return
        }
        (second as Runnable).run()
    }
}
