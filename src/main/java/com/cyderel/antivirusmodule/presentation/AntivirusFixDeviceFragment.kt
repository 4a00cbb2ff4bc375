/*
 * Shows the infected apps and infected files held by a view model shared with the host activity,
 * in two lists, and lets the user remove them. Each time either LiveData list changes, its
 * observer builds a new adapter over the new list. App rows start an uninstall through an
 * activity-result launcher, and the launcher's result is passed to deleteInfected. File rows and
 * the delete-all button call deleteInfected directly. The lists only show state that the view
 * model owns.
 */
package com.cyderel.antivirusmodule.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.cyderel.antivirusmodule.R
import com.cyderel.antivirusmodule.domain.InfectedItem
import com.cyderel.antivirusmodule.utils.UninstallAppContract
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.KoinComponent

class AntivirusFixDeviceFragment : Fragment(), KoinComponent {

    companion object

    private val viewModel by sharedViewModel<AntivirusActivityViewModel>()
    /**
     * The launcher is set up in a property initializer because a fragment has to register for
     * results before it is started. Whatever UninstallAppContract returns is passed straight to
     * deleteInfected.
     */
    private var deleteInfectedApp = registerForActivityResult(UninstallAppContract()) {viewModel.deleteInfected(it)}


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.antivirus_fix_device_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each time the list changes, the adapter is replaced rather than updated, so every row is
        // rebuilt from the new list.
        viewModel.infectedAppsList.observe(viewLifecycleOwner, { infectedList ->
            if (infectedList == null || infectedList.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.infectedAppsTitleRl).visibility =
                    View.GONE
            }
            requireView().findViewById<ListView>(R.id.infectedAppsListView).adapter =
                AntivirusFixDeviceAdapter(
                    deleteInfectedApp,
                    viewModel,
                    infectedList,
                    false
                )
        })
        viewModel.infectedFilesList.observe(viewLifecycleOwner, { infectedList ->
            if (infectedList == null || infectedList.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.infectedFilesTitleRl).visibility =
                    View.GONE
            }
            requireView().findViewById<ListView>(R.id.infectedFilesListView).adapter =
                AntivirusFixDeviceAdapter(
                    deleteInfectedApp,
                    viewModel,
                    infectedList,
                    true
                )
        })
        // Only the files list is deleted in bulk. Infected apps are removed one at a time through
        // the uninstall launcher.
        requireView().findViewById<Button>(R.id.deleteAllFilesButton).setOnClickListener {
            if (viewModel.infectedFilesList.value != null) {
                // This loops over the list value read when the button is clicked, and calls
                // deleteInfected once for each file.
                for (infectedFile in viewModel.infectedFilesList.value!!.iterator()) {
                    viewModel.deleteInfected(infectedFile)
                }
            }
        }
    }

    /**
     * One adapter class serves both lists. isFileList picks the row layout and how each row is
     * filled in, and it stays fixed for the adapter's lifetime.
     */
    class AntivirusFixDeviceAdapter(
        var deleteInfectedApp: ActivityResultLauncher<InfectedItem>,
        var viewModel: AntivirusActivityViewModel,
        var infectedList: List<InfectedItem>,
        var isFileList: Boolean
    ) : BaseAdapter() {

        override fun getCount(): Int {
            return infectedList.size
        }

        override fun getItem(position: Int): InfectedItem {
            return infectedList[position]
        }

        override fun getItemId(position: Int): Long {
            // Row ids are just positions, so they change whenever a new list replaces the old one.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            // A recycled view is reused as it is. Each ListView always gets adapters with the same
            // isFileList value, so a recycled view already has the matching layout.
            if (view == null) {
                if (isFileList) {
                    view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.antivirus_infected_file_layout, parent, false)
                } else {
                    view = LayoutInflater.from(parent?.context)
                        .inflate(R.layout.antivirus_infected_app_layout, parent, false)
                }
            }
            view = populateView(position, view!!, parent, isFileList)
            return view
        }

        private fun populateView(
            position: Int,
            view: View,
            parent: ViewGroup?,
            isFile: Boolean
        ): View {
            // For app items, filename is used as a package name, and for file items it is shown as
            // the file name.
            val infectedItem = infectedList[position]
            val context = parent?.context
            if (!isFile) {
                // getApplicationInfo throws when no package has that name. The catch below then
                // shows the raw filename instead of the label.
                try {
                    val appInfo =
                        context?.packageManager?.getApplicationInfo(infectedItem.filename, 0)
                    if (appInfo != null) {
                        view.findViewById<ImageView>(R.id.infectedItemAppIcon).setBackground(
                            context?.packageManager?.getApplicationIcon(appInfo)
                        )
                    }
                    // If appInfo is null, String.valueOf(null) gives the text "null", so a missing
                    // context shows the word null as the label.
                    view.findViewById<TextView>(R.id.installedAppName)
                        .setText(
                            java.lang.String.valueOf(
                                appInfo?.loadLabel(
                                    context!!.packageManager
                                )
                            )
                        )
                } catch (e: Exception) {
                    // The message is built but not used; fall back to showing the package name
                    "Exception caught :  ${e.localizedMessage} StackTrace : ${e.stackTrace}"
                    view.findViewById<TextView>(R.id.installedAppName)
                        .setText(infectedItem.filename)
                }

                // Tapping remove on an app row does not delete it at once. Removal only goes
                // through the uninstall launcher, whose result returns through the callback on the
                // launcher property.
                view.findViewById<ImageButton>(R.id.infectedItemRemoveBtn).setOnClickListener {
                    deleteInfectedApp.launch(infectedItem)
                }
                view.findViewById<TextView>(R.id.installedAppMalware)
                    .setText(infectedItem.malwareName)
                view.findViewById<TextView>(R.id.installedAppMalwareType)
                    .setText(infectedItem.malwareType)
            } else {
                view.findViewById<TextView>(R.id.infectedFileName)
                    .setText(infectedItem.filename)
                // File rows have no uninstall step, so tapping remove passes the item straight to
                // the view model.
                view.findViewById<ImageButton>(R.id.infectedItemRemoveBtn).setOnClickListener {
                    viewModel.deleteInfected(infectedItem)
                }

            }
            return view
        }

    }
}
