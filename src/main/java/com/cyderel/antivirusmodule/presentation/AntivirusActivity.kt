/*
 * Hosts the antivirus screens, swapping four fragments in one container according to the view
 * state that the view model publishes. onCreate checks storage permission, loads the Koin modules
 * and starts the view model listening. onResume checks permission again, subscribes to the state
 * and refreshes the infected list, and onDestroy unloads the modules. Each state maps to a
 * set-fragment method that skips its transaction when that fragment is already present.
 */
package com.cyderel.antivirusmodule.presentation

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.utils.AntivirusUtils
import com.cyderel.antivirusmodule.utils.scanner.AntivirusKoinModuleManager
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinComponent

class AntivirusActivity : AppCompatActivity(), KoinComponent {

    private val viewModel: AntivirusActivityViewModel by lazy {
        getViewModel<AntivirusActivityViewModel>()
    }

    /**
     * Each fragment is created once per activity instance and then reused, so the isAdded and
     * isVisible checks below test the same object that an earlier transaction committed.
     */
    val cleanDeviceFragment = AntivirusCleanDeviceFragment()
    val infectedDeviceFragment = AntivirusInfectedDeviceFragment()
    val scanningDeviceFragment = AntivirusScanningDeviceFragment()
    val fixDeviceFragment = AntivirusFixDeviceFragment()

    private fun setCleanDeviceFragment() {
        if (cleanDeviceFragment.isAdded) return

        val fragmentManager = supportFragmentManager
        // Popping everything inclusively removes a fix fragment that was added with a back-stack
        // entry, leaving the clean screen alone in the container.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val fragmentTran = fragmentManager.beginTransaction()
        fragmentTran.replace(R.id.antivirusFragmentContainer, cleanDeviceFragment)
        fragmentTran.commit()
    }

    private fun setFixDeviceFragment() {
        if (fixDeviceFragment.isAdded) return

        val fragmentManager = supportFragmentManager
        val fragmentTran = fragmentManager.beginTransaction()
        // add is used here, not replace, along with a back-stack entry, so the fix screen sits on
        // top of the current one and Back pops it off.
        fragmentTran.add(R.id.antivirusFragmentContainer, fixDeviceFragment)
        fragmentTran.addToBackStack(null)
        fragmentTran.commit()
    }

    private fun setInfectedDeviceFragment() {
        if (infectedDeviceFragment.isAdded) return

        val fragmentManager = supportFragmentManager
        val fragmentTran = fragmentManager.beginTransaction()
        fragmentTran.replace(R.id.antivirusFragmentContainer, infectedDeviceFragment)
        fragmentTran.commit()
    }

    private fun setScanningDeviceFragment() {
        // This checks isVisible, not isAdded, so the transaction is skipped only while the
        // scanning fragment is already on screen.
        if (scanningDeviceFragment.isVisible) return

        val fragmentManager = supportFragmentManager
        val fragmentTran = fragmentManager.beginTransaction()
        fragmentTran.replace(R.id.antivirusFragmentContainer, scanningDeviceFragment)
        fragmentTran.commit()
    }

    private fun subscribeForViewStateChange() {
        viewModel.viewState.observe(this,
            Observer {
                updateViewState(it)
            })

    }

    private fun updateViewState(viewState: AntivirusViewState) {
        // Runs queued commits first so that the isAdded checks see fragments committed for earlier
        // states. commit is asynchronous, so without this the same fragment could be added twice.
        supportFragmentManager.executePendingTransactions()

        if (viewState is AntivirusViewState.DeviceIsClean) {
            setCleanDeviceFragment()
        } else if (viewState is AntivirusViewState.DeviceIsInfected) {
            setInfectedDeviceFragment()
        } else if (viewState is AntivirusViewState.DeviceIsScanningFromClean) {
            setScanningDeviceFragment()
        } else if (viewState is AntivirusViewState.DeviceIsScanningFromInfected) {
            setScanningDeviceFragment()
        } else if (viewState is AntivirusViewState.FixDevice) {
            setFixDeviceFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AntivirusUtils.hasStoragePermissions(this)) {
            onBackPressed()
            finish()
            return
        }

        // The modules must be loaded before viewModel is first read, because its lazy initializer
        // resolves it through Koin.
        AntivirusKoinModuleManager.loadKoinAntivirusModules()
        viewModel.listenForViewStateChange()

        // This layout provides antivirusFragmentContainer. State updates arrive only after
        // onResume subscribes, and by then the container exists.
        setContentView(R.layout.antivirus_activity_layout)

        // The !! throws if the activity's theme has no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        AntivirusKoinModuleManager.unloadKoinAntivirusModules()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow behaves the same as Back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (!AntivirusUtils.hasStoragePermissions(this)) {
            onBackPressed()
            finish()
            return
        }
        subscribeForViewStateChange()
        viewModel.refreshInfectedList()
    }

    companion object
}
