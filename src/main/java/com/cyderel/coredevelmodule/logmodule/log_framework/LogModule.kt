/*
 * Koin module wiring the log stack bottom-up: the database, its DAO, LocalLogDataSource over the
 * DAO, LogRepository over the data source, and a LogInteractors bundle of five use cases. Each
 * definition is a single, created once per container on first lookup.
 */
package com.cyderel.coredevelmodule.logmodule.log_framework

import com.cyderel.coredevelmodule.logmodule.log_data.LogDataSource
import com.cyderel.coredevelmodule.logmodule.log_data.LogRepository
import com.cyderel.coredevelmodule.logmodule.log_db.LogDatabase
import com.cyderel.coredevelmodule.logmodule.log_usecase.AddLog
import com.cyderel.coredevelmodule.logmodule.log_usecase.GetAllLogs
import com.cyderel.coredevelmodule.logmodule.log_usecase.GetLogsByTag
import com.cyderel.coredevelmodule.logmodule.log_usecase.LogInteractors
import com.cyderel.coredevelmodule.logmodule.log_usecase.RemoveAllLogs
import com.cyderel.coredevelmodule.logmodule.log_usecase.RemoveLogsByTag

import org.koin.dsl.module

@JvmField
val logModule = module {

    single {
        LogDatabase.buildDatabase(get())
    }

    single {
        get<LogDatabase>().logDao()
    }

    single {
        provideLogRepository(get())
    }

    single {
        LogInteractors(
            addLog = AddLog(get()),
            getLogsByTag = GetLogsByTag(get()),
            getAllLogs = GetAllLogs(get()),
            removeLogsByTag = RemoveLogsByTag(get()),
            removeAllLogs = RemoveAllLogs(get())
        )
    }

    // Listed last but resolved lazily, so the repository single above still finds it.
    single<LogDataSource> { LocalLogDataSource(get()) }
}

fun provideLogRepository(logDataSource: LogDataSource): LogRepository {
    return LogRepository(
        dataSource = logDataSource
    )

}
