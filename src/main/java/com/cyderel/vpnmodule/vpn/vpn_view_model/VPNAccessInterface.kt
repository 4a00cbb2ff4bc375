/*
 * Declares what a host calls: module setup with a listener and a subscription flag, opening the
 * VPN screen, and starting or stopping change listening.
 */
package com.cyderel.vpnmodule.vpn.vpn_view_model

import android.app.Activity

interface VPNAccessInterface {
    fun setupVpnModule(activity: Activity, listener: VPNSetupListener, hasSubscription: Boolean)
    fun openVpnActivity(activity: Activity)
    fun listenForChanges(
        activity: Activity,
        vpnLocationChangesListener: VPNLocationChangesListener
    )
    fun stopListeningForChanges()
}
