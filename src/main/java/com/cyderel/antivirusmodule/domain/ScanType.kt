/*
 * Names the scope a scan covered; ScanResult defaults to SCAN_FULL.
 */
package com.cyderel.antivirusmodule.domain

enum class ScanType {
    SCAN_FULL,
    SCAN_SDCARD,
    SCAN_PACKAGE
}
