/*
 * Log row keyed on date plus text, so an identical pair cannot be stored twice.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import androidx.room.Entity

@Entity(primaryKeys = ["date", "text"], tableName = "antivirus_logs")
data class AntivirusLogEntity(
    var date: String,
    var text: String
)
