package com.cyderel.coredevelmodule.core.core_data

import com.cyderel.coredevelmodule.core.core_data.model.entities.CreateAccountData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginEntity
import com.cyderel.coredevelmodule.core.core_data.model.entities.RegisterData

interface UserSettingsRemoteDataSource {
    /**
     * Each call suspends and may return null, so callers must handle a missing LoginEntity after
     * any of the three.
     */
    suspend fun login(loginData: LoginData): LoginEntity?
    suspend fun registerDeviceAndLogin(registerData: RegisterData): LoginEntity?
    suspend fun createAccountAndRegisterDeviceAndLogin(createAccountData: CreateAccountData): LoginEntity?
}
