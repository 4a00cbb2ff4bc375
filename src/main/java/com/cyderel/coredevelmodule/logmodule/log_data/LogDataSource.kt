/*
 * Defines the suspend storage contract behind LogRepository: writes take domain Log objects, while
 * reads return stored LogEntity rows, either all of them or filtered by tag.
 */
package com.cyderel.coredevelmodule.logmodule.log_data

import com.cyderel.coredevelmodule.logmodule.log_db.LogEntity
import com.cyderel.coredevelmodule.logmodule.log_domain.Log

interface LogDataSource {
    suspend fun addLog(log: Log)
    suspend fun getAllLogs(): List<LogEntity>
    suspend fun getLogsByTag(tag: String): List<LogEntity>
    suspend fun removeAllLogs()
    suspend fun removeLogsByTag(tag: String)
}
