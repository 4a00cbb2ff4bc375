/*
 * Shows the clean-device screen using the view model shared with its activity. The scan button
 * disables itself and asks the view model to start a full scan. The "time since last scan" text
 * follows the view model's LiveData only while this fragment's view exists.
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
import org.koin.core.KoinComponent

class AntivirusCleanDeviceFragment : Fragment(), KoinComponent {

    private val viewModel: AntivirusActivityViewModel by sharedViewModel()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.antivirus_clean_device_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.cleanDeviceScanBtn).setOnClickListener {
            // Disabling the button keeps a second tap from starting another scan. Nothing here
            // enables it again, so only a newly created view brings it back.
            it.isEnabled = false
            viewModel.scanAllAppsAndFiles()
        }

        viewModel.timeSinceLastScanMessage.observe(viewLifecycleOwner, Observer { message ->
            requireView().findViewById<TextView>(R.id.scanStatusCleanExtraTv)!!.text = message
        })
    }

}
