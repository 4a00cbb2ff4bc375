/*
 * A Room DAO for scanner log lines, with suspend calls that add one line, read all lines, or
 * delete them all.
 */
package com.example.magesticreader.framework.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusLogEntity

@Dao
interface AntivirusLogsDao {
    /**
     * The key is (date, text), so a repeated line replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addAntivirusLog(entity: AntivirusLogEntity)

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns.
     */
    @Query("SELECT * FROM antivirus_logs")
    suspend fun getAllAntivirusLogs(): List<AntivirusLogEntity>

    @Query("DELETE FROM antivirus_logs")
    suspend fun clearAllAntivirusLogs()
}
