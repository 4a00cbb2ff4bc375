/*
 * Contract for uploading infected items under a user id and device id.
 */
package com.cyderel.antivirusmodule.data

import com.cyderel.antivirusmodule.domain.InfectedItem

interface AntivirusRemoteDataSource {

    suspend fun sendInfectedItems(userId: String, deviceId: String, infectedItems: List<InfectedItem>)
}
