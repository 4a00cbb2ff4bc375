/*
 * Holds a mutable antivirus status with a percentage, a message and a threat count.
 */
package com.cyderel.antivirusmodule.domain

/**
 * As a data class, equality compares all four fields; numberOfThreats defaults to zero.
 */
data class AntivirusState (
    var status: AntivirusStatus,
    var percentage: Int,
    var message: String,
    var numberOfThreats: Int = 0
)
