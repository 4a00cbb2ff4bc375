/*
 * Holds five mutable parental-control string settings, each defaulting to "DEFAULT", serializable
 * through kotlinx.serialization.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding accepts input that omits any of these fields.
 */
@Serializable
data class ParentalControlSettings(
    var status: String = "DEFAULT",
    var visible: String = "DEFAULT",
    var photosTracking:String = "DEFAULT",
    var installedAppTracking:String="DEFAULT",
    var gpsTracking: String="DEFAULT"
)
