/*
 * Keeps the main-screen antivirus tile and status widget in step with the antivirus repository's
 * LiveData. updateMainScreenTile attaches two forever-observers: heuristic updates set the tile
 * subtitle to the time since the last scan, and state updates toggle the progress bar and
 * attention icons, set the tile's icon and title, colour the widget and then re-init it. A static
 * cleanup lambda, shared by all instances, detaches the previous call's observers before new ones
 * are attached. A CLEAN result counts as green only while the app's device admin receiver is
 * active.
 */
package com.cyderel.mobile.mobilesecurity.tiles

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.lifecycle.Observer

import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.domain.AntivirusHeuristic
import com.cyderel.antivirusmodule.domain.AntivirusState
import com.cyderel.antivirusmodule.domain.AntivirusStatus
import com.cyderel.antivirusmodule.utils.AntivirusPresentationUtils
import com.cyderel.mobile.mobilesecurity.R
import com.cyderel.mobile.mobilesecurity.deviceadmin.CydeRelDeviceAdminReceiver

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Repository and context come from Koin, so instances are built with no arguments.
 */
class AntivirusModuleAccess : KoinComponent {

    private val repository: AntivirusRepository by inject()
    private val context: Context by inject()

    companion object {
        /**
         * Static because the tiles controller makes a new instance on every bind, and each
         * repository call returns a new LiveData, so the previous call's LiveData are kept here.
         */
        private var removePreviousObservers: (() -> Unit)? = null
    }

    /**
     * Each call replaces the two observers of the previous call. observeForever keeps them active whatever the lifecycle,
     * so updates continue until they are removed.
     */
    fun updateMainScreenTile(antivirusTile: BGMainAntivirusTile, mainScreenStatusWidget: BGMainScreenStatusWidget) {

        // Views are looked up on each call and captured by the observers below, which keep writing
        // to them until the observers are removed.
        val attentionIcon = antivirusTile.antivirusTileView.findViewById<ImageView>(R.id.antivirus_attention_im)
        val attentionSeparatorIcon = antivirusTile.antivirusTileView.findViewById<ImageView>(R.id.antivirus_attention_im_separator)
        val progressBar = antivirusTile.antivirusTileView.findViewById<ProgressBar>(R.id.avScanningProgressBar)

        // The heuristic value is asserted non-null, so a null emission throws instead of being
        // skipped.
        val observer2 = Observer<AntivirusHeuristic> {
            antivirusTile.SetStatusSubtitle(AntivirusPresentationUtils.getTimeSinceDateMessage(context, it!!.timeSinceLastScan))
        }
        // Runs before the new observers are attached, so only the previous call's pair is removed;
        // on the first call the lambda is null and nothing happens.
        removePreviousObservers?.invoke()
        val heuristicLiveData = repository.getAntivirusHeuristicLiveData()
        // If the LiveData already holds a value, observeForever delivers it at once, so the
        // subtitle fills without waiting for a change.
        heuristicLiveData.observeForever(observer2)

        // Null states are ignored and leave the tile and widget as they were.
        val observer = Observer<AntivirusState> {
            if(it!=null){
                when (it.status) {
                    // While scanning, the widget is orange and the tile shows the scan percentage
                    // in place of the attention icons.
                    AntivirusStatus.SCANNING -> {
                        progressBar.visibility = View.VISIBLE
                        attentionIcon.visibility = View.GONE
                        attentionSeparatorIcon.visibility = View.GONE
                        antivirusTile.SetProgress(it.percentage)
                        mainScreenStatusWidget.SetState(BGMainScreenStatusWidget.STATE_ORANGE)
                    }
                    AntivirusStatus.CLEAN -> {
                        progressBar.visibility = View.GONE
                        attentionIcon.visibility = View.GONE
                        attentionSeparatorIcon.visibility = View.GONE
                        // A clean scan without an active device admin still counts as a risk:
                        // orange widget and risk title, and the status icon is not changed in that
                        // branch.
                        if(isDeviceAdmin()){
                            antivirusTile.setStatusIcon(R.drawable.item_status_ok)
                            antivirusTile.SetStatusTitle(R.string.main_av_last_scan_status_clean)
                            mainScreenStatusWidget.SetState(BGMainScreenStatusWidget.STATE_GREEN)
                        }else{
                            antivirusTile.SetStatusTitle(R.string.main_statusbar_statRISK_big)
                            mainScreenStatusWidget.SetState(BGMainScreenStatusWidget.STATE_ORANGE)
                        }

                    }
                    AntivirusStatus.INFECTED -> {
                        progressBar.visibility = View.GONE
                        attentionIcon.visibility = View.VISIBLE
                        attentionSeparatorIcon.visibility = View.VISIBLE
                        antivirusTile.setStatusIcon(R.drawable.item_status_issues)
                        antivirusTile.SetStatusTitle(R.string.main_av_last_scan_status_malware_found)
                        mainScreenStatusWidget.SetState(BGMainScreenStatusWidget.STATE_RED)
                    }
                    else -> {}
                }
                // Called after SetState for every non-null state.
                mainScreenStatusWidget.init()
            }
        }

        val stateLiveData = repository.getAntivirusStateLiveData()
        stateLiveData.observeForever(observer)
        // Captures this call's LiveData and observers so the next call, from any instance, can
        // detach exactly these.
        removePreviousObservers = {
            heuristicLiveData.removeObserver(observer2)
            stateLiveData.removeObserver(observer)
        }
    }

    /**
     * Queried afresh on every CLEAN update, not cached; true only when the DevicePolicyManager
     * reports CydeRelDeviceAdminReceiver as an active admin.
     */
    private fun isDeviceAdmin(): Boolean {
        val mDPM: DevicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val name = ComponentName(context, CydeRelDeviceAdminReceiver::class.java)
        val admin = mDPM.isAdminActive(name)
        return admin
    }
}
