/*
 * Drives the infected-device screen: it inflates its layout, then binds views to the
 * activity-scoped view model. The threat count and the time-since-last-scan text follow that
 * model's LiveData, and the two buttons forward to scanning again or fixing. Observers use
 * viewLifecycleOwner, so they stop with the view and are attached again when the view is
 * recreated.
 */
package com.cyderel.antivirusmodule.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.cyderel.antivirusmodule.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AntivirusInfectedDeviceFragment : Fragment() {

    // Shared with the hosting activity
    private val viewModel: AntivirusActivityViewModel by sharedViewModel()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val avScanAgainBtn = view.findViewById<Button>(R.id.avScanAgainBtn)
        val numberOfThreatsTv = view.findViewById<TextView>(R.id.numberOfThreatsTv)
        val infectedDeviceFixBtn = view.findViewById<Button>(R.id.infectedDeviceFixBtn)
        val scanStatusCleanExtraTv = view.findViewById<TextView>(R.id.scanStatusCleanExtraTv)
        avScanAgainBtn.setOnClickListener {
            // Disabling first keeps repeated taps from starting extra scans; within this fragment
            // the button stays disabled until the view is inflated again.
            avScanAgainBtn.isEnabled = false
            viewModel.scanAllAppsAndFiles()
        }

        // Shows only the list size, so three entries display "3" and an empty list displays "0".
        viewModel.allInfectedList.observe(viewLifecycleOwner, Observer { allInfectedList ->
            numberOfThreatsTv.text = allInfectedList.size.toString()
        })

        infectedDeviceFixBtn.setOnClickListener {
            viewModel.fixNow()
        }

        viewModel.timeSinceLastScanMessage.observe(viewLifecycleOwner, Observer { message ->
            scanStatusCleanExtraTv.text = message
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.antivirus_infected_device_fragment,
            container,
            false
        )
    }
}
