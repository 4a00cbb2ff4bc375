/*
 * Reads and writes locally kept user settings and the installation id, and supplies the request
 * bodies for login, device registration and account creation, either from stored values or from
 * given credentials.
 */
package com.cyderel.coredevelmodule.core.core_data

import com.cyderel.coredevelmodule.core.core_data.model.entities.CreateAccountData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginData
import com.cyderel.coredevelmodule.core.core_data.model.entities.RegisterData
import com.cyderel.coredevelmodule.core.core_domain.UserSettings

interface UserSettingsLocalDataSource {
    fun setUserSettings(userSettings: UserSettings)

    fun getUserSettings(): UserSettings
    fun getInstallationId(): String

    /**
     * The data getters return non-null request bodies; CoreRepository passes them on directly.
     */
    suspend fun getLoginData(): LoginData
    /**
     * Overload that builds the login body from the given credentials instead of the no-argument
     * form above.
     */
    suspend fun getLoginData(username: String, password: String): LoginData

    suspend fun getRegisterData(username: String, password: String): RegisterData

    suspend fun getCreateAccountData(username: String, password: String): CreateAccountData
}
