/*
 * Formats the time of the last scan as display text, returned as a Spannable.
 */
package com.cyderel.antivirusmodule.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import com.cyderel.antivirusmodule.R

/**
 * timeSinceLastScan is an absolute epoch time, which getRelativeTimeSpanString measures against
 * now: 300,000 ms before now reads as 5 minutes ago. Any negative value, not only -1, gives the
 * never-scanned text.
 */
object AntivirusPresentationUtils {
    /**
     * "Last scan: 5 minutes ago" for an epoch-millisecond time, or the never-scanned text for -1.
     */
    fun getTimeSinceDateMessage(context: Context, timeSinceLastScan: Long): Spannable =
        SpannableString(
            if (timeSinceLastScan < 0) context.getString(R.string.last_scan_never)
            else context.getString(R.string.av_last_scan, DateUtils.getRelativeTimeSpanString(timeSinceLastScan))
        )
}
