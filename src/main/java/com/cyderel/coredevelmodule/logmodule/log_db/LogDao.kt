/*
 * Declares Room-generated SQL access to log_table: one insert, plus reads and deletes over all
 * rows or only rows with an exactly matching tag, all suspending.
 */
package com.cyderel.coredevelmodule.logmodule.log_db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addLog(log: LogEntity)

    /**
     * No ORDER BY, so row order is not guaranteed.
     */
    @Query("SELECT * FROM log_table")
    suspend fun getAllLogs(): List<LogEntity>

    @Query("SELECT * FROM log_table WHERE tag = :tag")
    suspend fun getLogsByTag(tag: String): List<LogEntity>

    @Query("DELETE FROM log_table WHERE tag = :tag")
    suspend fun removeLogsByTag(tag: String)

    @Query("DELETE FROM log_table")
    suspend fun removeAllLogs()
}
