/*
 * Holds mutable antivirus scan timings, all in milliseconds.
 */
package com.cyderel.antivirusmodule.domain

import android.text.format.DateUtils

/**
 * Both scan durations default to two minutes; timeSinceLastScan defaults to -1.
 */
class AntivirusHeuristic (
    var scanAllMillis: Long = 2 * DateUtils.MINUTE_IN_MILLIS,
    var scanSdCardMillis: Long = 2 * DateUtils.MINUTE_IN_MILLIS,
    var timeSinceLastScan: Long = -1
)
