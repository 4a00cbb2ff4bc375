/*
 * Compile-time constants shared across the VPN module: sentinel values for missing network data, a
 * scheduling key, and analytics event names.
 */
package com.cyderel.vpnmodule.vpn.vpn_helpers

class VPNConstants {
    companion object {
        /**
         * The only Int here; every other constant is a String.
         */
        const val NO_TEXT_NEEDED = -1
        /**
         * Each of these strings equals its constant's name, so a stored or logged value reads back
         * as the constant.
         */
        const val NO_BSSID = "NO_BSSID"
        const val NO_INTERFACE_NAME = "NO_INTERFACE_NAME"
        const val NOT_CONNECTED = "NOT_CONNECTED"
        const val MOBILE = "MOBILE"
        const val NETWORK_INTERROGATIONS_SCHEDULED = "NETWORK_INTERROGATIONS_SCHEDULED"
        // Analytics
        const val ANALYTICS_VPN_NOTIFICATIONS = "vpn_notifications"
        const val ANALYTICS_VPN_SCREEN = "open_vpn_screen"
        const val ANALYTICS_VPN_SCREEN_NOTIFICATION = "open_vpn_screen_from_notification"
        const val ANALYTICS_VPN_SCREEN_NORMAL = "open_vpn_screen_normally"
        const val ANALYTICS_VPN_BTN = "vpn_button_pressed"
        const val ANALYTICS_EXTRA_NOTIFICATION = "ANALYTICS_EXTRA_NOTIFICATION"
        const val ANALYTICS_NOT_SECURE_NOTIFICATION = "vpn_not_secure_notification_displayed"
        const val ANALYTICS_TRY_BG_VPN = "try_cyderel_vpn"
        const val ANALYTICS_OPEN_BG_VPN = "open_cyderel_vpn"
        const val ANALYTICS_DOWNLOAD_BG_VPN = "download_cyderel_vpn"
        const val ANALYTICS_OPEN_LANDING_PAGE = "open_landing_page"
        const val ANALYTICS_LOCATION_CHECK = "check_location"
        const val ANALYTICS_LOCATION_DISABLED = "location_disabled"
        const val ANALYTICS_LOCATION_ENABLED = "location_enabled"
    }
}
