/*
 * Deletes the repository's logs matching one tag when invoked as removeLogsByTag(tag).
 */
package com.cyderel.coredevelmodule.logmodule.log_usecase

import com.cyderel.coredevelmodule.logmodule.log_data.LogRepository

class RemoveLogsByTag (
    private val repository: LogRepository
) {

    suspend operator fun invoke(tag:String){
        repository.removeLogsByTag(tag)
    }
}
