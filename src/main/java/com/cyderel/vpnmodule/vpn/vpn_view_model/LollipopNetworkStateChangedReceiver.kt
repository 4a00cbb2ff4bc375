/*
 * Reacts to any broadcast it receives by calling startDetailedNetworkStateService with the
 * context, ignoring the intent's contents.
 */
package com.cyderel.vpnmodule.vpn.vpn_view_model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LollipopNetworkStateChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        startDetailedNetworkStateService(context)
    }
}
