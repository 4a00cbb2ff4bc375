/*
 * Bundles a device's subscription, general and app settings, with an id and creation time, into
 * one serializable record.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing id becomes "DEFAULT" and a missing createdAt becomes -1; the three
 * settings fields are required.
 */
@Serializable
data class DeviceSettings(
    var subscriptionInfo: SubscriptionInfo,
    var generalSettings: GeneralSettings,
    var appSettings: AppSettings,
    var id: String = "DEFAULT",
    var createdAt : Long = -1
)
