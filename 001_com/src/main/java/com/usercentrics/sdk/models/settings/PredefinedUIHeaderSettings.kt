/*
 * Holds the header fields a predefined UI shows: title, descriptions, links, logo placement and
 * optional language and close settings.
 */
package com.usercentrics.sdk.models.settings

import com.usercentrics.sdk.v2.settings.data.FirstLayerLogoPosition

/**
 * A plain class, not a data class, so instances compare by identity rather than by field values.
 */
class PredefinedUIHeaderSettings(
    val title: String,
    val shortDescription: String?,
    val contentDescription: String,
    val links: List<PredefinedUILink>,
    val logoPosition: FirstLayerLogoPosition,
    val logoURL: String?,
    val language: PredefinedUILanguageSettings?,
    val firstLayerCloseLink: String?,
    val firstLayerCloseIcon: Boolean?,
)
