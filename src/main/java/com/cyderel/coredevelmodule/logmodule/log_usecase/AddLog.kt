/*
 * Wraps the repository's addLog as a use case that callers invoke as addLog(log) inside a
 * coroutine.
 */
package com.cyderel.coredevelmodule.logmodule.log_usecase

import com.cyderel.coredevelmodule.logmodule.log_data.LogRepository
import com.cyderel.coredevelmodule.logmodule.log_domain.Log

class AddLog(
    private val repository: LogRepository
) {

    suspend operator fun invoke(log: Log) {
        repository.addLog(log)
    }
}
