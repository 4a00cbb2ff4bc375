/*
 * String extensions that log debug and error messages under the "AntivirusScanner" tag.
 */
package com.cyderel.antivirusmodule.utils.scanner

import android.util.Log

private const val TAG = "AntivirusScanner"

fun String.logd() = Log.d(TAG, this)

fun String.loge() = Log.e(TAG, this)
