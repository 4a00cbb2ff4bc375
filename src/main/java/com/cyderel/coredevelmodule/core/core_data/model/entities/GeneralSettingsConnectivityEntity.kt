/*
 * Holds three mutable connectivity settings as strings, each starting at "DEFAULT".
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any of these keys is absent.
 */
@Serializable
data class GeneralSettingsConnectivityEntity(
    var useWifiAnd3G: String = "DEFAULT",
    var useWifiHotspotOnly: String = "DEFAULT",
    var connectOnRoaming: String = "DEFAULT"
)
