/*
 * Holds network-use options in memory on an eagerly created shared instance. The defaults allow
 * Wi-Fi and mobile data, leave Wi-Fi-only off and allow connecting while roaming.
 */
package com.cyderel.mobile.mobilesecurity.settings;

public class ConectivitySettings extends ModuleSettings {


	public boolean useWifiAnd3G, useWifiOnly, connectOnRoaming;
	public static ConectivitySettings instance = new ConectivitySettings();

	public static synchronized ConectivitySettings getInstance() {
		if (instance == null)
			instance = new ConectivitySettings();
		return instance;
	}

	public ConectivitySettings() {
		this.moduleName = "CONNECTIVITY_SETTINGS";
		this.useWifiAnd3G = true;
		this.useWifiOnly = false;
		this.connectOnRoaming = true;
	}

	public boolean isUse_wifi_and_3G() {
		return useWifiAnd3G;
	}

	public boolean isUse_wifi_only() {
		return useWifiOnly;
	}

	public boolean isConnect_on_romming() {
		return connectOnRoaming;
	}

	/**
	 * Each setter changes only its own flag, so callers must keep useWifiAnd3G and useWifiOnly
	 * consistent themselves.
	 */
	public void setUse_wifi_and_3G(boolean use_wifi_and_3G) {
		this.useWifiAnd3G = use_wifi_and_3G;
	}

	public void setUse_wifi_only(boolean use_wifi_only) {
		this.useWifiOnly = use_wifi_only;
	}

	public void setConnect_on_romming(boolean connect_on_romming) {
		this.connectOnRoaming = connect_on_romming;
	}

}
