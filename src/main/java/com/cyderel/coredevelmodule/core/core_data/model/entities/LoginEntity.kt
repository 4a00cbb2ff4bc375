/*
 * Serializable pairing of user and device settings, each defaulting to a newly constructed
 * instance.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

@Serializable
data class LoginEntity(
    var user: UserSettingsEntity = UserSettingsEntity(),
    var device: DeviceSettingsEntity = DeviceSettingsEntity()
)
