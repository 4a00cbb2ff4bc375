/*
 * Serializable holder of four string settings, each defaulting to "DEFAULT" so decoding succeeds
 * when a field is absent.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

@Serializable
data class AntitheftSettingsEntity(
    var status: String = "DEFAULT",
    var visible: String = "DEFAULT",
    var lockOnSimChange: String = "DEFAULT",
    var wipeDeviceSimChange: String = "DEFAULT"
)
