/*
 * Defines the name strings that identify each settings module, and fetches the shared AppUtils
 * instance on construction.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import com.cyderel.mobile.mobilesecurity.AppUtils;

import java.util.HashMap;

public class ApplicationSettings {
	public static final String PARENTAL_CONTROL = "PARENTAL_CONTROL";
	public static final String CONNECTIVITY_SETTINGS = "CONNECTIVITY_SETTINGS";
	public static final String GENERIC_SETTINGS = "GENERIC_SETTINGS";
	public static final String SPAMFILTER_MODULE_SETTINGS = "SPAMFILTER";
	public static final String ANTITHEFT_MODULE = "ANTITHEFT";
	public static final String ANTIVIRUS_MODULE = "ANTIVIRUS";
	public static final String BACKUP_MODULE = "BACKUP";
	/**
	 * Seven module names; each string matches the moduleName that the matching settings class
	 * assigns in its constructor, for example "ANTITHEFT" and "SPAMFILTER".
	 */
	public static final String[] MODULE_SETTINGS_ARRAY = {
		SPAMFILTER_MODULE_SETTINGS,
		ANTITHEFT_MODULE,
		ANTIVIRUS_MODULE,
		BACKUP_MODULE,
		CONNECTIVITY_SETTINGS,
		GENERIC_SETTINGS,
		PARENTAL_CONTROL
	};

	public AppUtils app_utils;

	public ApplicationSettings() {
		HashMap<String,ModuleSettings> moduleMap = new HashMap<String,ModuleSettings>();
		
		app_utils = AppUtils.getInstance();
	}

}
