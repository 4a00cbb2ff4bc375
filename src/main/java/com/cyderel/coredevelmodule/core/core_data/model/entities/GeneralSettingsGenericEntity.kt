/*
 * Holds two general settings as strings for kotlinx.serialization, each defaulting to "DEFAULT"
 * when not supplied.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

@Serializable
data class GeneralSettingsGenericEntity(
    var startOnBoot: String = "DEFAULT",

    var allowChangesOnApp: String = "DEFAULT"
)
