/*
 * A serializable record that groups parental control, antivirus, antitheft and backup settings
 * with an href string.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a no-argument constructor gives a complete settings object, and
 * decoding input that lacks a field uses that default.
 */
@Serializable
data class AppSettingsEntity(
    var parentalControl: ParentalControlSettingsEntity = ParentalControlSettingsEntity(),
    var antivirus: AntivirusSettingsEntity = AntivirusSettingsEntity(),
    var antitheft: AntitheftSettingsEntity = AntitheftSettingsEntity(),
    var backup: BackupSettingsEntity = BackupSettingsEntity(),
    var href: String = "DEFAULT"
)
