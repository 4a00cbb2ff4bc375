/*
 * Suspend Retrofit calls post a request object and return the parsed LoginEntity. The configured
 * converter serializes the body and deserializes the response. Because the calls suspend, a failed
 * request reaches the caller as an exception rather than a null.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.services

import com.cyderel.coredevelmodule.core.core_data.model.entities.CreateAccountData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginEntity
import com.cyderel.coredevelmodule.core.core_data.model.entities.RegisterData
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {

    /**
     * The three routes run fewer steps in turn: create account, register device and log in;
     * register device and log in; log in only.
     */
    @POST(value = "/amis/v2/bg/admin/createAccountAndRegisterDeviceAndLogin")
    suspend fun createAccountAndRegisterDeviceAndLogin(
                                                       @Body data : CreateAccountData): LoginEntity

    @POST(value = "/amis/v2/bg/admin/registerDeviceAndLogin")
    suspend fun registerDeviceAndLogin(
                                                       @Body data : RegisterData ): LoginEntity

    @POST(value = "/amis/v2/bg/admin/login")
    suspend fun login(
                        @Body data : LoginData ): LoginEntity

    companion object {
      const val TAG_BG = "DEBUG_BG"
    }
}
