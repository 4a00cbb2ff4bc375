/*
 * Serializable record of a subscription's period, type, expiry and device flag.
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

/**
 * Defaults make every field optional when decoding with kotlinx.serialization.
 */
@Serializable
data class SubscriptionInfo (
    var subPeriod: String = "DEFAULT",
    var subType: String = "DEFAULT",
    var expireDate: String = "DEFAULT",
    var isDeviceEnabled: Boolean = false
)
