/*
 * Bundles the parental control, antivirus, antitheft and backup settings into one record that
 * kotlinx serialization can encode and decode as a whole.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

@Serializable
data class AppSettings(
    var parentalControlSettings: ParentalControlSettings,
    var antivirusSettings: AntivirusSettings,
    var antitheftSettings: AntitheftSettings,
    var backupSettings: BackupSettings,
    var href: String = "DEFAULT"
)
