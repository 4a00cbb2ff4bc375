/*
 * Holds the backup status and visibility as strings, each set to "DEFAULT" when the caller or
 * decoded input leaves it out.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

@Serializable
data class BackupSettings(
    var status: String = "DEFAULT",
    var visible: String = "DEFAULT"
)
