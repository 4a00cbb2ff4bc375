/*
 * Forwards each call unchanged to the injected LogDataSource, adding no caching, mapping or
 * threading, so results, ordering and dispatcher behavior all come from that source.
 */
package com.cyderel.coredevelmodule.logmodule.log_data

import com.cyderel.coredevelmodule.logmodule.log_db.LogEntity
import com.cyderel.coredevelmodule.logmodule.log_domain.Log

class LogRepository(private val dataSource: LogDataSource) {
    suspend fun addLog(log: Log) = dataSource.addLog(log)

    suspend fun getAllLogs(): List<LogEntity> = dataSource.getAllLogs()

    suspend fun getLogByTag(tag: String): List<LogEntity> = dataSource.getLogsByTag(tag)

    suspend fun removeAllLogs() = dataSource.removeAllLogs()

    suspend fun removeLogsByTag(tag: String) = dataSource.removeLogsByTag(tag)
}
