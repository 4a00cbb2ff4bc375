/*
 * Maps a string to an on/off status, with an error value for any other input.
 */
package com.cyderel.coredevelmodule.core.core_utils

enum class Status {
    ON,
    OFF,
    ANDROID_ERROR;

    companion object {
        /**
         * The match is exact and case-sensitive, so "on" or "" returns ANDROID_ERROR rather than
         * throwing as valueOf would.
         */
        fun getStatus(string: String): Status {
            return when (string) {
                ON.name -> {
                    ON
                }
                OFF.name -> {
                    OFF
                }
                else -> {
                    ANDROID_ERROR
                }
            }

        }
    }
}
