/*
 * Room database for the NetworkEntity table, handed out as one lazily built instance per process
 * through the companion's invoke.
 */
package com.cyderel.vpnmodule.vpn.vpn_model

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [NetworkEntity::class], version = 1, exportSchema = false)
abstract class VPNDataBase : RoomDatabase() {

    abstract fun networkEntitiesDao(): NetworkEntitiesDao

    companion object {

        @Volatile private var instance: VPNDataBase? = null
        private val LOCK = Any()

        /**
         * Double-checked locking: the volatile read skips the lock once built, and the second
         * check inside the lock stops two first callers from both building.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: buildDataBase(context).also { instance = it }
        }

        /**
         * On a schema version change, the tables are dropped and rebuilt rather than migrated.
         */
        private fun buildDataBase(context: Context) =
            Room.databaseBuilder(context, VPNDataBase::class.java, "bg_vpn.db")
                .fallbackToDestructiveMigration()
                .build()
    }
}
