package com.cyderel.coredevelmodule

import android.app.Application
import com.cyderel.coredevelmodule.core.core_framework.coreModule
import com.cyderel.coredevelmodule.core.core_framework.networkModule
import com.cyderel.coredevelmodule.logmodule.log_framework.logModule
import com.google.firebase.FirebaseApp
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

open class CyderelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Firebase is set up before Koin starts, so it is ready before any module definition is
        // created.
        FirebaseApp.initializeApp(applicationContext)
        // Koin allows one global start per process; a second startKoin call throws.
        startKoin {
            // ERROR, not the default INFO: at INFO, Koin 2.1.6 times module loading through a
            // kotlin.time API that the current Kotlin stdlib no longer has, and startKoin throws.
            androidLogger(Level.ERROR)
            androidContext(this@CyderelApplication)
            modules(
                listOf(networkModule, logModule, coreModule)
            )
        }
    }
}
