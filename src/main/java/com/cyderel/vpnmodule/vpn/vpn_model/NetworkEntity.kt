package com.cyderel.vpnmodule.vpn.vpn_model

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.math.BigInteger

@Entity(tableName = "network_entity_table")
data class NetworkEntity(
    var interfaceName: String,
    var connectTime: Long = 0,
    var disconnectTime: Long = 0,
    var protectionLevelString: String
) {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * valueOf throws IllegalArgumentException when the stored string is not exactly a constant
     * name.
     */
    fun getProtectionLevel() =
        ProtectionLevel.valueOf(protectionLevelString)

    override fun equals(other: Any?) =
        (other as? NetworkEntity)?.let {
            it.interfaceName == interfaceName
                    && it.protectionLevelString == protectionLevelString
        } ?: false

    override fun hashCode(): Int {
        val builder = StringBuilder()
        interfaceName.toCharArray().forEach { builder.append(it.toInt()) }
        protectionLevelString.toCharArray().forEach { builder.append(it.toInt()) }
        // Joins the decimal char codes, e.g. "A" then "B" gives "6566", and keeps the low 32 bits
        // of that number.
        return BigInteger(builder.toString()).toInt()
    }
}
