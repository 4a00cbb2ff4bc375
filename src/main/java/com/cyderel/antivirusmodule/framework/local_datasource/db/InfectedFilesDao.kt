/*
 * Room data-access interface over the infected table, where the isFile flag splits rows into files
 * (1) and apps (0). Reads come either as plain lists or as LiveData that Room re-queries when the
 * table changes. Writes are suspend functions.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Suppress("unused")
@Dao
interface InfectedFilesDao {
    @Query("SELECT * FROM infected WHERE isFile = 1 ")
    fun getInfectedFiles(): List<InfectedFileEntity>

    @Query("SELECT * FROM infected WHERE isFile = 1 ")
    fun getInfectedFilesLiveData(): LiveData<List<InfectedFileEntity>>

    @Query("SELECT * FROM infected WHERE isFile = 0 ")
    fun getInfectedApps(): List<InfectedFileEntity>

    @Query("SELECT * FROM infected WHERE isFile = 0 ")
    fun getInfectedAppsLiveData(): LiveData<List<InfectedFileEntity>>

    @Query("SELECT * FROM infected")
    fun getAllInfected(): List<InfectedFileEntity>

    @Query("SELECT * FROM infected")
    fun getAllInfectedLiveData(): LiveData<List<InfectedFileEntity>>

    /**
     * REPLACE overwrites an existing row whose key clashes with the new one, so re-adding an item
     * updates it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addInfected(infected: InfectedFileEntity)

    /**
     * Removes every row whose filename equals name; when nothing matches, nothing is deleted.
     */
    @Query("DELETE FROM infected WHERE filename = :name")
    suspend fun deleteInfected(name: String)

    @Query("DELETE FROM infected")
    suspend fun clearAllInfectedItems()

    @Query("DELETE FROM infected WHERE isFile = 0 ")
    suspend fun clearAllInfectedApps()

    @Query("DELETE FROM infected WHERE isFile = 1 ")
    suspend fun clearAllInfectedFiles()

}
