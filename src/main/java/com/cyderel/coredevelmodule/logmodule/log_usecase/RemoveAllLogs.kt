/*
 * Deletes every stored log through the repository when invoked from a coroutine.
 */
package com.cyderel.coredevelmodule.logmodule.log_usecase

import com.cyderel.coredevelmodule.logmodule.log_data.LogRepository

class RemoveAllLogs (
    private val repository: LogRepository
) {

    suspend operator fun invoke() {
        repository.removeAllLogs()
    }
}
