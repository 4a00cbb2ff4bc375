package com.cyderel.antivirusmodule.domain

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Data Class that holds information about an infected item
 */
@Keep
data class InfectedItem (
    var isFile: Boolean,
    var scanType: String,
    var date: String,
    var filename: String,
    var malware: Int = 1,
    var criticality: String = "HIGH_RISK",
    var malwareName: String,
    var malwareType: String,
    var detection: String
) : Serializable
