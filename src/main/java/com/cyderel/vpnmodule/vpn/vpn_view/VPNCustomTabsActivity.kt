/*
 * Shows whether the device's current network is protected and offers a companion VPN app on the
 * same screen. onResume refreshes the network state through the view model and observes its
 * network list. Each emission reads lastNetwork, switches between the no-internet layout and the
 * main layout, then maps the protection level to the arguments of configureViews, which sets the
 * status texts, the VPN label and the advertisement block. The companion VPN counts as connected
 * only when its package is installed and hasSubscription is true, and both checks are re-run on
 * every render. onPause stops the change listening that onResume starts.
 */
package com.cyderel.vpnmodule.vpn.vpn_view

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cyderel.vpnmodule.R
import com.cyderel.vpnmodule.vpn.vpn_helpers.AnalyticsUtils
import com.cyderel.vpnmodule.vpn.vpn_helpers.GpsUtils
import com.cyderel.vpnmodule.vpn.vpn_model.NetworkEntity
import com.cyderel.vpnmodule.vpn.vpn_model.ProtectionLevel
import com.cyderel.vpnmodule.vpn.vpn_view_model.VPNLocationChangesListener
import com.cyderel.vpnmodule.vpn.vpn_view_model.VPNNetworksViewModel
import com.cyderel.vpnmodule.vpn.vpn_view_model.VPNSetupListener

class VPNCustomTabsActivity : AppCompatActivity() {

    /**
     * The Lazy is kept in its own field so the delegate below can use it. ViewModelProvider scopes
     * the instance to this activity, so it outlives configuration changes. It is first created on
     * access in onResume, after setContentView has run.
     */
    private val vpnNetworksViewModelLazy: Lazy<VPNNetworksViewModel> =
        lazy { ViewModelProvider(this).get(VPNNetworksViewModel::class.java) }

    private val vpnNetworksViewModel: VPNNetworksViewModel by vpnNetworksViewModelLazy

    /**
     * Every parameter except the two flags is a resource id. networkExtraInfoText is read only
     * when showExtraInfo is true, so the VPN-secured cases pass -1 and showExtraInfo false.
     */
    private fun configureViews(
        networkStatusText: Int,
        showExtraInfo: Boolean,
        networkExtraInfoText: Int,
        vpnConnectivityText: Int,
        vpnConnectivityTextColor: Int,
        vpnConnected: Boolean
    ) {
        // Network status
        findViewById<TextView>(R.id.networkStatus).text = getString(networkStatusText)
        // Only the unsecured Wi-Fi status string turns red; every other status string is drawn in
        // black.
        findViewById<TextView>(R.id.networkStatus).setTextColor(
            ContextCompat.getColor(
                this,
                when (networkStatusText) {
                    R.string.network_status_wifi_not_secured -> R.color.red_1
                    else -> R.color.black_1
                }
            )
        )

        // Extra network info
        if (showExtraInfo) {
            findViewById<TextView>(R.id.networkExtraInfo).text = getString(networkExtraInfoText)
            findViewById<TextView>(R.id.networkExtraInfo).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.networkExtraInfo).visibility = View.GONE
        }

        // VPN connectivity
        if (!isBgVpn() || (isBgVpn() && !vpnConnected)) {
            findViewById<TextView>(R.id.vpnConnectivityLabel).text =
                getString(vpnConnectivityText)
            findViewById<TextView>(R.id.vpnConnectivityLabel).setTextColor(
                ContextCompat.getColor(
                    this,
                    vpnConnectivityTextColor
                )
            )
            findViewById<TextView>(R.id.vpnConnectivityLabel).visibility = View.VISIBLE

            // A red dot marks the disconnected state and a green dot marks the connected state.
            if (!vpnConnected) {
                findViewById<TextView>(R.id.vpnConnectivityLabel).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.red_circle_black_border,
                    0,
                    0,
                    0
                )
            } else {
                findViewById<TextView>(R.id.vpnConnectivityLabel).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.green_circle_dark_border,
                    0,
                    0,
                    0
                )
            }
        } else {
            findViewById<TextView>(R.id.vpnConnectivityLabel).visibility = View.GONE
        }

        // Connected state of our own VPN
        findViewById<ConstraintLayout>(R.id.bgVpnConnectedContainer).visibility =
            if (isBgVpn() && vpnConnected) View.VISIBLE else View.GONE

        // VPN advertisements
        if (isBgVpn() && vpnConnected) {
            findViewById<ConstraintLayout>(R.id.bgVpnAdvertisementContainer).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.bgVpnAdvertisementContainer).visibility =
                View.VISIBLE

            // A subscriber sees the title for the installed app, and everyone else sees the
            // generic one.
            val titleId =
                if (VPNNetworksViewModel.hasSubscription())
                    R.string.use_installed_bg_vpn else R.string.use_bg_vpn

            val title = getString(titleId)
            val titleWithHighlightedBgVpn = SpannableString(title)

            val highlightedString = getString(R.string.cyderel_vpn)
            // The span covers the first occurrence of the cyderel_vpn string within the title.
            val startingIndex = title.indexOf(highlightedString)
            // The end index is exclusive. For example, with a title of "Use X now" and a highlight
            // string of "X", indexOf returns 4 and the span covers 4 to 5. Flags 0 gives the
            // default span behaviour.
            titleWithHighlightedBgVpn.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_1)),
                startingIndex,
                (startingIndex + highlightedString.length),
                0
            )

            findViewById<TextView>(R.id.vpnAdvertisementTitle).text = titleWithHighlightedBgVpn

            findViewById<Button>(R.id.bgVpnAdvertisementBtn).text =
                getString(
                    when {
                        // The label and the click listener use the same branches in the same
                        // order, and the first match wins. With no subscription, no VPN connected
                        // and the app not installed, the label is "try". If the app is installed,
                        // the label is "open" whatever the subscription. A subscriber without the
                        // app sees "download". The remaining case, with no subscription, the app
                        // not installed and some other VPN connected, falls to "learn more".
                        !VPNNetworksViewModel.hasSubscription() && !vpnConnected && !isBgVpnInstalled() -> R.string.try_our_vpn
                        isBgVpnInstalled() -> R.string.open_bg_vpn
                        VPNNetworksViewModel.hasSubscription() -> R.string.download_bg_vpn
                        else -> R.string.learn_more
                    }
                )

            // The listener is replaced on every configureViews call, and its conditions are
            // evaluated when the click happens, not when the label was set.
            findViewById<Button>(R.id.bgVpnAdvertisementBtn).setOnClickListener {
                when {
                    !VPNNetworksViewModel.hasSubscription() && !vpnConnected && !isBgVpnInstalled() -> {
                        tryBgVpn()
                    }
                    isBgVpnInstalled() -> {
                        openBgVPN()
                    }
                    VPNNetworksViewModel.hasSubscription() -> {
                        downloadBgVPN()
                    }
                    else -> {
                        openLandingPage()
                    }
                }
            }
        }

        // Open BG VPN Button
        findViewById<Button>(R.id.bgOpenVpnButton).setOnClickListener {
            openBgVPN()
        }
    }

    /**
     * Tries the store app's URI scheme first. If no activity handles it, startActivity throws and
     * the catch retries with the web address. The analytics event is logged only after one of the
     * two starts succeeds, because an exception from the fallback propagates past it.
     */
    private fun downloadBgVPN() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.cyderel.bullguardvpn&referrer=utm_source%3DMIS")
                )
            )
        } catch (e: Throwable) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.cyderel.bullguardvpn&referrer=utm_source%3DMIS")
                )
            )
        }

        AnalyticsUtils.logSelectContent(
            this,
            "download_cyderel_vpn",
            "download_cyderel_vpn",
            "vpn_button_pressed"
        )
    }

    /**
     * Keeps the entries whose stored level string equals WIFI_NOT_SECURED.toString(), then
     * distinct() drops repeats according to NetworkEntity's equals. For example, [A unsecured, B
     * secured, A unsecured] gives [A] when the two A entries are equal. Only the size is used, for
     * the vulnerable-network count.
     */
    private fun getUnsecuredNetworkList(allPastNetworks: List<NetworkEntity>): List<NetworkEntity> {
        val unsecuredNetworks = mutableListOf<NetworkEntity>()
        for (network in allPastNetworks) {
            if (network.protectionLevelString == ProtectionLevel.WIFI_NOT_SECURED.toString())
                unsecuredNetworks.add(network)
        }

        return unsecuredNetworks.distinct()
    }

    private fun isBgVpn(): Boolean =
        isBgVpnInstalled() && VPNNetworksViewModel.hasSubscription()

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * exception is the "absent" answer. Flag 0 asks for no extra package data.
     */
    private fun isBgVpnInstalled(): Boolean =
        try {
            packageManager.getPackageInfo(getString(R.string.bg_vpn_package_name), 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    private fun openBgVPN() {
        // getLaunchIntentForPackage returns null when the package has no launchable activity. In
        // that case nothing opens, but the analytics event is still logged.
        val intent = packageManager.getLaunchIntentForPackage(getString(R.string.bg_vpn_package_name))

        if (intent != null) {
            startActivity(intent)
        }

        AnalyticsUtils.logSelectContent(
            this,
            "open_cyderel_vpn",
            "open_cyderel_vpn",
            "vpn_button_pressed"
        )
    }

    /**
     * Opens the landing page in whatever app handles ACTION_VIEW for web addresses. No
     * ActivityNotFoundException is caught here.
     */
    private fun openLandingPage() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.vpn-vendor.example/landing-pages/product/mis-vpn.aspx?utm_source=try_cta&utm_medium=mobile_app&utm_campaign=mis_vpn")
            )
        )

        AnalyticsUtils.logSelectContent(
            this,
            "open_landing_page",
            "open_landing_page",
            "vpn_button_pressed"
        )
    }

    /**
     * Cancels this app's notification with id 191023. Cancelling an id that is not showing does
     * nothing, so this is harmless when no notification exists.
     */
    private fun removeNotSecuredNotification() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.cancel(191023)
    }

    /**
     * Passing true hides all network and VPN content, shows the no-internet group, and wires the
     * retry button to refreshNetworkState. Passing false makes everything visible, including views
     * that configureViews may hide again. That is why onResume calls this method before
     * configureViews.
     */
    private fun showNoInternetConnection(showNoInternet: Boolean) {
        if (showNoInternet) {
            findViewById<ProtectionMeterView>(R.id.protectionMeter).visibility = View.GONE

            findViewById<TextView>(R.id.networkName).visibility = View.GONE
            findViewById<TextView>(R.id.networkStatus).visibility = View.GONE
            findViewById<TextView>(R.id.networkExtraInfo).visibility = View.GONE

            findViewById<TextView>(R.id.vpnConnectivityLabel).visibility = View.GONE

            findViewById<ConstraintLayout>(R.id.bgVpnConnectedContainer).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.bgVpnAdvertisementContainer).visibility = View.GONE

            findViewById<ConstraintLayout>(R.id.historyContainer).visibility = View.GONE

            findViewById<Group>(R.id.noInternetConnectionGroup).visibility = View.VISIBLE

            findViewById<Button>(R.id.tryAgainNoInternetBtn).setOnClickListener {
                vpnNetworksViewModel.refreshNetworkState(applicationContext)
            }
        } else {
            findViewById<ProtectionMeterView>(R.id.protectionMeter).visibility = View.VISIBLE

            findViewById<TextView>(R.id.networkName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.networkStatus).visibility = View.VISIBLE
            findViewById<TextView>(R.id.networkExtraInfo).visibility = View.VISIBLE

            findViewById<TextView>(R.id.vpnConnectivityLabel).visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.bgVpnConnectedContainer).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.bgVpnAdvertisementContainer).visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.historyContainer).visibility = View.VISIBLE

            findViewById<Group>(R.id.noInternetConnectionGroup).visibility = View.GONE
        }
    }

    /**
     * Opens the same landing page as openLandingPage but logs a separate "try" analytics event.
     */
    private fun tryBgVpn() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse("https://www.vpn-vendor.example/landing-pages/product/mis-vpn.aspx?utm_source=try_cta&utm_medium=mobile_app&utm_campaign=mis_vpn ")
            )
        )

        AnalyticsUtils.logSelectContent(
            this,
            "try_cyderel_vpn",
            "try_cyderel_vpn",
            "vpn_button_pressed"
        )
    }

    /**
     * setContentView must run before any findViewById in this class. supportActionBar!! throws if
     * the theme provides no action bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vpn_activity)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.vpn)

        removeNotSecuredNotification()

        // The boolean extra tells whether the screen was opened from a notification. It defaults
        // to false, so any other launch is logged as a normal open.
        if (intent.getBooleanExtra("ANALYTICS_EXTRA_NOTIFICATION", false)) {
            AnalyticsUtils.logViewItem(
                this,
                "open_vpn_screen_from_notification",
                "open_vpn_screen_from_notification",
                "open_vpn_screen"
            )
        } else {
            AnalyticsUtils.logViewItem(
                this,
                "open_vpn_screen_normally",
                "open_vpn_screen_normally",
                "open_vpn_screen"
            )
        }

        // VPN module setup runs here only when location services are off, with a listener whose
        // completion callback is empty.
        if (!GpsUtils.isLocationEnabled(this)) {
            VPNNetworksViewModel.setupVpnModule(this, object: VPNSetupListener() {
                override fun setupDone() {
                    // do not do anything
                }
            }, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow enabled in onCreate arrives as android.R.id.home and behaves as back.
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item!!)
        }
    }

    /**
     * This mirrors listenForChanges in onResume, so change listening is active only while the
     * screen is in the foreground.
     */
    override fun onPause() {
        VPNNetworksViewModel.stopListeningForChanges()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume so that returning to the screen, for example after opening the
        // companion app, re-reads the network state.
        vpnNetworksViewModel.refreshNetworkState(applicationContext)

        // The observer is bound to this activity's lifecycle, so onChanged runs only while the
        // activity is at least started.
        vpnNetworksViewModel.allNetworks.observe(this, object : Observer<List<NetworkEntity>> {
            override fun onChanged(allPastNetworks: List<NetworkEntity>?) {
                // For a null or empty list, the count text keeps whatever it last showed.
                if (!allPastNetworks.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.vpnNumberOfUnsecuredNetworks).text =
                        getString(
                            R.string.vpn_number_of_vulnerable_networks,
                            getUnsecuredNetworkList(allPastNetworks).size
                        )
                }

                // The current network comes from the view model's lastNetwork, not from the
                // emitted list.
                val lastNetwork = vpnNetworksViewModel.lastNetwork

                findViewById<TextView>(R.id.networkName).text = lastNetwork.interfaceName
                // NOT_CONNECTED switches on the no-internet layout. For that level the when below
                // falls to else, so configureViews does not run and cannot re-show anything.
                showNoInternetConnection(ProtectionLevel.toProtectionLevel(lastNetwork.protectionLevelString) == ProtectionLevel.NOT_CONNECTED)

                when (ProtectionLevel.toProtectionLevel(lastNetwork.protectionLevelString)) {
                    ProtectionLevel.WIFI_NOT_SECURED -> {
                        // Both non-VPN Wi-Fi cases show the extra info text, a "not connected" VPN
                        // label in the platform's tab indicator colour, and the red dot.
                        configureViews(R.string.network_status_wifi_not_secured, true, R.string.network_extra_info_wifi_not_secured, R.string.vpn_not_connected, android.R.color.tab_indicator_text, false)
                    }
                    ProtectionLevel.WIFI_SECURED -> {
                        configureViews(R.string.network_status_wifi_secured, true, R.string.network_extra_info_wifi_secured, R.string.vpn_not_connected, android.R.color.tab_indicator_text, false)
                    }
                    ProtectionLevel.WIFI_VPN_SECURED -> {
                        // This inline condition is the same test as isBgVpn(). It picks the status
                        // text for the companion VPN or for another VPN.
                        configureViews(
                            if (isBgVpnInstalled() && VPNNetworksViewModel.hasSubscription())
                                R.string.network_status_wifi_bg_vpn_secured else R.string.network_status_wifi_other_vpn_secured,
                            false,
                            -1,
                            R.string.vpn_connected,
                            R.color.dark_sky_blue,
                            true
                        )
                    }
                    ProtectionLevel.MOBILE_DATA_SECURED -> {
                        configureViews(R.string.network_status_mobile_data_secured, true, R.string.network_extra_info_mobile_data_secured, R.string.vpn_not_connected, android.R.color.tab_indicator_text, false)
                    }
                    ProtectionLevel.MOBILE_DATA_VPN_SECURED -> {
                        configureViews(
                            if (isBgVpn()) R.string.network_status_mobile_data_bg_vpn_secured
                            else R.string.network_status_mobile_data_other_vpn_secured,
                            false,
                            -1,
                            R.string.vpn_connected,
                            R.color.dark_sky_blue,
                            true
                        )
                    }
                    else -> {
                        // do nothing
                    }
                }

                // The meter animation restarts on every emission, including the NOT_CONNECTED
                // case, where the meter itself is hidden.
                findViewById<ProtectionMeterView>(R.id.protectionMeter).startAnimation(lastNetwork)
            }
        })

        // The location-status callback ignores its arguments; the registration is paired with
        // stopListeningForChanges in onPause.
        VPNNetworksViewModel.listenForChanges(this, object : VPNLocationChangesListener() {
            override fun onLocationStatusChanged(string: String, showBubble: Boolean) {
                // do nothing
            }
        })
    }

    companion object
}
