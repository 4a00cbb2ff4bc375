/*
 * Registers and removes the antivirus and antivirus presentation Koin modules as a pair, through
 * companion functions that need no instance.
 */
package com.cyderel.antivirusmodule.utils.scanner

import com.cyderel.antivirusmodule.framework.antivirusModule
import com.cyderel.antivirusmodule.framework.antivirusPresentationModule
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules

class AntivirusKoinModuleManager {
    companion object {
        fun loadKoinAntivirusModules() {
            try {
                // Any exception thrown while loading is caught and dropped, so callers get no
                // signal of failure.
                loadKoinModules(
                    listOf(
                        antivirusPresentationModule,
                        antivirusModule
                    )
                )
            }catch (e:Exception){

            }
        }

        fun unloadKoinAntivirusModules() {
            try {
                // Unloads the same two modules that loading registers.
                unloadKoinModules(
                    listOf(
                        antivirusPresentationModule,
                        antivirusModule
                    )
                )
            }catch (e:Exception){

            }
        }
    }
}
