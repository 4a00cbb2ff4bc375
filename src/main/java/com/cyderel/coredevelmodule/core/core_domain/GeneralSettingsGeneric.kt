/*
 * Two general settings are stored as serializable strings, and each one falls back to "DEFAULT"
 * when it is omitted.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

@Serializable
data class GeneralSettingsGeneric(
    var startOnBoot: String = "DEFAULT",
    var allowChangesOnApp: String = "DEFAULT"
)
