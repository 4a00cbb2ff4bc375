/*
 * Callback that setupVpnModule invokes once GPS reports as enabled.
 */
package com.cyderel.vpnmodule.vpn.vpn_view_model

abstract class VPNSetupListener {
    abstract fun setupDone()
}
