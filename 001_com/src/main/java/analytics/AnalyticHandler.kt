/*
 * Collects analytics events as strings in a first-in, first-out queue and passes them on one at a
 * time. trackEvent and trackHttpEvent build an AnalyticEventModel from ConfigManager device, app
 * and config data and hand it to e0_2.C with the shared scope. enqueue adds a string, then calls
 * flush if an events URL is set, no flush is running and the network state equals 1. flush drains
 * the queue through dequeue, giving each item to a SendEventTask while that state holds. The mutex
 * and the sending flag are shared by all of these calls.
 */
package analytics

import android.os.Build
import android.util.Log

import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.AnalyticEventModel

import events.EventType

import fn.e0_2

import network.NetworkClient
import network.SendEventTask

import java.time.Instant
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

object AnalyticHandler {
    private val scope = e0_2.c(e0_2.f() + mn.d_2.b)
    private val pendingEvents = ArrayDeque<String>()
    private val mutex = on.e_2.a()
    private val sending = AtomicBoolean(false)

    @JvmStatic
    suspend fun enqueue(data: String) {
        mutex.d()
        // pendingEvents is only touched between mutex.d() and mutex.f(null); f sits in finally so
        // it runs even when the body throws.
        try {
            pendingEvents.addLast(data)
        } finally {
            mutex.f(null)
        }

        val eventsUrl = ConfigManager.config.eventsUrl
        if (eventsUrl.isNotEmpty() && !sending.get() &&
            pendingEvents.isNotEmpty() && ConfigManager.networkObserver.networkState.value == 1
        ) {
            flush()
        }

        if (ConfigManager.isDebug) {
            Log.v("AnalyticHandler", data)
        }
    }

    @JvmStatic
    fun trackEvent(
        topProtocol: String,
        message: String,
        statusCode: Int,
        errorMessage: String?
    ) {
        val event = AnalyticEventModel(
            topProtocol,
            message,
            ConfigManager.customerId,
            NetworkClient.sdkId,
            ConfigManager.versionInfoModel.packageName,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                Instant.now().toEpochMilli() else Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis,
            ConfigManager.deviceInfoModel.deviceId,
            ConfigManager.deviceInfoModel.deviceManufacturer,
            ConfigManager.deviceInfoModel.deviceModel,
            Locale.getDefault().toString(),
            ConfigManager.deviceInfoModel.screenInfoModel.orientation,
            ConfigManager.deviceInfoModel.platform,
            ConfigManager.deviceInfoModel.platformVersion,
            ConfigManager.deviceInfoModel.screenInfoModel.screenDensityDpi.toString(),
            ConfigManager.deviceInfoModel.screenInfoModel.screenResolution,
            "1.5.0",
            ConfigManager.versionInfoModel.versionCode,
            ConfigManager.versionInfoModel.versionName,
            statusCode,
            errorMessage
        )
        // trackEvent is not a suspend function, so it never calls enqueue itself; the event goes
        // to e0_2.C together with scope.
        e0_2.C(
            scope,
            null,
            null,
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.i_2(event, null, 6),
            3
        )
    }

    // Bit 8 of defaults marks errorMessage as omitted; the status code is always 0 here.
    @JvmStatic
    fun trackHttpEvent(
        defaults: Int,
        topProtocol: String,
        message: String,
        errorMessage: String?
    ) {
        EventType.HTTP_REQUEST
        trackEvent(topProtocol, message, 0, if ((defaults and 8) != 0) null else errorMessage)
    }

    suspend fun dequeue(): String? {
        mutex.d()
        return try {
            // An empty queue returns null, which is what ends the flush loop.
            if (pendingEvents.isEmpty()) null else pendingEvents.removeFirst()
        } finally {
            mutex.f(null)
        }
    }

    suspend fun flush() {
        if (ConfigManager.isDebug) {
            Log.v("AnalyticHandler", "Sending event to [eventsUrl: ${ConfigManager.config.eventsUrl}]")
        }

        // Only one flush loop runs at a time; a second caller returns at once, and its event stays
        // queued for the loop that is already running.
        if (!sending.compareAndSet(false, true)) return
        try {
            while (ConfigManager.networkObserver.networkState.value == 1) {
                // Events still queued when the state leaves 1 wait for the next enqueue to start a
                // new flush.
                val data = dequeue() ?: break
                e0_2.O(mn.d_2.b, SendEventTask(data, null, 1))
            }
        } finally {
            // Resetting in finally keeps a throw from leaving sending true, which would block
            // every later flush.
            sending.set(false)
        }
    }
}
