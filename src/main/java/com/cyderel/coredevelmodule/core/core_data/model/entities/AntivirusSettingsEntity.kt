/*
 * Serializable holder of three mutable antivirus setting strings, each defaulting to "DEFAULT"
 * when omitted.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

@Serializable
data class AntivirusSettingsEntity(
    var status: String = "DEFAULT",
    var visible: String = "DEFAULT",
    var scanOnCardInsert: String = "DEFAULT"
)
