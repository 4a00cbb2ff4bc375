/*
 * Serializable holder for subscription period, type, expiry and device flag; strings default to
 * "DEFAULT", the flag to false.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionInfoEntity(
    var subPeriod: String = "DEFAULT",
    var subType: String = "DEFAULT",
    var expireDate: String = "DEFAULT",
    var isDeviceEnabled: Boolean = false,
)
