/*
 * Stores antivirus scan results, scanner state, the heuristic setting, logs and statistics through
 * Room DAOs, and uses AntivirusMapper to convert between database entities and domain models in
 * both directions. Reads return either mapped lists or LiveData built on the DAO's LiveData.
 * Writes map the model to an entity before handing it to the DAO. Deleting an infected item
 * removes the file from disk first and keeps its record if that step fails. clearAllScannerData
 * and refreshInfectedList start GlobalScope coroutines and return at once, so callers cannot wait
 * for them to finish.
 */
package com.cyderel.antivirusmodule.framework

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData

import com.cyderel.antivirusmodule.data.AntivirusLocalDataSource
import com.cyderel.antivirusmodule.domain.AntivirusHeuristic
import com.cyderel.antivirusmodule.domain.AntivirusLog
import com.cyderel.antivirusmodule.domain.AntivirusState
import com.cyderel.antivirusmodule.domain.AntivirusStatistics
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.antivirusmodule.framework.local_datasource.AntivirusMapper
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusRoomDataBase
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusStateDao
import com.cyderel.antivirusmodule.framework.local_datasource.db.InfectedFilesDao
import com.cyderel.antivirusmodule.utils.AntivirusScanningUtils
import com.example.magesticreader.framework.db.AntivirusLogsDao
import com.example.magesticreader.framework.db.AntivirusStatisticsDao
import com.google.gson.Gson

import java.io.File

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent

class AntivirusLocalDataSourceImpl (
    val context: Context,
    val database: AntivirusRoomDataBase,
    val infectedFilesDao: InfectedFilesDao,
    val statisticsDao: AntivirusStatisticsDao,
    val logsDao: AntivirusLogsDao,
    sharedPreferences: SharedPreferences,
    val stateDao: AntivirusStateDao
) : AntivirusLocalDataSource, KoinComponent {
    init {
        Gson()
    }

    /**
     * The result follows the DAO's live query, so each new entity list the DAO emits reaches
     * observers after the mapper converts it.
     */
    @ExperimentalCoroutinesApi
    override fun getAllInfectedItemsLiveData(): LiveData<List<InfectedItem>>
    = AntivirusMapper.toModelLiveDataInfected(infectedFilesDao.getAllInfectedLiveData())


    override fun getAllInfected(): List<InfectedItem> =
        infectedFilesDao.getAllInfected().map { AntivirusMapper.toModel(it) }

    override fun getInfectedApps(): List<InfectedItem> =
        infectedFilesDao.getInfectedApps().map { AntivirusMapper.toModel(it) }

    override fun getInfectedFiles(): List<InfectedItem> =
        infectedFilesDao.getInfectedFiles().map { AntivirusMapper.toModel(it) }

    @ExperimentalCoroutinesApi
    override fun getInfectedAppsLiveData(): LiveData<List<InfectedItem>>
    = AntivirusMapper.toModelLiveDataInfected(infectedFilesDao.getInfectedAppsLiveData())

    @ExperimentalCoroutinesApi
    override fun getInfectedFilesLiveData(): LiveData<List<InfectedItem>>
    = AntivirusMapper.toModelLiveDataInfected(infectedFilesDao.getInfectedFilesLiveData())



    /**
     * Removes only the database row whose name matches and leaves the file on disk untouched.
     * refreshInfectedList uses this overload for files that are already gone.
     */
    override suspend fun deleteInfected(infectedName: String) =
        infectedFilesDao.deleteInfected(infectedName)


    /**
     * Items that are not files skip the disk step, so result stays true and only the row is
     * removed. For a file, a false from deleteFile keeps the row and returns false, so the item
     * still shows in the infected lists.
     */
    override suspend fun deleteInfected(infected: InfectedItem): Boolean {
        var result = true
        if (infected.isFile) {
            result = AntivirusScanningUtils.deleteFile(infected.filename)
        }

        if (result)
            infectedFilesDao.deleteInfected(infected.filename)

        return result
    }


    override suspend fun addInfected(infected: InfectedItem) =
        infectedFilesDao.addInfected(AntivirusMapper.toEntity(infected))

    /**
     * Each item goes through addInfected, which makes one DAO insert call per item. An empty list
     * writes nothing.
     */
    override suspend fun addInfectedList(infectedList: List<InfectedItem>) {
        infectedList.forEach {
            addInfected(it)
        }
    }

    override suspend fun clearAllInfectedItems() =
        infectedFilesDao.clearAllInfectedItems()

    override suspend fun clearAllInfectedApps() =
        infectedFilesDao.clearAllInfectedApps()

    override suspend fun clearAllInfectedFiles() =
        infectedFilesDao.clearAllInfectedFiles()

    /**
     * GlobalScope.launch with no dispatcher runs clearAllTables off the main thread, which Room
     * requires. The method returns before the tables are actually empty.
     */
    override fun clearAllScannerData() {
        GlobalScope.launch {
            database.clearAllTables()
        }
    }

    // Removes records of infected files that no longer exist on disk
    override fun refreshInfectedList() {
        // Works on the raw DAO entities without mapping them. For example, if a recorded path was
        // deleted outside the app, File.exists is false and that record is dropped, while records
        // for files that still exist are kept.
        GlobalScope.launch {

            infectedFilesDao.getInfectedFiles().forEach {
                val file = File(it.filename)
                if (!file.exists()) {
                    deleteInfected(it.filename)
                }
            }

        }
    }


    /**
     * The mapper needs the context to build the domain state, and it uses the same context for the
     * LiveData variant.
     */
    override fun getAntivirusState(): AntivirusState =
        AntivirusMapper.toModel(context, stateDao.getAntivirusState())


    override fun getAntivirusStateLiveData(): LiveData<AntivirusState>
            = AntivirusMapper.toModelLiveDataAntivirusState(context, stateDao.getAntivirusStateLiveData())

    override suspend fun setAntivirusState(antivirusState: AntivirusState) {
        stateDao.setAntivirusState(AntivirusMapper.toEntity(antivirusState))
    }

    override fun getAntivirusHeuristic(): AntivirusHeuristic
    = AntivirusMapper.toModel(stateDao.getAntivirusHeuristic())

    override fun getAntivirusHeuristicLiveData(): LiveData<AntivirusHeuristic>
    = AntivirusMapper.toModelLiveDataAntivirusHeuristic(stateDao.getAntivirusHeuristicLiveData())

    /**
     * This setter is not a suspend function, so the DAO write runs on whatever thread calls it.
     */
    override fun setAntivirusHeuristic(heuristic: AntivirusHeuristic) {
        stateDao.setAntivirusHeuristic(AntivirusMapper.toEntity(heuristic))
    }


    override suspend fun addAntivirusLog(log: AntivirusLog) {
        val entity = AntivirusMapper.toEntity(log)
        logsDao.addAntivirusLog(entity = entity)
    }

    /**
     * The logs are read in one DAO call, and each entity is then mapped to a domain log.
     */
    override suspend fun getAllAntivirusLogs() : List<AntivirusLog> =
        logsDao.getAllAntivirusLogs().map {
            AntivirusMapper.toModel(it)
        }

    override suspend fun clearAllAntivirusLog() =
        logsDao.clearAllAntivirusLogs()


    override suspend fun addAntivirusStatistics(statistics: AntivirusStatistics) {
        val entity = AntivirusMapper.toEntity(statistics)
        statisticsDao.addAntivirusStatistics(entity = entity)
    }

    /**
     * This follows the same pattern as the logs: one DAO read, with each statistics entity
     * converted through the mapper.
     */
    override suspend fun getAllAntivirusStatistics() : List<AntivirusStatistics> =
        statisticsDao.getAllAntivirusStatistics().map {
            AntivirusMapper.toModel(it)
        }

    override suspend fun clearAllAntivirusStatistics() =
        statisticsDao.clearAllAntivirusStatistics()

}
