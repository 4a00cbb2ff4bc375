/*
 * Room row for one detected item and its malware details; filename is the sole primary key, so the
 * table holds at most one row per filename.
 */
package com.cyderel.antivirusmodule.framework.local_datasource.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "infected")
data class InfectedFileEntity(
    var isFile: Boolean,
    var scanType: String,
    var date: String,
    @PrimaryKey
    var filename: String,
    var malware: Int,
    var criticality: String,
    var malwareName: String,
    var malwareType: String,
    var detection: String
)
