/*
 * Runs sign-up, device registration and login. Each flow builds its request from the local user
 * data source and sends it through the remote user data source. It then stores the returned user
 * and device settings locally through saveResponse, and wraps the outcome through the response
 * handler. Reads of the current settings go straight to the local sources, so callers see whatever
 * was last saved.
 */
package com.cyderel.coredevelmodule.core.core_data

import androidx.lifecycle.MutableLiveData
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginEntity
import com.cyderel.coredevelmodule.core.core_domain.DeviceSettings
import com.cyderel.coredevelmodule.core.core_domain.UserSettings
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.Resource
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.ResponseHandler

class CoreRepository(
    val userLocalDataSource: UserSettingsLocalDataSource,
    val deviceLocalDataSource: DeviceSettingsLocalDataSource,
    val userRemoteDataSource: UserSettingsRemoteDataSource,
    deviceRemoteDataSource: DeviceSettingsRemoteDataSource,
    val responseHandler: ResponseHandler
) {
    /**
     * Re-read from the local source on every access; nothing is cached in the repository.
     */
    val userSettings: UserSettings
        get() = userLocalDataSource.getUserSettings()

    val deviceSettings: DeviceSettings
        get() = deviceLocalDataSource.deviceSettings

    val deviceSettingsLiveData: MutableLiveData<DeviceSettings>
        get() = deviceLocalDataSource.deviceSettingsLiveData

    suspend fun createAccountAndRegisterDeviceAndLogin(
        username: String,
        password: String
    ): Resource<LoginEntity> {
        // Any Exception from building the request, the remote call or the local save lands in
        // handleException, so the caller gets a Resource instead of a throw.
        return try {
            val loginEntity =
                userRemoteDataSource.createAccountAndRegisterDeviceAndLogin(
                    userLocalDataSource.getCreateAccountData(
                        username,
                        password
                    )
                )

            // The caller's plain password is passed along because saveResponse stores it next to
            // the user fields taken from the entity.
            saveResponse(loginEntity, password)

            responseHandler.handleSuccess(loginEntity)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun registerDeviceAndLogin(username: String, password: String): Resource<LoginEntity> {
        return try {
            val loginEntity = userRemoteDataSource.registerDeviceAndLogin(
                userLocalDataSource.getRegisterData(
                    username,
                    password
                )
            )

            saveResponse(loginEntity, password)

            responseHandler.handleSuccess(loginEntity)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun login(): Resource<LoginEntity> {
        return try {
            val loginEntity: LoginEntity = userRemoteDataSource.login(userLocalDataSource.getLoginData())
            // Read after the remote call and then saved again, so the stored password survives
            // saveResponse overwriting the user settings.
            val password = userLocalDataSource.getUserSettings().password

            saveResponse(loginEntity, password)

            responseHandler.handleSuccess(loginEntity)
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    /**
     * User settings are written before device settings. If the device write throws, the user write
     * has already happened and the calling flow returns the exception result.
     */
    suspend fun saveResponse(loginEntity: LoginEntity, password: String) {

        userLocalDataSource.setUserSettings(DataProcessor.toUserSettings(loginEntity.user, password))

        deviceLocalDataSource.setDeviceSettings(DataProcessor.toDeviceSettings(loginEntity.device))
    }

    fun setDeviceSettings(deviceSettings: DeviceSettings) {
        deviceLocalDataSource.setDeviceSettings(deviceSettings)
    }
}
