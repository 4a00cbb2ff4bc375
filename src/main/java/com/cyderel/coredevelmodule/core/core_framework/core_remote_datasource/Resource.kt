/*
 * Callers branch on status, and the companion factories fix which fields each state fills: message
 * is set only on error, while data may accompany any of the three states.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource

/**
 * Result of a remote call: the data on success, or a message on error.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        /**
         * Unlike success and loading, error keeps a caller-supplied data value alongside the
         * message.
         */
        fun <T> error(message: String, data: T?): Resource<T> = Resource(Status.ERROR, data, message)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
