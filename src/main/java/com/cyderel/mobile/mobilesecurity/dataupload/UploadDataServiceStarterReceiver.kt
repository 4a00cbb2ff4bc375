/*
 * Answers any broadcast it receives, without reading the received intent: it queues work on
 * UploadSchedulerService with an ActionRequest extra of 1, then updates that service's upload
 * notifier.
 */
package com.cyderel.mobile.mobilesecurity.dataupload

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UploadDataServiceStarterReceiver : BroadcastReceiver() {
	
	override fun onReceive(context: Context?, its: Intent?) {
		// start the upload scheduler service
		val intent = Intent(context, UploadSchedulerService::class.java)
		intent.putExtra("ActionRequest", 1)
		UploadSchedulerService.enqueueWork(context, intent)
		UploadSchedulerService.UpdateUploadNotifier(context)
	}
	
	companion object {
		const val TAG = "UploadDataServiceStarterReceiver"
	}
}
