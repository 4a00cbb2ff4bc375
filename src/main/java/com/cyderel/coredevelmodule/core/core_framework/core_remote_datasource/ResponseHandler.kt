/*
 * Turns the outcome of a remote call into a Resource. A success passes its data through unchanged.
 * An exception becomes an error with null data and a short message, chosen by HTTP status for
 * HttpException or by exception type otherwise.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource

import retrofit2.HttpException
import java.net.SocketTimeoutException

/**
 * Wraps remote results in a Resource. HTTP errors and timeouts get a readable message.
 */
class ResponseHandler {

    fun <T> handleSuccess(data: T): Resource<T> {
        return Resource.success(data)
    }

    fun <T> handleException(e: Exception): Resource<T> {
        // Other exceptions pass Int.MAX_VALUE, which matches none of the listed HTTP statuses, so
        // they get the fallback text.
        return when (e) {
            is HttpException -> Resource.error(getErrorMessage(e.code()), null)
            is SocketTimeoutException -> Resource.error(getErrorMessage(ErrorCodes.SocketTimeOut.code), null)
            else -> Resource.error(getErrorMessage(Int.MAX_VALUE), null)
        }
    }

    private fun getErrorMessage(code: Int): String {
        return when (code) {
            ErrorCodes.SocketTimeOut.code -> "Timeout"
            401 -> "Unauthorised"
            404 -> "Not found"
            422 -> "Unprocessable entity"
            else -> "Something went wrong"
        }
    }
}
