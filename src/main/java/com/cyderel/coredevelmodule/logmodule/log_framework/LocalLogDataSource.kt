/*
 * Implements LogDataSource by handing each call straight to a LogDao. Only addLog converts
 * anything, building a LogEntity from a domain Log; reads return the DAO's LogEntity rows
 * unchanged and removals pass the tag through.
 */
package com.cyderel.coredevelmodule.logmodule.log_framework

import com.cyderel.coredevelmodule.logmodule.log_data.LogDataSource
import com.cyderel.coredevelmodule.logmodule.log_db.LogDao
import com.cyderel.coredevelmodule.logmodule.log_db.LogEntity
import com.cyderel.coredevelmodule.logmodule.log_domain.Log

class LocalLogDataSource(private val dao: LogDao) : LogDataSource {

    override suspend fun addLog(log: Log) {
        // Tag, text and the log's own time are copied; the id comes from LogEntity's default.
        dao.addLog(
            LogEntity(
                tag = log.tag,
                text = log.text
            ).apply { time = log.time }
        )
    }

    /**
     * Results are entity rows, not domain Log objects, so callers work with the database type.
     */
    override suspend fun getAllLogs(): List<LogEntity> {
        return dao.getAllLogs()
    }

    override suspend fun getLogsByTag(tag: String): List<LogEntity> {
        return dao.getLogsByTag(tag)
    }

    override suspend fun removeAllLogs() {
        dao.removeAllLogs()
    }

    override suspend fun removeLogsByTag(tag: String) {
        dao.removeLogsByTag(tag)
    }
}
