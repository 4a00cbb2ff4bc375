package com.cyderel.coredevelmodule.core.core_data

import com.cyderel.coredevelmodule.core.core_data.model.entities.CreateAccountData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginEntity
import com.cyderel.coredevelmodule.core.core_data.model.entities.RegisterData

interface UserSettingsRemoteDataSource {
    /**
     * Each call suspends and returns the LoginEntity; a failed request throws, which CoreRepository
     * turns into an error Resource.
     */
    suspend fun login(loginData: LoginData): LoginEntity
    suspend fun registerDeviceAndLogin(registerData: RegisterData): LoginEntity
    suspend fun createAccountAndRegisterDeviceAndLogin(createAccountData: CreateAccountData): LoginEntity
}
