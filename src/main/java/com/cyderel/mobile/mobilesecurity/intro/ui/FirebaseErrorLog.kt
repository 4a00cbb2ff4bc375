/*
 * Holds the fields of one authentication error report; every text field defaults to NO_VALUE and
 * passLength to -1 until set.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui

data class FirebaseErrorLog(
    var email: String = NO_VALUE,
    var passHasEmoji: Boolean = false,
    var passLength: Int = -1,
    var request: String = NO_VALUE,
    var url: String = NO_VALUE,
    var response: String = NO_VALUE,
    var time: String = NO_VALUE
) {
    companion object {
        const val NO_VALUE = "NO_VALUE"
    }
}
