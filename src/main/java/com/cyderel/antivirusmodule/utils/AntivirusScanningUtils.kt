/*
 * Deletes a scanned file by path; File.delete also returns false for a missing path or a non-empty
 * folder.
 */
package com.cyderel.antivirusmodule.utils

import java.io.File

object AntivirusScanningUtils {
    /**
     * True only when the file was removed from disk.
     */
    fun deleteFile(path: String): Boolean = File(path).delete()
}
