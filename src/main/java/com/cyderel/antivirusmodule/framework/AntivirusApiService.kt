/*
 * Declares the Retrofit call that posts a bulk list of infected items for one user and device,
 * with both ids filled into the URL path.
 */
package com.cyderel.antivirusmodule.framework

import com.cyderel.antivirusmodule.domain.InfectedItem
import kotlin.jvm.JvmSuppressWildcards
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

@JvmSuppressWildcards
interface AntivirusApiService {

    @POST("/amis/v1/bg/users/{userId}/devices/{deviceId}/logs/scans/bulk")
    suspend fun sendInfectedItems(
        @Path("userId") userId: String,
        @Path("deviceId") deviceId: String,
        @Body infectedItems: List<InfectedItem>
    ): ResponseBody?
}
