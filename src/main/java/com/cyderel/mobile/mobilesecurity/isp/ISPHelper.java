/*
 * Writes process-wide static configuration for the account web service layer for an affiliate
 * build. Init stores the affiliate value, site links, string resource ids, platform and device
 * identifiers and fixed endpoint URLs into static fields of AccountWebServiceURL,
 * AccountWebServiceUtils and GlobalDefines. setBaseURL and setBackendBaseURL change the hosts
 * later requests are built from. Call order matters: Init derives REQUEST and USERS from whatever
 * URL_BASE holds when it runs, and setBaseURL rebuilds REQUEST, REQUESTV2 and the logs URL but not
 * USERS.
 */
package com.cyderel.mobile.mobilesecurity.isp;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.utils.GlobalDefines;

public final class ISPHelper
{
	/**
	 * Empty until Init copies the affiliate value into it.
	 */
	public static String ispName = "";
	
	public static void Init( String affiliateValue, int eulaStringId, int forgot_password_url_id, 
			int signup_shop_url_id, 
			String myaccount, String shoprenewupgrade, String support, String passwordReset, String mainwebsite, String lt_rc1, String lt_rc1_2, String lt_rc2, String lt_rc2_2 )
	{
		ispName = affiliateValue;
		
		AccountWebServiceURL.myAccountUrl = myaccount;
		AccountWebServiceURL.shopRenewUpgradeUrl = shoprenewupgrade;
		AccountWebServiceURL.supportUrl = support;
		AccountWebServiceURL.passwordResetUrl = passwordReset;
		AccountWebServiceURL.mainWebsiteUrl = mainwebsite;
		
		// Update existent endpoints with v3 endpoints
		AccountWebServiceURL.ACTIVATE_LICENSE_KEY_URL_3 = "https://store.vendor.example/webservice/mobilev3.asmx/ActivateLicenseKey";
		AccountWebServiceURL.CREATE_ACCOUNT_AND_LOGIN = "https://store.vendor.example/webservice/mobilev3.asmx/CreateAccountAndLogin4";
		// Concatenated at call time, so with a base B this becomes B + "/amis/v1/bg/admin/" and a
		// later base change does not update it unless setBaseURL runs.
		AccountWebServiceURL.REQUEST = AccountWebServiceURL.URL_BASE + "/amis/v1/bg/admin/";
		AccountWebServiceURL.USERS = AccountWebServiceURL.URL_BASE + "/amis/v1/bg/users/";
		
		AccountWebServiceURL.LIST_ASSOCIATED_DEVICES = "https://store.vendor.example/webservice/mobilev3.asmx/ListAssociatedDevices";
		AccountWebServiceURL.SWAP_ASSOCIATED_DEVICES = "https://store.vendor.example/webservice/mobilev3.asmx/SwapDevices";
		
		AccountWebServiceUtils.PLATFORM_TYPE = "ANDROID";
		AccountWebServiceUtils.PID = "32";
		AccountWebServiceUtils.AFFILIATE = affiliateValue;
		GlobalDefines.AFFILIATE_VAL = affiliateValue;		
		AccountWebServiceUtils.DEVICE_TYPE = "MOBILE";		
		
		// Marks the build as ISP and not MBK for code that reads these flags.
		AccountWebServiceUtils.isISP = true;
		AccountWebServiceUtils.isMBK = false;
		AccountWebServiceUtils.EULA_STRING_ID = eulaStringId;
		
		AccountWebServiceUtils.forgot_password_url_id = forgot_password_url_id;
		
		AccountWebServiceUtils.signup_shop_url_id = signup_shop_url_id;
	}
	
	public static void setBaseURL(String baseUrl)
	  {
	    AccountWebServiceURL.URL_BASE = baseUrl;
	    
	    String out = "BASE URL : " + baseUrl;
	    	    
	    // Rebuilds the base-derived endpoints so they follow the new host; USERS is left as Init
	    // built it.
	    AccountWebServiceURL.REQUEST = AccountWebServiceURL.URL_BASE + "/amis/v1/bg/admin/";
	    AccountWebServiceURL.REQUESTV2 = AccountWebServiceURL.URL_BASE + "/amis/v2/bg/admin/";
	    AccountWebServiceURL.REGISTER_LOGIN_FAIL_LOGS = AccountWebServiceURL.URL_BASE + "/amis/v2/bg/logs/";
	  }
	
	public static void setBackendBaseURL(String backend_url )
	{
	    AccountWebServiceURL.BACKEND_URL_BASE = backend_url;
	}
	
	public static void setAffiliate( String aff )
	{
		// Updates only GlobalDefines, so AccountWebServiceUtils.AFFILIATE and ispName keep the
		// value given to Init.
		GlobalDefines.AFFILIATE_VAL = aff;
	}

}
