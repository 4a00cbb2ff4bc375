/*
 * Infected-file count rows; a key left at 0 makes Room assign a fresh id, so inserts accumulate
 * rows.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "statistics")
data class AntivirusStatisticsEntity(
    var numberOfInfectedFiles: Int
) {
    @PrimaryKey(autoGenerate = true)
    var key: Int = 0
}
