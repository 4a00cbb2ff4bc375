/*
 * Implements the remote data source by passing the user id, device id and infected list straight
 * to the Retrofit service. The response body is dropped, and any failure propagates to the caller.
 */
package com.cyderel.antivirusmodule.framework

import com.cyderel.antivirusmodule.data.AntivirusRemoteDataSource
import com.cyderel.antivirusmodule.domain.InfectedItem
import org.koin.core.KoinComponent

@Suppress("CanBeParameter")
class AntivirusRemoteDataSourceImpl(
    private val antivirusApiService: AntivirusApiService
) : AntivirusRemoteDataSource, KoinComponent {

    override suspend fun sendInfectedItems(
        userId: String,
        deviceId: String,
        infectedItems: List<InfectedItem>
    ) {
        antivirusApiService.sendInfectedItems(userId = userId, deviceId = deviceId, infectedItems = infectedItems)
    }
}
