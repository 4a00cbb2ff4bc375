/*
 * Room data-access interface for the network history table. It reads all rows newest first as
 * observable LiveData, inserts or deletes rows, and can append a row only when it differs from the
 * latest one.
 */
package com.cyderel.vpnmodule.vpn.vpn_model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface NetworkEntitiesDao {

    @Query("SELECT * FROM network_entity_table ORDER BY id DESC")
    fun getAll(): LiveData<List<NetworkEntity>>

    @Insert
    fun insert(networkEntity: NetworkEntity)

    @Query("DELETE FROM network_entity_table")
    fun deleteAll()

    /**
     * The SELECT yields one row unless the row with the highest id has the same interfaceName and
     * protectionLevelString; times are not compared. An empty table always gets the insert.
     */
    @Query("INSERT INTO network_entity_table(interfaceName, connectTime, disconnectTime, protectionLevelString) " +
            "SELECT :interfaceName, :connectTime, :disconnectTime, :protectionLevelString " +
            "WHERE NOT EXISTS(" +
            "SELECT 1 FROM network_entity_table WHERE interfaceName = :interfaceName AND protectionLevelString = :protectionLevelString " +
            "AND id = (SELECT MAX(id) from network_entity_table)" +
            ")")
    fun insertIfDifferent(interfaceName: String, connectTime: Long, disconnectTime: Long, protectionLevelString: String)

    @Delete
    fun delete(networkEntity: NetworkEntity)
}
