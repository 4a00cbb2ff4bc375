package com.cyderel.coredevelmodule.logmodule.log_framework

import com.cyderel.coredevelmodule.logmodule.log_data.LogDataSource
import com.cyderel.coredevelmodule.logmodule.log_db.LogDao
import com.cyderel.coredevelmodule.logmodule.log_db.LogEntity
import com.cyderel.coredevelmodule.logmodule.log_domain.Log

/**
 * Thin adapter: each call goes straight to the DAO, with no caching or filtering here.
 */
class LocalLogDataSource(private val dao: LogDao) : LogDataSource {

    override suspend fun addLog(log: Log) {
        // Only tag and text are copied; any other LogEntity fields come from its own defaults.
        dao.addLog(
            LogEntity(
                tag = log.tag,
                text = log.text
            )
        )
    }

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
