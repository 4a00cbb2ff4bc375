/*
 * Publishes the antivirus state that is stored as JSON under the ANTIVIRUS_STATE preference as
 * LiveData. On becoming active it parses the current value and then listens for changes to that
 * key. It removes the listener once no observers remain, so updates arrive only while it is
 * observed.
 */
package com.cyderel.antivirusmodule.framework.local_datasource

import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData

import com.cyderel.antivirusmodule.domain.AntivirusState
import com.google.gson.Gson

internal class AntivirusStateLiveData(
    private val preferences: SharedPreferences): MutableLiveData<AntivirusState>() {

    private val gson = Gson()

    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, preferenceKey ->
        if (preferenceKey == "ANTIVIRUS_STATE")
            value = gson.fromJson(sharedPreferences.getString("ANTIVIRUS_STATE", ""), AntivirusState::class.java)
    }

    override fun onActive() {
        value = gson.fromJson(preferences.getString("ANTIVIRUS_STATE", ""), AntivirusState::class.java)
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onInactive() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

}
