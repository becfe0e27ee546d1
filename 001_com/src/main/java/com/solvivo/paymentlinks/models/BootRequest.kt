package com.solvivo.paymentlinks.models

import java.net.URLEncoder

data class BootRequest(
    val environment: String?,
    val language: String,
    val customerId: String,
    val deviceId: String,
    val screen: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val packageName: String?,
    val sdkV: String,
    val sdkType: String
) {
    /**
     * Pairs are joined with "&" in list order. Keys and values are form-encoded as UTF-8, so a
     * space becomes "+". A null value is sent empty. The platform value is always "Android".
     */
    fun toQueryString(): String {
        return listOf(
            "environment" to environment,
            "platform" to "Android",
            "language" to language,
            "screen" to screen,
            "deviceModel" to deviceModel,
            "deviceManufacturer" to deviceManufacturer,
            "packageName" to packageName,
            "sdkV" to sdkV,
            "sdkType" to sdkType,
            "deviceId" to deviceId,
            "customerId" to customerId
        ).joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value.orEmpty(), "UTF-8")}"
        }
    }
}
