/*
 * Maps one log_table row, with tag and text supplied by callers.
 */
package com.cyderel.coredevelmodule.logmodule.log_db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "log_table")
data class LogEntity(
    var tag: String,
    var text: String
) {
    /**
     * id and time sit outside the constructor, so equals, hashCode and copy ignore them.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var time = System.currentTimeMillis()
}
