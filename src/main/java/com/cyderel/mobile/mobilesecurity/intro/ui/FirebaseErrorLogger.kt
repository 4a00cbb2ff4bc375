/*
 * Collects details of a failed authentication request and writes them to the Firebase Realtime
 * Database. composeLog must run first: it fills the shared FirebaseErrorLog and keeps the password
 * in the companion, and sendLog reads both lateinit fields, so it throws if they were never set.
 * sendLog checks the preference flag and stamps the response and UTC time. It then writes at once
 * when a Firebase user is signed in, or first signs in (creating the account if sign-in fails).
 * All state lives in the companion, so a later composeLog replaces what the next sendLog sends.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.text.Regex

class FirebaseErrorLogger {

    companion object {
        private var firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
        private lateinit var firebaseErrorLog: FirebaseErrorLog
        private lateinit var database: DatabaseReference
        private lateinit var password: String
        const val SEND_LOGS_FIELD: String = "sendLogs"


        fun composeLog(email: String, pass: String, request: String, url: String) {
            val passHasEmoji = FirebaseErrorLogger.hasEmoji(pass)
            val passLength = pass.length
            // Removes every occurrence of the three-character text //g, since the regex escapes
            // the middle slash.
            val requestFiltered = request.replace("/\\/g".toRegex(), "")
            firebaseErrorLog = FirebaseErrorLog(email, passHasEmoji, passLength, requestFiltered, url)
            // The raw password stays out of the log object and is kept only for the sign-in step
            // of sendLog.
            FirebaseErrorLogger.password = pass
        }

        private fun hasEmoji(string: String): Boolean {
            val emojiPattern = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])"
            return Regex(emojiPattern).matches(string)
        }

        private fun getTimeUtc(): String {
            // The date-time part is in UTC, while the appended epoch milliseconds do not depend on
            // any zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("utc")
            return sdf.format(Date()) + " | " + System.currentTimeMillis()
        }

        /**
         * Defaults to true, so logs are sent until setIsSendLogs stores false.
         */
        private fun isSendLogs(context: Context): Boolean {
            return context.getSharedPreferences(
                "FirebaseErrorLoggerSharedPreferences", Context.MODE_PRIVATE
            ).getBoolean(
                "FIREBASE_ERROR_IS_SEND_LOGS_KEY",
                true
            )
        }

        fun setIsSendLogs(context: Context, sendLogs: Boolean) {
            context.getSharedPreferences(
                "FirebaseErrorLoggerSharedPreferences", Context.MODE_PRIVATE
            ).edit().putBoolean("FIREBASE_ERROR_IS_SEND_LOGS_KEY", sendLogs).apply()
        }

        fun sendLog(context: Context, response: String) {
            if (!isSendLogs(context)) return

            firebaseErrorLog.apply {
                this.response = response
                this.time = getTimeUtc()
            }
            database = FirebaseDatabase.getInstance().reference

            if (firebaseAuth.currentUser == null) {
                authenticateUserAndSendLog(firebaseErrorLog.email, password)
            } else {
                sendLog()
            }
        }

        private fun removeSpecialCharacters(string: String): String = string.replace("[^A-Za-z0-9]".toRegex(), "")

        // Signs in, or creates the account and retries when sign-in fails.
        internal fun authenticateUserAndSendLog(email: String, password: String) {
            firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    sendLog()
                } else {
                    // On success the sign-in is retried; if creation also fails, nothing is
                    // written and the log is dropped.
                    firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { createUserTask ->
                        if (createUserTask.isSuccessful) {
                            authenticateUserAndSendLog(email, password)
                        }
                    }
                }
            }
        }

        internal fun sendLog() {
            val dbReference = database.child("error_logs")
            val refKey = removeSpecialCharacters(firebaseErrorLog.email)
            val childRef = dbReference.child(refKey).push()
            childRef.setValue(firebaseErrorLog).addOnSuccessListener {
            }.addOnFailureListener { e ->
                "logging error : fail " + e.localizedMessage
            }
        }
    }
}
