/*
 * Callback base that receives a status string and whether a bubble should show.
 */
package com.cyderel.vpnmodule.vpn.vpn_view_model

abstract class VPNLocationChangesListener {
    abstract fun onLocationStatusChanged(string: String, showBubble: Boolean)
}
