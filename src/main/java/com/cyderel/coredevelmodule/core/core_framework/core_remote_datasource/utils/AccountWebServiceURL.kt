/*
 * Mutable, app-wide endpoint addresses kept in a companion object, which any code can reassign at
 * runtime.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.utils

class AccountWebServiceURL {
    companion object {
          /**
           * The address ends in "?", so callers append query parameters straight after it.
           */
          var myAccountUrl = "https://www.vendor.example/autologin.ashx?"
          var shopRenewUpgradeUrl = ""
          var supportUrl = ""
          var passwordResetUrl = ""
          var mainWebsiteUrl = ""
          var ACTIVATE_LICENSE_KEY_URL_3 = "https://newshop.vendor.example/webservice/mobilev3.asmx/ActivateLicenseKey"
          var CREATE_ACCOUNT_AND_LOGIN ="https://newshop.vendor.example/webservice/mobilev3.asmx/CreateAccountAndLogin4"

          /**
           * This one also ends in "?" and expects its query string to be appended.
           */
          var BACKEND_URL_BASE = "https://www.vendor.example/bg/tracking.aspx?"

          var LIST_ASSOCIATED_DEVICES =
            "https://newshop.vendor.example/webservice/mobilev3.asmx/ListAssociatedDevices"

          var SWAP_ASSOCIATED_DEVICES =
            "https://newshop.vendor.example/webservice/mobilev3.asmx/SwapDevices"
    }
}
