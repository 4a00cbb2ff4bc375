package com.cyderel.antivirusmodule.domain

/**
 * Enum used for the main antivirus status
 */
enum class AntivirusStatus {
    /* Clean and Idle */
    CLEAN,
    /* Scanning in progress */
    SCANNING,
    /* Threat(s) detected */
    INFECTED,
    /* Scanning while threat(s) are present */
    SCANNING_INFECTED
}
