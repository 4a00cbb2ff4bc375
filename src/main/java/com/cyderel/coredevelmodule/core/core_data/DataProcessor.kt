/*
 * Converts the data-layer entities returned at login into the domain settings objects that the
 * local data sources store. Each converter copies fields one for one into positional constructor
 * arguments, with no renaming, defaults or value conversion. toDeviceSettings rebuilds the
 * subscription, general and app settings trees before building the top-level DeviceSettings.
 * toAppSettings repeats the app-settings mapping for callers that hold only an AppSettingsEntity.
 */
package com.cyderel.coredevelmodule.core.core_data

import com.cyderel.coredevelmodule.core.core_data.model.entities.AppSettingsEntity
import com.cyderel.coredevelmodule.core.core_data.model.entities.DeviceSettingsEntity
import com.cyderel.coredevelmodule.core.core_data.model.entities.UserSettingsEntity
import com.cyderel.coredevelmodule.core.core_domain.AntitheftSettings
import com.cyderel.coredevelmodule.core.core_domain.AntivirusSettings
import com.cyderel.coredevelmodule.core.core_domain.AppSettings
import com.cyderel.coredevelmodule.core.core_domain.BackupSettings
import com.cyderel.coredevelmodule.core.core_domain.DeviceSettings
import com.cyderel.coredevelmodule.core.core_domain.GeneralSettings
import com.cyderel.coredevelmodule.core.core_domain.GeneralSettingsConnectivity
import com.cyderel.coredevelmodule.core.core_domain.GeneralSettingsGeneric
import com.cyderel.coredevelmodule.core.core_domain.ParentalControlSettings
import com.cyderel.coredevelmodule.core.core_domain.SubscriptionInfo
import com.cyderel.coredevelmodule.core.core_domain.UserSettings

class DataProcessor {
    /**
     * The functions live in the companion, so callers such as CoreRepository use
     * DataProcessor.toUserSettings and the others without creating an instance.
     */
    companion object {

        /**
         * Reads the nested entity groups directly, so the result mirrors the entity tree exactly.
         * The arguments are positional: if a domain constructor's parameter order changes, these
         * calls must change with it, and neighbouring parameters of the same type would swap
         * silently.
         */
        fun toDeviceSettings(deviceSettings: DeviceSettingsEntity): DeviceSettings {

            // Values are copied as-is, so expireDate and isDeviceEnabled keep whatever form the
            // entity holds.
            val subscriptionInfo =
                SubscriptionInfo(
                    deviceSettings.subscriptionInfo.subPeriod,
                    deviceSettings.subscriptionInfo.subType,
                    deviceSettings.subscriptionInfo.expireDate,
                    deviceSettings.subscriptionInfo.isDeviceEnabled
                )

            // href, version and entityType follow the two nested groups, matching the argument
            // order that GeneralSettings takes here.
            val generalSettings =
                GeneralSettings(
                    GeneralSettingsGeneric(
                        deviceSettings.generalSettings.generic.startOnBoot,
                        deviceSettings.generalSettings.generic.allowChangesOnApp
                    ),
                    GeneralSettingsConnectivity(
                        deviceSettings.generalSettings.connectivity.useWifiAnd3G,
                        deviceSettings.generalSettings.connectivity.useWifiHotspotOnly,
                        deviceSettings.generalSettings.connectivity.connectOnRoaming
                    ),
                    deviceSettings.generalSettings.href,
                    deviceSettings.generalSettings.version,
                    deviceSettings.generalSettings.entityType
                )

            // Same field mapping as toAppSettings. An edit to one must be mirrored in the other,
            // or the two paths produce different AppSettings for the same data.
            val appSettings = AppSettings(
                ParentalControlSettings(
                    deviceSettings.appSettings.parentalControl.status,
                    deviceSettings.appSettings.parentalControl.visible,
                    deviceSettings.appSettings.parentalControl.photosTracking,
                    deviceSettings.appSettings.parentalControl.installedAppTracking,
                    deviceSettings.appSettings.parentalControl.gpsTracking
                ),
                AntivirusSettings(
                    deviceSettings.appSettings.antivirus.status,
                    deviceSettings.appSettings.antivirus.visible,
                    deviceSettings.appSettings.antivirus.scanOnCardInsert
                ),
                AntitheftSettings(
                    deviceSettings.appSettings.antitheft.status,
                    deviceSettings.appSettings.antitheft.visible,
                    deviceSettings.appSettings.antitheft.lockOnSimChange,
                    deviceSettings.appSettings.antitheft.wipeDeviceSimChange
                ),
                BackupSettings(
                    deviceSettings.appSettings.backup.status,
                    deviceSettings.appSettings.backup.visible
                ),
                deviceSettings.appSettings.href
            )

            // id and createdAt come last, after the three rebuilt groups.
            return DeviceSettings(
                subscriptionInfo,
                generalSettings,
                appSettings,
                deviceSettings.id,
                deviceSettings.createdAt
            )
        }

        /**
         * The password comes from the argument, not the entity. CoreRepository passes either the
         * caller's password or the one already stored from an earlier login.
         */
        fun toUserSettings(userSettings: UserSettingsEntity, password: String): UserSettings {
            return UserSettings(
                userSettings.username,
                password,
                userSettings.hasVPN,
                userSettings.href,
                userSettings.id,
                userSettings.backupAccessType,
                userSettings.hasPaidUserProducts,
                userSettings.shouldUploadData
            )
        }

        /**
         * Used where only the app-settings part is at hand. For the same entity, the result
         * matches the appSettings block built inside toDeviceSettings.
         */
        fun toAppSettings(appSettingsEntity: AppSettingsEntity): AppSettings {

            return AppSettings(
                ParentalControlSettings(
                    appSettingsEntity.parentalControl.status,
                    appSettingsEntity.parentalControl.visible,
                    appSettingsEntity.parentalControl.photosTracking,
                    appSettingsEntity.parentalControl.installedAppTracking,
                    appSettingsEntity.parentalControl.gpsTracking
                ),
                AntivirusSettings(
                    appSettingsEntity.antivirus.status,
                    appSettingsEntity.antivirus.visible,
                    appSettingsEntity.antivirus.scanOnCardInsert
                ),
                AntitheftSettings(
                    appSettingsEntity.antitheft.status,
                    appSettingsEntity.antitheft.visible,
                    appSettingsEntity.antitheft.lockOnSimChange,
                    appSettingsEntity.antitheft.wipeDeviceSimChange
                ),
                BackupSettings(
                    appSettingsEntity.backup.status,
                    appSettingsEntity.backup.visible
                ),
                appSettingsEntity.href
            )

        }
    }
}
