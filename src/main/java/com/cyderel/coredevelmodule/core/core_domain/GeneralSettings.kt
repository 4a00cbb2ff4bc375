/*
 * Serializable settings record combining generic and connectivity sub-settings with an href,
 * version and entity type, each defaulted so absent JSON keys fall back.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

@Serializable
data class GeneralSettings(
    var generic: GeneralSettingsGeneric = GeneralSettingsGeneric(),
    var connectivity: GeneralSettingsConnectivity = GeneralSettingsConnectivity(),
    var href: String = "DEFAULT",
    var version: Int = -1,
    var entityType: String = "DEFAULT"
)
