/*
 * Record of one network change: an interface name, connect and disconnect times, and a protection
 * level.
 */
package com.cyderel.vpnmodule.vpn.vpn_view_model

import com.cyderel.vpnmodule.vpn.vpn_model.ProtectionLevel

/**
 * Only the name is fixed; the other fields change after creation, and zero times mean not yet
 * recorded.
 */
data class NetworkChangeInfo(
    val networkName: String = "NO_INTERFACE_NAME",
    var connectTime: Long = 0,
    var disconnectTime: Long = 0,
    var connectionType: ProtectionLevel = ProtectionLevel.NOT_CONNECTED
)
