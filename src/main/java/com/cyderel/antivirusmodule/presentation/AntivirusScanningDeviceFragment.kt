/*
 * Drives the scanning screen while a scan runs. Once the view exists, its background image starts
 * a looping rotation. LiveData from the shared view model then feeds the percentage text and the
 * status message. The view state picks the background drawable. All observers are tied to
 * viewLifecycleOwner, so updates stop when the view is destroyed.
 */
package com.cyderel.antivirusmodule.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.cyderel.antivirusmodule.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AntivirusScanningDeviceFragment : Fragment() {

    // Shared with the hosting activity
    private val viewModel: AntivirusActivityViewModel by sharedViewModel()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val scanningPercentageTv = view.findViewById<TextView>(R.id.scanningPercentageTv)
        val scanningPercentageMessageTv = view.findViewById<TextView>(R.id.scanningPercentageMessageTv)
        val percentageBackground = view.findViewById<ImageView>(R.id.percentageBackground)
        // Must run after onCreateView has returned the view, because the helper uses requireView,
        // which throws IllegalStateException before that point.
        rotatePercentageBackground()

        // The value fills the placeholder of the av_scanning_percentage string resource rather
        // than being shown raw.
        viewModel.percentage.observe(viewLifecycleOwner, Observer { percentage ->
            scanningPercentageTv.text = getString(
                R.string.av_scanning_percentage,
                percentage
            )
        })

        viewModel.message.observe(viewLifecycleOwner, Observer { message ->
            scanningPercentageMessageTv.text = message
        })

        viewModel.viewState.observe(viewLifecycleOwner, Observer { viewState ->
            percentageBackground.setImageResource(
                when (viewState) {
                    // Only DeviceIsScanningFromClean gets av_module_progress_bar_new.
                    // DeviceIsScanningFromInfected and every other state fall through to the else
                    // branch.
                    AntivirusViewState.DeviceIsScanningFromClean -> {
                        R.drawable.av_module_progress_bar_new
                    }
                    else -> {
                        R.drawable.av_module_progress_bar_red
                    }
                }
            )
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.antivirus_scanning_device_fragment,
        container,
        false
    )

    /**
     * Loads the animation resource anew on each call. It looks the image up again through the
     * fragment's view because the locals of onViewCreated are not visible here.
     */
    private fun rotatePercentageBackground() {
        val rotateAnimation: Animation =
            AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely)

        requireView().findViewById<ImageView>(R.id.percentageBackground).startAnimation(rotateAnimation)
    }
}
