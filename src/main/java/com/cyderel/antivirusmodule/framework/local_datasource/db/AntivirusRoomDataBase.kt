/*
 * Declares the Room database over the five entity tables and builds it from the application
 * context. Four DAO accessors are exposed, and the heuristic table is read and written through the
 * state DAO rather than its own. Each buildDatabase call returns a new database instance.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.magesticreader.framework.db.AntivirusLogsDao
import com.example.magesticreader.framework.db.AntivirusStatisticsDao

@Database(entities = [InfectedFileEntity::class , AntivirusStatisticsEntity::class, AntivirusLogEntity::class, AntivirusStateEntity::class, AntivirusHeuristicEntity::class] ,version = 1, exportSchema = false)
abstract class AntivirusRoomDataBase : RoomDatabase(){
    abstract fun infectedFilesDao(): InfectedFilesDao
    abstract fun antivirusStatisticsDao(): AntivirusStatisticsDao
    abstract fun antivirusLogsDao(): AntivirusLogsDao
    abstract fun antivirusStateDao(): AntivirusStateDao
    companion object {
        fun buildDatabase(context: Context): AntivirusRoomDataBase {
            // Multi-instance invalidation lets instances in other processes observe table changes;
            // destructive fallback drops and recreates every table when the version changes
            // without a migration, discarding stored rows.
            return Room.databaseBuilder(
                context.applicationContext, AntivirusRoomDataBase::class.java,
                "cyderel_antivirus.db"
            ).enableMultiInstanceInvalidation()
                .fallbackToDestructiveMigration().build()
        }
    }
}
