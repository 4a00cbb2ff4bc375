/*
 * Single row of current scan progress: status, percentage, message, and a threat count that
 * defaults to zero.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "antivirusStateTable")
data class AntivirusStateEntity(
    var status: String,
    var percentage: Int,
    var message: String,
    var numberOfThreats: Int = 0
) {
    /**
     * Always 1, so new state replaces the row instead of adding one.
     */
    @PrimaryKey
    var id = 1
}
