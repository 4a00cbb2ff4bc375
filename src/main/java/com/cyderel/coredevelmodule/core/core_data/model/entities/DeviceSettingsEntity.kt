/*
 * Room table row, also kotlinx-serializable, grouping subscription, general and app settings;
 * every field has a default, so a no-argument instance works.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "device_settings_table")
data class DeviceSettingsEntity(
    var subscriptionInfo: SubscriptionInfoEntity = SubscriptionInfoEntity(),
    var generalSettings: GeneralSettingsEntity = GeneralSettingsEntity(),
    var appSettings: AppSettingsEntity = AppSettingsEntity(),
    @PrimaryKey
    var id: String = "DEFAULT",
    var createdAt: Long = -1
)
