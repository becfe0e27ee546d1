/*
 * Serves as the base class for checkout plugins. Each subclass supplies a lifecycle observer,
 * version, type, compatibility check and the step that opens the checkout. register must run
 * first, because log and launch both go through the lateinit callback. launch clears the last
 * result, attaches the observer to the parent's lifecycle and then calls openCheckout. When a deep
 * link comes back, onDeepLinkReceived parses its query into a DeeplinkResponse kept in
 * deeplinkResponse.
 */
package com.solvivo.paymentlinks.plugins

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.a.Logger
import com.solvivo.paymentlinks.a.LoggerHolder
import com.solvivo.paymentlinks.c.DeeplinkResponse
import com.solvivo.paymentlinks.models.OrderResponseDTO
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.models.ProductDTO
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

abstract class ICheckoutPlugin {

    // <editor-fold desc="Abstract Properties">
    abstract val lifecycleObserver: DefaultLifecycleObserver

    abstract val version: String

    abstract val type: String
    // </editor-fold>

    // <editor-fold desc="Properties">
    var deeplinkResponse: DeeplinkResponse? = null
    // </editor-fold>

    // <editor-fold desc="Delegates">
    lateinit var callback: ICheckoutPluginCallback
    // </editor-fold>

    // <editor-fold desc="Abstract Methods">
    abstract fun isCompatible(context: Context): Boolean

    abstract fun openCheckout(parent: CheckoutActivity, params: Bundle)
    // </editor-fold>

    // <editor-fold desc="Methods">
    fun launch(parent: CheckoutActivity, params: Bundle) {
        // This log call reads callback, so calling launch before register throws
        // UninitializedPropertyAccessException.
        log(TAG, "launch(): Setting lifecycle observer (state - ${parent.lifecycle.currentState})")

        // Clearing here means a result from an earlier launch is not left in place if the next
        // deep link is invalid or never arrives.
        deeplinkResponse = null

        // The observer is attached before openCheckout, so it is already on the parent's lifecycle
        // when the checkout opens.
        parent.lifecycle.addObserver(lifecycleObserver)

        openCheckout(parent, params)
    }

    fun log(tag: String, message: String) {
        // The plugin version is added to the tag: with tag "ICheckoutPlugin" and version "2.0",
        // the tag sent is "ICheckoutPlugin(v2.0)".
        callback.onLogEvent("$tag(v${version})", message)
    }

    open fun onDeepLinkReceived(data: Uri) {
        log(TAG, "onDeepLinkReceived(): ${data}")

        val status = data.getQueryParameter(DEEPLINK_RESPONSE_STATUS)
        // Build the order from the deeplink query; any parse failure yields null
        val orderResponse: OrderResponseModel? = try {
            val products = Json.decodeFromString<List<ProductDTO>>(data.getQueryParameter("products") ?: "")
            val purchaseId = data.getQueryParameter("purchaseId")
            OrderResponseModel(
                OrderResponseDTO(
                    data.getQueryParameter("date"),
                    data.getQueryParameter("sessionId"),
                    data.getQueryParameter("bundleName"),
                    data.getQueryParameter("bundleId"),
                    data.getQueryParameter("bundleSKU"),
                    products,
                    data.getQueryParameter("totalSum")?.toDouble(),
                    data.getQueryParameter("totalSumCurrency"),
                    data.getQueryParameter("userId"),
                    data.getQueryParameter("userCountry"),
                    data.getQueryParameter("paymentMethodName"),
                    data.getQueryParameter("orderId")
                ),
                purchaseId
            )
        } catch (e: Exception) {
            // The exception is written to Logger only when a LoggerHolder instance exists;
            // otherwise it is dropped silently.
            if (LoggerHolder.instance != null) {
                Logger.log(4, "Uri.toOrderResponseModel()", e.message.toString())
            }
            null
        }

        // Any non-empty status is accepted here; it is not compared with the cancel, fail or
        // success constants. On invalid data, deeplinkResponse is left as it was.
        if (status.isNullOrEmpty() || orderResponse == null) {
            log(TAG, "onDeepLinkReceived(): Invalid data")
        } else {
            deeplinkResponse = DeeplinkResponse(status, orderResponse)
            log(TAG, "onDeepLinkReceived(): data parsed - $deeplinkResponse")
        }
    }

    fun register(callback: ICheckoutPluginCallback) {
        // The assignment must come before the log call below, which reads callback.
        this.callback = callback
        log(TAG, "register()")
    }
    // </editor-fold>

    // <editor-fold desc="Companion Object">
    companion object {
        const val DEEPLINK_RESPONSE_STATUS = "status"
        const val DEEPLINK_RESPONSE_STATUS_CANCEL = "cancel"
        const val DEEPLINK_RESPONSE_STATUS_FAIL = "fail"
        const val DEEPLINK_RESPONSE_STATUS_SUCCESS = "success"
        const val TAG = "ICheckoutPlugin"
    }
    // </editor-fold>
}
