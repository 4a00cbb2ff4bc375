/*
 * Holds backup status and visibility as strings, both defaulting to "DEFAULT", serializable
 * through kotlinx.serialization.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

@Serializable
data class BackupSettingsEntity(
    var status:String = "DEFAULT",
    var visible:String = "DEFAULT"
)
