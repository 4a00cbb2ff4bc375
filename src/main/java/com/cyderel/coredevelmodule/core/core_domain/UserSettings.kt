/*
 * Holds one user's account and preference values as a Room row in user_settings_table, also
 * serializable with kotlinx.serialization.
 */
package com.cyderel.coredevelmodule.core.core_domain

import androidx.room.Entity
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so UserSettings() builds a placeholder with "DEFAULT" strings and
 * false flags.
 */
@Serializable @Entity(tableName = "user_settings_table")
data class UserSettings (
    var userName: String = "DEFAULT",
    var password: String = "DEFAULT",
    var hasVPN: Boolean = false,
    var href: String = "DEFAULT",
    var id: String = "DEFAULT",
    var backupAccessType: String = "DEFAULT",
    var hasPaidUserProducts: Boolean = false,
    var shouldUploadData: Boolean = false
)
