/*
 * Holds five mutable string settings, each defaulting to "DEFAULT". The kotlinx.serialization
 * annotation lets the plugin generate a serializer for all five, and toString prints each one with
 * its property name.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

@Serializable
data class ParentalControlSettingsEntity(
    var status: String = "DEFAULT",
    var visible: String = "DEFAULT",
    var photosTracking: String = "DEFAULT",
    var installedAppTracking: String = "DEFAULT",
    var gpsTracking: String = "DEFAULT"
) {
    override fun toString(): String {
        return "ParentalControlSettingsEntity(status=$status, visible=$visible, photosTracking=$photosTracking, installedAppTracking=$installedAppTracking, gpsTracking=$gpsTracking)"
    }
}
