/*
 * Three connectivity settings are stored as plain strings with kotlinx.serialization support, and
 * each one is "DEFAULT" when it is not given.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

@Serializable
data class GeneralSettingsConnectivity(
    var useWifiAnd3G: String = "DEFAULT",
    var useWifiHotspotOnly: String = "DEFAULT",
    var connectOnRoaming: String = "DEFAULT"
)
