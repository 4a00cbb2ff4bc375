/*
 * Bundles the five log use cases into one object for injection.
 */
package com.cyderel.coredevelmodule.logmodule.log_usecase

class LogInteractors (
    val addLog: AddLog,
    val getLogsByTag: GetLogsByTag,
    val getAllLogs: GetAllLogs,
    val removeLogsByTag: RemoveLogsByTag,
    val removeAllLogs: RemoveAllLogs
)
