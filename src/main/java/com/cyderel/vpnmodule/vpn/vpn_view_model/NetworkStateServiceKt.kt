/*
 * Schedules one NetworkStateService run through JobScheduler, requiring any network and with a
 * zero override deadline so it runs as soon as possible; reusing NETWORK_STATE_JOB_ID replaces a
 * pending job.
 */
@file:JvmName("NetworkStateServiceKt")

package com.cyderel.vpnmodule.vpn.vpn_view_model

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

fun startDetailedNetworkStateService(context: Context) {
    val componentName =
        ComponentName(context, NetworkStateService::class.java)

    val jobInfo = JobInfo.Builder(NetworkStateService.NETWORK_STATE_JOB_ID, componentName)
        .setOverrideDeadline(0)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        .build()

    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    jobScheduler.schedule(jobInfo)
}
