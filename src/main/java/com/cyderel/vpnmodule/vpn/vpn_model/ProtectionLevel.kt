package com.cyderel.vpnmodule.vpn.vpn_model

import androidx.room.Entity

@Entity
enum class ProtectionLevel {
    /**
     * The device is not connected to any network.
     */
    NOT_CONNECTED,

    /**
     * Connected to an wifi, but no encryption.
     */
    WIFI_NOT_SECURED,

    /**
     * Connected to an encrypted wifi, but VPN is not active.
     */
    WIFI_SECURED,

    /**
     * Connected to an encrypted wifi, and VPN is active.
     */
    WIFI_VPN_SECURED,

    /**
     * Connected to mobile data, but VPN is not active
     */
    MOBILE_DATA_SECURED,

    /**
     * Connected to mobile data, and VPN is active
     */
    MOBILE_DATA_VPN_SECURED;

    companion object {
        /**
         * Levels are stored by name in protectionLevelString. valueOf throws
         * IllegalArgumentException for an unknown name, so renaming a constant breaks reading
         * existing rows.
         */
        fun toProtectionLevel(string: String): ProtectionLevel =
            valueOf(string)
    }
}
