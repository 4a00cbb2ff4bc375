/*
 * Turns the repository's LiveData streams into screen state. listenForViewStateChange subscribes
 * forever to the repository streams and copies each update into this view model's own
 * MutableLiveData fields, mapping scan status to an AntivirusViewState. Every subscription is
 * recorded so that a repeated call, or clearing the view model, removes the old observers first.
 * Deletion runs on the IO dispatcher and reports failure with a toast on the main thread, and a
 * full scan is started together with a foreground service.
 */
package com.cyderel.antivirusmodule.presentation

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.data.AntivirusRepository
import com.cyderel.antivirusmodule.domain.AntivirusStatus
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.antivirusmodule.framework.AntivirusForegroundService
import com.cyderel.antivirusmodule.utils.AntivirusPresentationUtils
import com.cyderel.antivirusmodule.utils.ScanManager
import com.cyderel.antivirusmodule.utils.scanner.AntivirusStateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent

class AntivirusActivityViewModel(
    private val repository: AntivirusRepository,
    private val context: Context
) : ViewModel(), KoinComponent {

    val viewState = MutableLiveData<AntivirusViewState>()
    val percentage = MutableLiveData<Int>()
    val message = MutableLiveData<String>()
    val timeSinceLastScanMessage = MutableLiveData<Spannable>()

    val infectedAppsList = MutableLiveData<List<InfectedItem>>()
    val infectedFilesList = MutableLiveData<List<InfectedItem>>()
    val allInfectedList = MutableLiveData<List<InfectedItem>>()

    // The repository's observers, removed when the view model is cleared or listens again after
    // its activity is recreated.
    private val observers = ArrayList<Pair<LiveData<*>, Observer<*>>>()

    /**
     * observeForever has no lifecycle owner, so the pair is recorded here; without that record
     * removeObservers could not detach it and the observer would outlive the view model.
     */
    private fun <T> LiveData<T>.observeKept(observer: Observer<T>) {
        observeForever(observer)
        observers.add(this to observer)
    }

    @Suppress("UNCHECKED_CAST")
    private fun removeObservers() {
        // The list holds star-projected types, so each observer is cast back before removeObserver
        // will accept it.
        observers.forEach { (data, observer) -> data.removeObserver(observer as Observer<Any?>) }
        observers.clear()
    }

    override fun onCleared() = removeObservers()

    fun deleteInfected(infectedItem: InfectedItem) {
        // GlobalScope is not tied to this view model, so a deletion keeps running even after
        // onCleared.
        GlobalScope.launch(Dispatchers.IO) {
            val result = repository.deleteInfected(infectedItem)

            if (!result) {
                // Toasts must be shown from the main thread
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, R.string.malware_delete_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun fixNow() {
        viewState.value = AntivirusViewState.FixDevice
    }

    fun listenForViewStateChange() {
        // Removing first keeps repeated calls, such as after the activity is recreated, from
        // stacking duplicate observers on the same streams.
        removeObservers()
        repository.getAntivirusStateLiveData().observeKept {
            when (it?.status) {
                AntivirusStatus.INFECTED -> {
                    // FixDevice is kept, so a later INFECTED update does not pull the screen out
                    // of the fix flow.
                    if (viewState.value != AntivirusViewState.FixDevice) viewState.value =
                        AntivirusViewState.DeviceIsInfected
                }
                AntivirusStatus.SCANNING -> {
                    // The scan remembers where it started. From DeviceIsInfected, the first
                    // SCANNING update gives DeviceIsScanningFromInfected and later progress
                    // updates keep it. From any other state, including FixDevice, it gives
                    // DeviceIsScanningFromClean.
                    viewState.value = when {
                        viewState.value == AntivirusViewState.DeviceIsInfected -> {
                            AntivirusViewState.DeviceIsScanningFromInfected
                        }
                        viewState.value == AntivirusViewState.DeviceIsScanningFromInfected -> {
                            AntivirusViewState.DeviceIsScanningFromInfected
                        }
                        else -> AntivirusViewState.DeviceIsScanningFromClean
                    }
                }
                else -> viewState.value = AntivirusViewState.DeviceIsClean
            }

            // A null state sets both the percentage and the message to null.
            percentage.value = it?.percentage
            message.value = it?.message
        }

        repository.getAntivirusHeuristicLiveData().observeKept {
            timeSinceLastScanMessage.value =
                AntivirusPresentationUtils.getTimeSinceDateMessage(
                    context,
                    it.timeSinceLastScan
                )
        }

        repository.getInfectedFilesLiveData().observeKept {
            infectedFilesList.value = it
        }

        repository.getInfectedAppsLiveData().observeKept {
            infectedAppsList.value = it
        }

        repository.getAllInfectedItemsLiveData().observeKept {
            //auto-refresh INFECTED state after deleting - no more infected items
            if (it.isNullOrEmpty() && (viewState.value == AntivirusViewState.DeviceIsInfected || viewState.value == AntivirusViewState.FixDevice)) {
                // This fires only from DeviceIsInfected or FixDevice, so an empty list seen while
                // scanning or already clean does not reset the state.
                AntivirusStateUtils.setCleanState(context, repository, null)
            }

            allInfectedList.value = it
        }
    }

    fun refreshInfectedList() {
        repository.refreshInfectedList()
    }

    fun scanAllAppsAndFiles() {
        ScanManager.scanAllAppsAndFiles(context)
        ContextCompat.startForegroundService(
            context,
            Intent(context, AntivirusForegroundService::class.java)
        )
    }

    /**
     * result.first selects the outcome: -1 retries through the IO deletion above, 0 means the item
     * was deleted, and any other value shows the failure toast on the calling thread.
     */
    fun deleteInfected(result: Pair<Int, InfectedItem>) {
        when (result.first) {
            -1 -> {
                deleteInfected(result.second)
            }
            0 -> {
                //ok, item deleted
            }
            else -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.malware_delete_failed),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
