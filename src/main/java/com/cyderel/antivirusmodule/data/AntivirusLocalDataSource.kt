/*
 * Declares the local storage contract for the antivirus module, covering scanner state, heuristic
 * settings, infected items split into apps and files, scan statistics and logs. Most writes and
 * clears are suspend functions. The state, heuristic and infected-list reads are plain calls, and
 * each of them also has a LiveData variant for observers. Statistics and logs are read only
 * through suspend functions.
 */
package com.cyderel.antivirusmodule.data

import androidx.lifecycle.LiveData
import com.cyderel.antivirusmodule.domain.AntivirusHeuristic
import com.cyderel.antivirusmodule.domain.AntivirusLog
import com.cyderel.antivirusmodule.domain.AntivirusState
import com.cyderel.antivirusmodule.domain.AntivirusStatistics
import com.cyderel.antivirusmodule.domain.InfectedItem

interface AntivirusLocalDataSource {

    fun getAntivirusState() : AntivirusState

    suspend fun setAntivirusState(antivirusState: AntivirusState)

    fun getAntivirusHeuristic() : AntivirusHeuristic

    /**
     * Unlike setAntivirusState, this setter is not suspend, so an implementation has to finish the
     * write without suspending the caller.
     */
    fun setAntivirusHeuristic(heuristic: AntivirusHeuristic)

    suspend fun addInfected(infected: InfectedItem)

    suspend fun addInfectedList(infectedList: List<InfectedItem>)

    /**
     * Two removal overloads: this one returns a Boolean result, while the name-based one returns
     * nothing.
     */
    suspend fun deleteInfected(infected: InfectedItem): Boolean

    suspend fun deleteInfected(infectedName: String)

    suspend fun clearAllInfectedItems()

    suspend fun clearAllInfectedApps()

    suspend fun clearAllInfectedFiles()

    fun getAllInfected() : List<InfectedItem>

    fun getInfectedApps() : List<InfectedItem>

    fun getInfectedFiles() : List<InfectedItem>

    suspend fun addAntivirusStatistics(statistics: AntivirusStatistics)

    suspend fun clearAllAntivirusStatistics()

    suspend fun getAllAntivirusStatistics() : List<AntivirusStatistics>

    suspend fun addAntivirusLog(log: AntivirusLog)

    suspend fun clearAllAntivirusLog()

    suspend fun getAllAntivirusLogs() : List<AntivirusLog>

    /**
     * This is not suspend, unlike the per-category clear methods above, so it runs on the caller's
     * thread.
     */
    fun clearAllScannerData()

    fun refreshInfectedList()

    fun getAllInfectedItemsLiveData(): LiveData<List<InfectedItem>>

    fun getInfectedAppsLiveData(): LiveData<List<InfectedItem>>

    fun getInfectedFilesLiveData(): LiveData<List<InfectedItem>>

    /**
     * It is marked unused, but AntivirusRepository still forwards getAntivirusStateLiveData to it,
     * so removing it changes that class too.
     */
    @Suppress("unused")
    fun getAntivirusStateLiveData(): LiveData<AntivirusState>

    fun getAntivirusHeuristicLiveData(): LiveData<AntivirusHeuristic>
}
