/*
 * Immutable data holder for two URL strings and one severity string.
 */
package com.solvivo.paymentlinks.models

data class BootLogModel (
    val logUrl: String,
    val eventsUrl: String,
    val severity: String
)
