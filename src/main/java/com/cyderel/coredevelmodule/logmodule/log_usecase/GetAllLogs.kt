/*
 * Returns every stored log from the repository as LogEntity rows, not Log domain objects, through
 * a suspend call.
 */
package com.cyderel.coredevelmodule.logmodule.log_usecase

import com.cyderel.coredevelmodule.logmodule.log_data.LogRepository
import com.cyderel.coredevelmodule.logmodule.log_db.LogEntity

class GetAllLogs (
    private val repository: LogRepository
) {

    suspend operator fun invoke(): List<LogEntity>{
        return repository.getAllLogs()
    }
}
