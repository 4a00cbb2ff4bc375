/*
 * Firebase messaging service that gets a CoreRepository from Koin, resolved lazily through
 * inject() on first access.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource

import com.cyderel.coredevelmodule.core.core_data.CoreRepository
import com.google.firebase.messaging.FirebaseMessagingService
import org.koin.core.KoinComponent
import org.koin.core.inject

class CoreFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {

    private val repository: CoreRepository by inject()
}
