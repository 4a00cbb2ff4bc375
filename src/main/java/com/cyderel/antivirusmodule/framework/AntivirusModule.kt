/*
 * Wires the antivirus feature into Koin. The presentation module supplies the activity view model,
 * and the other module builds the Room database, a named preferences store, the Retrofit API
 * service, both data sources, the repository and the scanner. Koin resolves each get() by type, so
 * these singletons feed the data sources, the repository and the view model that receives it.
 */
package com.cyderel.antivirusmodule.framework

import com.cyderel.antivirusmodule.data.AntivirusLocalDataSource
import com.cyderel.antivirusmodule.data.AntivirusRemoteDataSource
import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.framework.local_datasource.AntivirusStateLiveData
import com.cyderel.antivirusmodule.framework.local_datasource.db.AntivirusRoomDataBase
import com.cyderel.antivirusmodule.presentation.AntivirusActivityViewModel
import com.cyderel.antivirusmodule.utils.scanner.AntivirusScanner
import com.cyderel.antivirusmodule.utils.scanner.MavapiAntivirusScanner
import com.cyderel.coredevelmodule.core.core_framework.provideSharedPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

@JvmField
val antivirusPresentationModule = module {
    viewModel { AntivirusActivityViewModel(get(), androidApplication()) }
}

@JvmField
val antivirusModule = module {

    // db
    single { AntivirusRoomDataBase.buildDatabase(get()) }
    // Each DAO singleton comes from the single database instance, so all DAOs share one Room
    // connection.
    single { get<AntivirusRoomDataBase>().infectedFilesDao() }
    single { get<AntivirusRoomDataBase>().antivirusStatisticsDao() }
    single { get<AntivirusRoomDataBase>().antivirusLogsDao() }
    single { get<AntivirusRoomDataBase>().antivirusStateDao() }

    // shared preferences
    single(named("ANTIVIRUS_SHARED_PREF")) {
        provideSharedPreferences(
            androidApplication(),
            "ANTIVIRUS_SHARED_PREF"
        )
    }

    //api
    single { provideAntivirusApiService(get(named("API_RETROFIT"))) }

    // data sources & live data
    single { AntivirusStateLiveData(get(named("ANTIVIRUS_SHARED_PREF"))) }
    // The positional get() calls resolve by parameter type; preferences need the qualifier because
    // they are registered only under a name.
    single<AntivirusLocalDataSource> {
        AntivirusLocalDataSourceImpl(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(named("ANTIVIRUS_SHARED_PREF")),
            get()
        )
    }

    single<AntivirusRemoteDataSource> { AntivirusRemoteDataSourceImpl(get()) }
    single { AntivirusRepository(get(), get(), get(), get(), get()) }
    // A factory, so every injection gets a new scanner.
    factory<AntivirusScanner> { MavapiAntivirusScanner(get(), androidApplication()) }

}

fun provideAntivirusApiService(retrofit: Retrofit): AntivirusApiService =
    retrofit.create(AntivirusApiService::class.java)
