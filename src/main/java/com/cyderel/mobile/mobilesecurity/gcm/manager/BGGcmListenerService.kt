package com.cyderel.mobile.mobilesecurity.gcm.manager

import android.os.Bundle
import android.util.Log
import com.google.android.gms.gcm.GcmListenerService

class BGGcmListenerService : GcmListenerService() {

    private val logTag:String = "MyGcmListenerService"

    override fun onMessageReceived(from:String?, data:Bundle?) {
        var message:String? = data?.getString("message")
        Log.d(logTag, "From: $from")
        // Logs null if data is null or holds no "message" string.
        Log.d(logTag, "Message: " + message)
    }
}
