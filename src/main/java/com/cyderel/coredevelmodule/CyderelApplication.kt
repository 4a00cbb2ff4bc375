package com.cyderel.coredevelmodule

import android.app.Application
import com.cyderel.coredevelmodule.core.core_framework.coreModule
import com.cyderel.coredevelmodule.core.core_framework.networkModule
import com.cyderel.coredevelmodule.logmodule.log_framework.logModule
import com.google.firebase.FirebaseApp
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class CyderelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Firebase is set up before Koin starts, so it is ready before any module definition is
        // created.
        FirebaseApp.initializeApp(applicationContext)
        // Koin allows one global start per process; a second startKoin call throws.
        startKoin {
            androidLogger()
            androidContext(this@CyderelApplication)
            modules(
                listOf(networkModule, logModule, coreModule)
            )
        }
    }
}
