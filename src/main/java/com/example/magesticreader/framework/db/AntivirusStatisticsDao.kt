/*
 * Room data-access interface for the statistics table: the insert adds one
 * AntivirusStatisticsEntity row, the select returns every row and the delete empties the table.
 * All three suspend, so callers must run them from a coroutine.
 */
package com.example.magesticreader.framework.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusStatisticsEntity

@Dao
interface AntivirusStatisticsDao {
    @Insert
    suspend fun addAntivirusStatistics(entity: AntivirusStatisticsEntity)

    @Query("SELECT * FROM statistics")
    suspend fun getAllAntivirusStatistics(): List<AntivirusStatisticsEntity>

    @Query("DELETE FROM statistics")
    suspend fun clearAllAntivirusStatistics()
}
