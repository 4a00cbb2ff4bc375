/*
 * Holds one log entry in domain form; its time defaults to the moment of creation.
 */
package com.cyderel.coredevelmodule.logmodule.log_domain

data class Log(
    var tag: String,
    var text: String,
    var time: Long = System.currentTimeMillis(),
)
