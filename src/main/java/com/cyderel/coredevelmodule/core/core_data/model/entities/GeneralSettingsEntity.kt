/*
 * Holds general settings as a serializable data class that nests generic and connectivity
 * sub-entities beside href, version and entity-type fields.
 */
package com.cyderel.coredevelmodule.core.core_data.model.entities

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills any key missing from the input with
 * these values when decoding.
 */
@Serializable
data class GeneralSettingsEntity(
    var generic: GeneralSettingsGenericEntity = GeneralSettingsGenericEntity(),
    var connectivity: GeneralSettingsConnectivityEntity = GeneralSettingsConnectivityEntity(),
    var href: String = "DEFAULT",
    var version: Int = -1,
    var entityType: String = "DEFAULT"
)
