/*
 * On each broadcast it runs the update check with false as the second argument, queues work on
 * UploadSchedulerService and registers the upload notifier, in that order.
 */
package com.cyderel.mobile.mobilesecurity.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cyderel.mobile.mobilesecurity.dataupload.UploadSchedulerService

class UpdateAlarm : BroadcastReceiver() {
    override fun onReceive(context: Context, paramIntent: Intent) {
        UpdateHelper.testIfNeedUpdate(context, false)
        UploadSchedulerService.enqueueWork(context, Intent(context, UploadSchedulerService::class.java))
        UploadSchedulerService.RegisterUploadNotifier(context)
    }

    companion object {
        const val TAG: String = " UpdateAlarm : "
    }
}
