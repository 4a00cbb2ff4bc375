/*
 * Declares the Koin dependency graph for the settings layer. Two named SharedPreferences
 * singletons feed the user and device local data sources. The device preferences are shared by
 * DeviceSettingsLiveData and the device local data source. CoreRepository is built from the four
 * data sources plus a ResponseHandler. Each single is created on first request and then reused.
 */
package com.cyderel.coredevelmodule.core.core_framework

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.cyderel.coredevelmodule.core.core_data.CoreRepository
import com.cyderel.coredevelmodule.core.core_data.DeviceSettingsLocalDataSource
import com.cyderel.coredevelmodule.core.core_data.DeviceSettingsRemoteDataSource
import com.cyderel.coredevelmodule.core.core_data.UserSettingsLocalDataSource
import com.cyderel.coredevelmodule.core.core_data.UserSettingsRemoteDataSource
import com.cyderel.coredevelmodule.core.core_framework.core_local_datasource.DeviceSettingsLiveData
import com.cyderel.coredevelmodule.core.core_framework.core_local_datasource.DeviceSettingsLocalDataSourceImpl
import com.cyderel.coredevelmodule.core.core_framework.core_local_datasource.UserSettingsLocalDataSourceImpl
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.DeviceSettingsRemoteDataSourceImpl
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.ResponseHandler
import com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.UserSettingsRemoteDataSourceImpl
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module

@JvmField
val coreModule = module {
    // The qualifier string is also the preferences file name, so the two must stay identical for
    // the get(named(...)) lookups below to resolve the right file.
    single<SharedPreferences>(named("USER_SETTINGS_SHARED_PREF")) {
        provideSharedPreferences(
            androidApplication(),
            "USER_SETTINGS_SHARED_PREF"
        )
    }
    single<SharedPreferences>(named("DEVICE_SETTINGS_SHARED_PREF")) {
        provideSharedPreferences(androidApplication(), "DEVICE_SETTINGS_SHARED_PREF")
    }
    single<UserSettingsLocalDataSource> {
        UserSettingsLocalDataSourceImpl(
            get<Context>(),
            get(named("USER_SETTINGS_SHARED_PREF")),
            provideJsonParser()
        )
    }

    single<UserSettingsRemoteDataSource> {
        UserSettingsRemoteDataSourceImpl()
    }
    // Built on the same device preferences singleton that DeviceSettingsLocalDataSourceImpl
    // receives, so both work against one file.
    single {
        DeviceSettingsLiveData(get(named("DEVICE_SETTINGS_SHARED_PREF")), provideJsonParser())
    }
    single<DeviceSettingsLocalDataSource> {
        DeviceSettingsLocalDataSourceImpl(
            get(named("DEVICE_SETTINGS_SHARED_PREF")),
            get<DeviceSettingsLiveData>(),
            provideJsonParser()
        )
    }
    single<DeviceSettingsRemoteDataSource> {
        DeviceSettingsRemoteDataSourceImpl()
    }

    single<CoreRepository> {
        CoreRepository(
            get<UserSettingsLocalDataSource>(),
            get<DeviceSettingsLocalDataSource>(),
            get<UserSettingsRemoteDataSource>(),
            get<DeviceSettingsRemoteDataSource>(),
            get<ResponseHandler>()
        )
    }
}

/**
 * MODE_PRIVATE keeps the file private to this app, and calls with the same key open the same
 * preferences file.
 */
fun provideSharedPreferences(app: Application, key: String): SharedPreferences {
    return app.getSharedPreferences(key, Context.MODE_PRIVATE)
}

/**
 * Returns a new Json with default settings on every call, so each consumer holds its own parser
 * instance.
 */
fun provideJsonParser(): Json {
    return Json { }
}
