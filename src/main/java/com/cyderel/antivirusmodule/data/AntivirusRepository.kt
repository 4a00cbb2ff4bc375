/*
 * Gives the antivirus module one class for its data calls. Nearly every method forwards to the
 * local data source without changing its arguments or results, so the storage behaviour is decided
 * there. Two methods read stored license data through LicenseTools. isLogin checks that a device
 * link and a user name are both stored. sendInfectedItems adds the stored user and device ids
 * before it hands the list to the remote data source. The Context is used only for these license
 * lookups.
 */
package com.cyderel.antivirusmodule.data

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyderel.account.LicenseTools
import com.cyderel.antivirusmodule.domain.AntivirusHeuristic
import com.cyderel.antivirusmodule.domain.AntivirusLog
import com.cyderel.antivirusmodule.domain.AntivirusState
import com.cyderel.antivirusmodule.domain.AntivirusStatistics
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.coredevelmodule.core.core_data.CoreRepository
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.ResponseHandler
import org.koin.core.KoinComponent

/**
 * responseHandler and coreRepository are plain constructor parameters, not properties, so no
 * method below can reach them; all work goes through the two data sources and the Context.
 */
class AntivirusRepository(
    private val context: Context,
    private val localDataSource: AntivirusLocalDataSource,
    private val remoteDataSource: AntivirusRemoteDataSource,
    @Suppress("unused") responseHandler: ResponseHandler,
    @Suppress("unused") coreRepository: CoreRepository
) : KoinComponent {

    /**
     * Reads of state, heuristic and the infected lists are synchronous because the local source
     * declares them that way.
     */
    fun getAntivirusState() : AntivirusState {
        return localDataSource.getAntivirusState()
    }

    suspend fun setAntivirusState(antivirusState: AntivirusState) {
        localDataSource.setAntivirusState(antivirusState)
    }

    fun getAntivirusHeuristic() : AntivirusHeuristic {
        return localDataSource.getAntivirusHeuristic()
    }

    fun setAntivirusHeuristic(heuristic: AntivirusHeuristic) {
        localDataSource.setAntivirusHeuristic(heuristic)
    }

    suspend fun addInfected(infectedItem: InfectedItem) {
        localDataSource.addInfected(infectedItem)
    }

    suspend fun addInfectedList(infectedItems: List<InfectedItem>) {
        localDataSource.addInfectedList(infectedItems)
    }

    /**
     * The local source's Boolean comes back unchanged; the name-based overload below gives no
     * result.
     */
    suspend fun deleteInfected(infected: InfectedItem): Boolean {
        return localDataSource.deleteInfected(infected)
    }

    suspend fun deleteInfected(infectedName: String) {
        localDataSource.deleteInfected(infectedName)
    }

    suspend fun clearAllInfectedItems() {
        localDataSource.clearAllInfectedItems()
    }

    suspend fun clearAllInfectedApps() {
        localDataSource.clearAllInfectedApps()
    }

    suspend fun clearAllInfectedFiles() {
        localDataSource.clearAllInfectedFiles()
    }

    fun getAllInfected() : List<InfectedItem> {
        return localDataSource.getAllInfected()
    }

    fun getInfectedApps() : List<InfectedItem> {
        return localDataSource.getInfectedApps()
    }

    fun getInfectedFiles() : List<InfectedItem> {
        return localDataSource.getInfectedFiles()
    }

    suspend fun addAntivirusStatistics(statistics: AntivirusStatistics) {
        localDataSource.addAntivirusStatistics(statistics)
    }

    suspend fun clearAllAntivirusStatistics() {
        localDataSource.clearAllAntivirusStatistics()
    }

    /**
     * Statistics and log reads are suspend, unlike the infected-item reads, which matches the
     * local source contract.
     */
    suspend fun getAllAntivirusStatistics(): List<AntivirusStatistics> {
        return localDataSource.getAllAntivirusStatistics()
    }

    suspend fun addAntivirusLog(log: AntivirusLog) {
        localDataSource.addAntivirusLog(log)
    }

    suspend fun clearAllAntivirusLog() {
        localDataSource.clearAllAntivirusLog()
    }

    suspend fun getAllAntivirusLogs(): List<AntivirusLog> {
        return localDataSource.getAllAntivirusLogs()
    }

    /**
     * This is synchronous, unlike the other clear methods, so it blocks the calling thread for
     * however long the local source takes.
     */
    fun clearAllScannerData() {
        localDataSource.clearAllScannerData()
    }

    fun refreshInfectedList() {
        localDataSource.refreshInfectedList()
    }

    /**
     * The LiveData getters return the local source's objects directly, so observers see whatever
     * updates that source posts.
     */
    fun getAllInfectedItemsLiveData(): LiveData<List<InfectedItem>> {
        return localDataSource.getAllInfectedItemsLiveData()
    }

    fun getInfectedAppsLiveData(): LiveData<List<InfectedItem>> {
        return localDataSource.getInfectedAppsLiveData()
    }

    fun getInfectedFilesLiveData(): LiveData<List<InfectedItem>> {
        return localDataSource.getInfectedFilesLiveData()
    }

    fun getAntivirusStateLiveData(): LiveData<AntivirusState> {
        return localDataSource.getAntivirusStateLiveData()
    }

    fun getAntivirusHeuristicLiveData(): LiveData<AntivirusHeuristic> {
        return localDataSource.getAntivirusHeuristicLiveData()
    }
    /**
     * The user counts as logged in only when both values are non-empty. For example, a stored user
     * name with no device_id_href gives false.
     */
    fun isLogin() : Boolean {
        // The private license.dat preferences are opened here. A missing device_id_href key yields
        // the empty default, which counts as not logged in.
        val sharedPreferences = context.getSharedPreferences("license.dat", Context.MODE_PRIVATE)
        val deviceIdHref = sharedPreferences.getString("device_id_href", "")!!
        val userName = LicenseTools.getUserNameStored(context)
        return deviceIdHref.isNotEmpty() && userName.isNotEmpty()
    }

    /**
     * The ids are read again from stored license data on every call, so a change of account
     * between calls is picked up. This method does not consult isLogin itself.
     */
    suspend fun sendInfectedItems(infectedItems: List<InfectedItem>) {
        val userId = LicenseTools.getUserIdStringStored(context)
        val deviceId = LicenseTools.getDeviceIdStringStored(context)
        remoteDataSource.sendInfectedItems(userId, deviceId, infectedItems)
    }

}
