/*
 * Serializable holder of three mutable antivirus option strings; any field absent when decoding
 * keeps "DEFAULT".
 */
package com.cyderel.coredevelmodule.core.core_domain

import kotlinx.serialization.Serializable

@Serializable
data class AntivirusSettings(
    var status: String = "DEFAULT",
    var visible: String = "DEFAULT",
    var scanOnCardInsert: String = "DEFAULT"
)
