/*
 * Serializable response of paths, settings and validations. None has a default, so decoding fails
 * when any is absent.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class BootResponseDTO (
    val paths: PathsDTO,
    val settings: SettingsDTO,
    val validations: ValidationsDTO,
)
