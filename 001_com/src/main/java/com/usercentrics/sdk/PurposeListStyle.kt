/*
 * Serializable enum naming two purpose-list styles: BOXED and FLAT.
 */
package com.usercentrics.sdk

import kotlinx.serialization.Serializable

@Serializable
enum class PurposeListStyle {
    BOXED,
    FLAT,
}
