/*
 * Declares a contract with no members, so an implementing class needs no methods.
 */
package com.cyderel.coredevelmodule.core.core_data

interface DeviceSettingsRemoteDataSource {
}
