/*
 * Builds the Room database that holds log_table at version 1 and exposes its LogDao.
 */
package com.cyderel.coredevelmodule.logmodule.log_db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [LogEntity::class], version = 1, exportSchema = false)
abstract class LogDatabase : RoomDatabase() {
    abstract fun logDao(): LogDao

    companion object {
        fun buildDatabase(context: Context): LogDatabase {
            // The application context stops the database from holding an activity, and destructive
            // fallback drops all logs when the version changes without a migration.
            return Room.databaseBuilder(
                context.applicationContext,
                LogDatabase::class.java, "logDatabase.db"
            )
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
