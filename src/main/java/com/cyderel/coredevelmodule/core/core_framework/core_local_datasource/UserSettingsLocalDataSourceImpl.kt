/*
 * Stores user settings as JSON in SharedPreferences and builds the payloads for login,
 * registration and account creation. Each payload pairs the supplied or stored credentials with a
 * DeviceInfo read from telephony, Wi-Fi and build properties. Registration and account creation
 * also attach a GcmInfo, whose Firebase token is cached under its own preference key. An
 * installation id is created once and persisted, so every payload carries the same value.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_local_datasource

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.cyderel.coredevelmodule.core.core_data.UserSettingsLocalDataSource
import com.cyderel.coredevelmodule.core.core_data.model.entities.CreateAccountData
import com.cyderel.coredevelmodule.core.core_data.model.entities.Device
import com.cyderel.coredevelmodule.core.core_data.model.entities.DeviceInfo
import com.cyderel.coredevelmodule.core.core_data.model.entities.GcmInfo
import com.cyderel.coredevelmodule.core.core_data.model.entities.LoginData
import com.cyderel.coredevelmodule.core.core_data.model.entities.PlatformInfo
import com.cyderel.coredevelmodule.core.core_data.model.entities.RegisterData
import com.cyderel.coredevelmodule.core.core_data.model.entities.User
import com.cyderel.coredevelmodule.core.core_domain.UserSettings
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.serialization.json.Json
import org.koin.core.KoinComponent
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class UserSettingsLocalDataSourceImpl(
    private var context: Context,
    private val sharedPreferences: SharedPreferences,
    private val json: Json
) : UserSettingsLocalDataSource, KoinComponent {

    /**
     * With nothing stored, "{}" is decoded, so the result is whatever UserSettings builds from an
     * empty object.
     */
    override fun getUserSettings(): UserSettings = json.decodeFromString(
        UserSettings.serializer(),
        sharedPreferences.getString("USER_SETTINGS_KEY", "{}")!!
    )

    override fun setUserSettings(userSettings: UserSettings) {
        sharedPreferences.edit().putString("USER_SETTINGS_KEY", json.encodeToString(UserSettings.serializer(), userSettings)).apply()
    }

    @SuppressLint("HardwareIds")
    private fun getDeviceInfo(): DeviceInfo {
        // Without READ_PHONE_STATE, an empty DeviceInfo is returned rather than failing. Payloads
        // then carry no MAC, IMEI, platform info or installation id.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return DeviceInfo()
        val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val info = PlatformInfo(
            "ANDROID",
            Build.VERSION.SDK_INT.toString(),
            Build.VERSION.RELEASE,
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        )

        // The call to getInstallationId here creates and stores the id on first use.
        return DeviceInfo(
            deviceMAC = wifiManager.connectionInfo.macAddress,
            deviceIMEI = try {
                // If the device id is empty or reading it throws, the IMEI field falls back to
                // info.productId.
                if (!TextUtils.isEmpty(telephonyManager.deviceId)) telephonyManager.deviceId else info.productId
            } catch (e: Exception) {
                info.productId
            },
            deviceType = "MOBILE",
            deviceModel = Build.MANUFACTURER + " " + Build.MODEL,
            platformInfo = info,
            clientInstallationId = getInstallationId()
        )

    }

    /**
     * The credentials come from the stored user settings, and each getUserSettings() call decodes
     * the preference again.
     */
    override suspend fun getLoginData(): LoginData {
        return LoginData(
            getUserSettings().userName,
            getUserSettings().password,
            getDeviceInfo()
        )
    }

    override suspend fun getLoginData(username: String, password: String): LoginData {
        return LoginData(
            username,
            password,
            getDeviceInfo()
        )
    }

    /**
     * This suspends until the Firebase token lookup inside getDevice() completes.
     */
    override suspend fun getRegisterData(username: String, password: String): RegisterData {
        return RegisterData(
            username = username,
            password = password,
            device = getDevice()
        )
    }

    /**
     * Returns "" when no token has ever been cached.
     */
    private fun getRegistrationId(): String {
    return sharedPreferences.getString("REGISTRATION_ID_KEY", "").toString()
    }

    private fun setRegistrationId(value: String?) {
        sharedPreferences.edit().putString("REGISTRATION_ID_KEY", value).apply()
    }

    /**
     * Always returns a GcmInfo. On success it holds the fresh Firebase token. On failure it holds
     * the last cached token, or "" if none was ever saved.
     */
    suspend fun getGcmInfo(): GcmInfo {

        // suspendCoroutine bridges the Firebase Task callbacks. Only one of the two listeners
        // runs, so the continuation resumes once.
        suspend fun getToken(): String = suspendCoroutine { continuation ->
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener { instanceIdResult ->
                    val token = instanceIdResult.token
                    // Caching the token before resuming lets a later failed lookup fall back to
                    // it.
                    setRegistrationId(token)
                    continuation.resume(token)
                }
                .addOnFailureListener {
                    // Fall back to the last stored token
                    continuation.resume(getRegistrationId())
                }
        }

        val tokenId = getToken()
        return GcmInfo(
            registrationId = tokenId
        )
    }

    suspend fun getDevice(): Device {
        return Device(getDeviceInfo(), getGcmInfo())
    }

    /**
     * On the first call, or whenever the stored value is empty, this generates a random UUID and
     * saves it. Later calls return that same string. Because apply() updates memory immediately, a
     * call right afterwards already sees the new id.
     */
    override fun getInstallationId(): String {
        var installId = sharedPreferences.getString("INSTALLATION_ID_KEY", "")
        if (TextUtils.isEmpty(installId)) {
                installId = UUID.randomUUID().toString()
                sharedPreferences.edit().putString("INSTALLATION_ID_KEY", installId).apply()
        }
        return installId!!
    }

    /**
     * The device part, including the Firebase token, matches what getRegisterData sends. Only the
     * credentials are wrapped differently, in a User.
     */
    override suspend fun getCreateAccountData(username: String, password: String): CreateAccountData {
        return CreateAccountData(
            user = User(username, password),
            device = getDevice()
        )
    }

}
