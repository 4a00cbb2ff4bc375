/*
 * Room row of scan durations and time since the last scan, all stored as Long values.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "antivirusHeuristicTable")
data class AntivirusHeuristicEntity(
    var scanAllMillis: Long,
    var scanSdCardMillis: Long,
    var timeSinceLastScan: Long) {
    /**
     * Fixed key 1 keeps a single row that REPLACE inserts overwrite.
     */
    @PrimaryKey
    var id = 1
}
