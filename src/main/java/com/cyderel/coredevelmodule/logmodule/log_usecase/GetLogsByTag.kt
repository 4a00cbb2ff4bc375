/*
 * Returns the repository's LogEntity rows for one tag unchanged, through a suspend call written as
 * getLogsByTag(tag).
 */
package com.cyderel.coredevelmodule.logmodule.log_usecase

import com.cyderel.coredevelmodule.logmodule.log_data.LogRepository
import com.cyderel.coredevelmodule.logmodule.log_db.LogEntity

class GetLogsByTag(
    private val repository: LogRepository
) {

    suspend operator fun invoke(tag:String): List<LogEntity>{
        return repository.getLogByTag(tag)
    }
}
