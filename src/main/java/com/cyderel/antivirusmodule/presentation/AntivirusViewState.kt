/*
 * A closed set of states for the antivirus screens; each is a singleton object, so a when can
 * match them exhaustively.
 */
package com.cyderel.antivirusmodule.presentation

sealed class AntivirusViewState {
    object DeviceIsClean : AntivirusViewState()
    object DeviceIsScanningFromClean : AntivirusViewState()
    object DeviceIsInfected : AntivirusViewState()
    object DeviceIsScanningFromInfected : AntivirusViewState()
    object FixDevice : AntivirusViewState()
}
