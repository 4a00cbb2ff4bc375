/*
 * Holds the tallies and item lists gathered during one scan, along with its type, timing, scanned
 * size and whether it was stopped early. The counters are AtomicInteger, so increments from
 * several threads are not lost, and the whole result is Serializable.
 */
package com.cyderel.antivirusmodule.domain

import com.cyderel.antivirusmodule.utils.scanner.MavapiUserCallbackData
import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

/**
 * As a data class its equals compares the counters by AtomicInteger identity, so two results with
 * equal counts but separate counter objects are not equal.
 */
data class ScanResult(
        var infected            : AtomicInteger     = AtomicInteger(0),
        var clean               : AtomicInteger     = AtomicInteger(0),
        var unknown             : AtomicInteger     = AtomicInteger(0),
        var totalApks           : AtomicInteger     = AtomicInteger(0),
        var infectedItems       : ArrayList<InfectedItem> = ArrayList(),
        var unknownFiles        : ArrayList<String> = ArrayList(),
        var scanningTime        : Long              = -1L,
        var totalScannedSize    : Long              = -1L,
        var scanType            : ScanType          = ScanType.SCAN_FULL,
        var forceStopped        : Boolean           = false,
        var cleanItems          : ArrayList<MavapiUserCallbackData> = ArrayList()
) : Serializable
