/*
 * Implements the user settings remote data source by handing each login call straight to
 * LoginService, which Koin supplies. No mapping, retry or error handling happens here, so whatever
 * the service returns or throws reaches the caller unchanged.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource

import com.cyderel.coredevelmodule.core.core_data.UserSettingsRemoteDataSource
import com.cyderel.coredevelmodule.core.core_data.model.entities.CreateAccountData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginEntity
import com.cyderel.coredevelmodule.core.core_data.model.entities.RegisterData
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.services.LoginService
import org.koin.core.KoinComponent
import org.koin.core.inject

class UserSettingsRemoteDataSourceImpl : UserSettingsRemoteDataSource, KoinComponent {

    /**
     * Resolved lazily from the Koin graph on first access, so a LoginService definition must be
     * loaded before the first call, or that call throws.
     */
    private val loginService: LoginService by inject()

    override suspend fun login(loginData: LoginData): LoginEntity {
        return loginService.login(loginData)
    }

    override suspend fun registerDeviceAndLogin(registerData: RegisterData): LoginEntity {
        return loginService.registerDeviceAndLogin(registerData)
    }

    override suspend fun createAccountAndRegisterDeviceAndLogin(createAccountData: CreateAccountData): LoginEntity {
        return loginService.createAccountAndRegisterDeviceAndLogin(createAccountData)
    }
}
