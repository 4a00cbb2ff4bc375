/*
 * Converts each antivirus domain model to and from its database entity class by copying fields one
 * by one in constructor order. The LiveData variants wrap the same conversion in
 * Transformations.map, so it runs again on every value the source emits. A null state entity
 * becomes a clean scan at 100 percent with no threats, and a null heuristic entity becomes a
 * default AntivirusHeuristic. Status is stored as the enum constant's name and parsed back with
 * valueOf.
 */
package com.cyderel.antivirusmodule.framework.local_datasource

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.domain.AntivirusHeuristic
import com.cyderel.antivirusmodule.domain.AntivirusLog
import com.cyderel.antivirusmodule.domain.AntivirusState
import com.cyderel.antivirusmodule.domain.AntivirusStatistics
import com.cyderel.antivirusmodule.domain.AntivirusStatus
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusHeuristicEntity
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusLogEntity
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusStateEntity
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusStatisticsEntity
import com.cyderel.antivirusmodule.framework.local_datasource.db.InfectedFileEntity

internal class AntivirusMapper {

    /**
     * Every function sits in the companion object, so callers write AntivirusMapper.toEntity(...)
     * without an instance, and Kotlin picks the overload from the argument type.
     */
    companion object {
        /**
         * Arguments are passed by position, so their order must match the InfectedFileEntity
         * constructor; if two neighbouring parameters share a type, swapping them would still
         * compile but store each value in the wrong field.
         */
        fun toEntity(infectedItem: InfectedItem): InfectedFileEntity {
            return InfectedFileEntity (
                infectedItem.isFile,
                infectedItem.scanType,
                infectedItem.date,
                infectedItem.filename,
                infectedItem.malware,
                infectedItem.criticality,
                infectedItem.malwareName,
                infectedItem.malwareType,
                infectedItem.detection
                )
        }

        /**
         * Inverse of toEntity, using the same field order, so an item survives a round trip
         * through the entity unchanged.
         */
        fun toModel(infectedFileEntity: InfectedFileEntity): InfectedItem {
            return InfectedItem (
                infectedFileEntity.isFile,
                infectedFileEntity.scanType,
                infectedFileEntity.date,
                infectedFileEntity.filename,
                infectedFileEntity.malware,
                infectedFileEntity.criticality,
                infectedFileEntity.malwareName,
                infectedFileEntity.malwareType,
                infectedFileEntity.detection
            )
        }

        /**
         * The lambda runs each time the source emits a new list, and nothing runs until the
         * returned LiveData is observed. The per-item mapping repeats toModel inline, so a field
         * added to InfectedItem must be added here as well.
         */
        fun toModelLiveDataInfected(infectedFileEntityList: LiveData<List<InfectedFileEntity>>): LiveData<List<InfectedItem>> {
            return Transformations.map(infectedFileEntityList) {
                it.map { infected ->
                    InfectedItem(
                        infected.isFile,
                        infected.scanType,
                        infected.date,
                        infected.filename,
                        infected.malware,
                        infected.criticality,
                        infected.malwareName,
                        infected.malwareType,
                        infected.detection
                    )
                }
            }
        }

        fun toEntity(antivirusStatistics: AntivirusStatistics): AntivirusStatisticsEntity {
            return AntivirusStatisticsEntity(antivirusStatistics.numberOfInfectedFiles)
        }

        fun toModel(antivirusStatisticsEntity: AntivirusStatisticsEntity): AntivirusStatistics {
            return AntivirusStatistics(antivirusStatisticsEntity.numberOfInfectedFiles)
        }

        fun toEntity(antivirusLog: AntivirusLog): AntivirusLogEntity {
            return AntivirusLogEntity(antivirusLog.date, antivirusLog.text)
        }

        fun toModel(antivirusLogEntity: AntivirusLogEntity): AntivirusLog {
            return AntivirusLog(antivirusLogEntity.date, antivirusLogEntity.text)
        }

        /**
         * The status is saved as its constant name, so AntivirusStatus.CLEAN is stored as "CLEAN"
         * and toModel reads it back with valueOf.
         */
        fun toEntity(antivirusState: AntivirusState): AntivirusStateEntity {
            return AntivirusStateEntity(
                antivirusState.status.name,
                antivirusState.percentage,
                antivirusState.message,
                antivirusState.numberOfThreats
            )
        }

        /**
         * A null entity means no state has been stored yet, so it is reported as a finished clean
         * scan: 100 percent, zero threats and the localized no-malware message.
         */
        fun toModel(context: Context, antivirusStateEntity: AntivirusStateEntity?): AntivirusState {
            return if (antivirusStateEntity == null){
                AntivirusState(
                    AntivirusStatus.CLEAN,
                    100,
                    context.getString(R.string.av_scan_result_no_malware),
                    0)
            } else {
                // valueOf throws IllegalArgumentException if the stored string no longer matches a
                // constant name, for example after a constant is renamed.
                AntivirusState(
                    AntivirusStatus.valueOf(antivirusStateEntity.status),
                    antivirusStateEntity.percentage,
                    antivirusStateEntity.message,
                    antivirusStateEntity.numberOfThreats
                )
            }

        }

        /**
         * Applies the same rules as toModel to each emitted entity; the captured context resolves
         * the no-malware string at the moment a null arrives.
         */
        fun toModelLiveDataAntivirusState(context: Context, antivirusStateEntity: LiveData<AntivirusStateEntity?>): LiveData<AntivirusState> {
            return Transformations.map(antivirusStateEntity) {
                if (it == null){
                    AntivirusState(
                        AntivirusStatus.CLEAN,
                        100,
                        context.getString(R.string.av_scan_result_no_malware),
                        0)
                } else {
                    AntivirusState(
                        AntivirusStatus.valueOf(it.status),
                        it.percentage,
                        it.message,
                        it.numberOfThreats
                    )
                }

            }
        }

        fun toEntity(heuristic: AntivirusHeuristic): AntivirusHeuristicEntity {
            return AntivirusHeuristicEntity(
                heuristic.scanAllMillis,
                heuristic.scanSdCardMillis,
                heuristic.timeSinceLastScan
            )
        }

        /**
         * A null entity yields AntivirusHeuristic() built from its constructor defaults, so
         * callers never receive null.
         */
        fun toModel(antivirusHeuristic: AntivirusHeuristicEntity?): AntivirusHeuristic {
            return if (antivirusHeuristic == null){
                AntivirusHeuristic()
            } else {
                AntivirusHeuristic(
                    antivirusHeuristic.scanAllMillis,
                    antivirusHeuristic.scanSdCardMillis,
                    antivirusHeuristic.timeSinceLastScan
                )
            }
        }

        /**
         * Per-emission form of the heuristic toModel, with the same null-to-default rule.
         */
        fun toModelLiveDataAntivirusHeuristic(antivirusHeuristic: LiveData<AntivirusHeuristicEntity?>): LiveData<AntivirusHeuristic>  {
            return Transformations.map(antivirusHeuristic) {
                if (it == null){
                    AntivirusHeuristic()
                } else {
                    AntivirusHeuristic(
                        it.scanAllMillis,
                        it.scanSdCardMillis,
                        it.timeSinceLastScan
                    )
                }
            }
        }
    }

}
