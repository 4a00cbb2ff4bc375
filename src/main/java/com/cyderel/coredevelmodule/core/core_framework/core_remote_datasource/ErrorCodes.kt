/*
 * Maps error kinds to integer codes; a socket timeout is -1.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource

enum class ErrorCodes(val code: Int) {

    SocketTimeOut(-1);
}
