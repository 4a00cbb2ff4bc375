/*
 * Reads and writes the single-row state and heuristic tables, always addressing id 1. Inserts use
 * REPLACE, so each write overwrites the previous row; plain getters return a one-off snapshot,
 * while the LiveData variants emit again whenever that table changes.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlin.jvm.JvmSuppressWildcards

@JvmSuppressWildcards
@Dao
interface AntivirusStateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setAntivirusState(antivirusState: AntivirusStateEntity)

    /**
     * Blocking query; the builder does not allow main-thread queries, so Room throws if this runs
     * on the main thread.
     */
    @Query("SELECT * from antivirusStateTable where id = 1 LIMIT 1")
    fun getAntivirusState(): AntivirusStateEntity

    /**
     * Emits null until a state row has been written.
     */
    @Query("SELECT * from antivirusStateTable where id = 1 LIMIT 1")
    fun getAntivirusStateLiveData(): LiveData<AntivirusStateEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setAntivirusHeuristic(antivirusState: AntivirusHeuristicEntity)

    @Query("SELECT * from antivirusHeuristicTable where id = 1 LIMIT 1")
    fun getAntivirusHeuristic(): AntivirusHeuristicEntity

    @Query("SELECT * from antivirusHeuristicTable where id = 1 LIMIT 1")
    fun getAntivirusHeuristicLiveData(): LiveData<AntivirusHeuristicEntity?>
}
