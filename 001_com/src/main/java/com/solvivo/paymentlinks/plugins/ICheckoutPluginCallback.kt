/*
 * Defines the events a checkout plugin reports: analytics events, errors, a finished task with its
 * parsed deep-link response, and log lines, which ICheckoutPlugin.log sends with a version-tagged
 * tag.
 */
package com.solvivo.paymentlinks.plugins

import com.solvivo.paymentlinks.c.DeeplinkResponse
import com.solvivo.paymentlinks.constants.ErrorCode

interface ICheckoutPluginCallback {

    fun onAnalyticEvent(name: String, message: String, errorCode: Int, metadata: String)
    fun onError(errorCode: ErrorCode, data: String, returnToActivity: Boolean)
    fun onCheckoutPluginTaskFinished(plugin: ICheckoutPlugin, response: DeeplinkResponse)

    fun onLogEvent(tag: String, message: String)
}
