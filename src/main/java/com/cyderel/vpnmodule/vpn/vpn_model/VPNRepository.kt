/*
 * Turns NetworkStateService change events into stored history and exposes that history as
 * LiveData. Constructing it registers observers that are never removed. Each event becomes a
 * NetworkEntity written through insertIfDifferent, so an event matching the latest row's name and
 * level is dropped.
 */
package com.cyderel.vpnmodule.vpn.vpn_model

import android.app.Application

import com.cyderel.vpnmodule.vpn.vpn_view_model.NetworkStateService

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VPNRepository(application: Application) {

    var vpnDataBase: VPNDataBase = VPNDataBase(application)
    var networkEntitiesDao: NetworkEntitiesDao = vpnDataBase.networkEntitiesDao()

    init {
        // observeForever has no lifecycle owner, so this keeps recording for as long as the
        // LiveData holds the observer.
        NetworkStateService.networkChangeInfo.observeForever {
            insertIfDifferent(
                NetworkEntity(
                    it.networkName,
                    it.connectTime,
                    it.disconnectTime,
                    it.connectionType.toString()
                )
            )
        }
        getAllPastNetworks().observeForever { networkEntities ->
            networkEntities.forEach { it.toString() }
        }
    }

    /**
     * Returns all past networks, newest first
     */
    fun getAllPastNetworks() = networkEntitiesDao.getAll()

    fun insert(networkEntity: NetworkEntity) {
        // Room rejects queries on the main thread by default, so writes run in a coroutine and
        // return before they finish.
        GlobalScope.launch {
            vpnDataBase.networkEntitiesDao().insert(networkEntity)
        }
    }

    fun insertIfDifferent(networkEntity: NetworkEntity) {
        GlobalScope.launch {
            vpnDataBase.networkEntitiesDao().insertIfDifferent(
                networkEntity.interfaceName,
                networkEntity.connectTime,
                networkEntity.disconnectTime,
                networkEntity.protectionLevelString
            )
        }
    }
}
