/*
 * Mutable, serializable record of user account settings and flags; unset text fields hold
 * "DEFAULT".
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding accept input that lacks any of these keys.
 */
@Serializable
data class UserSettingsEntity(
    var username: String = "DEFAULT",
    var hasVPN: Boolean = false,
    var href: String = "DEFAULT",
    var id: String = "DEFAULT",
    var backupAccessType : String = "DEFAULT",
    var hasPaidUserProducts : Boolean = false,
    var shouldUploadData : Boolean = false
)
