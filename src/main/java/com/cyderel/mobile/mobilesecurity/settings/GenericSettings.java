/*
 * Defines the bit masks for a packed int of general and connectivity options. The same options are
 * also kept as plain fields on an eagerly created shared instance. GeneralSettingsController reads
 * these masks when it decodes stored settings. The fields start as false or zero and change only
 * through their setters.
 */
package com.cyderel.mobile.mobilesecurity.settings;

public class GenericSettings extends ModuleSettings {

    public static final int CONNECTIVITY_CONNECT_ON_ROAMING = 1 << 6; // 64
    public static final int CONNECTIVITY_USE_WIFI_AND_3G = 1 << 4; // 16
    public static final int CONNECTIVITY_USE_WIFI_HOTSPOT_ONLY = 1 << 5; // 32
    public static final int GENERIC_ALLOW_CHANGES_ON_APP = 1 << 3; // 8
    public static final int GENERIC_INSTANT_SYNC_FREQUENCY = 1 << 1; // 2
    public static final int GENERIC_START_ON_BOOT = 1 << 0; // 1
    /**
     * Bits 0 to 6 each carry one option. The mask 4 is also compared against the stored value
     * after a right shift by 3, where the shifted values 4, 2 and 1 select the sync frequency.
     */
    public static final int GENERIC_SYNC_FREQUENCY = 1 << 2; // 4

    public static GenericSettings instance = new GenericSettings();
    public boolean startOnBoot = false;
    public boolean instantSync = false;
    public int frequencySync = 0;
    public boolean allowChangesOnApps = false;

    public static synchronized GenericSettings getInstance() {
        if (instance == null) {
            instance = new GenericSettings();
        }
        return instance;
    }

    public GenericSettings() {
        this.moduleName = ApplicationSettings.GENERIC_SETTINGS;
    }

    private void getSharedPrefs() {
    }

    public boolean isAllow_changes_on_apps() {
        return allowChangesOnApps;
    }

    public int getFrequency_sync() {
        return frequencySync;
    }

    public boolean isInstant_sync_settings() {
        return instantSync;
    }

    public boolean isStart_on_boot() {
        return startOnBoot;
    }

    public void setAllow_changes_on_apps(boolean allow_changes_on_apps) {
        this.allowChangesOnApps = allow_changes_on_apps;
    }

    public void setFrequency_sync(int frequency_sync) {
        this.frequencySync = frequency_sync;
    }

    public void setInstant_sync_settings(boolean instant_sync_settings) {
        this.instantSync = instant_sync_settings;
    }

    public void setStart_on_boot(boolean start_on_boot) {
        this.startOnBoot = start_on_boot;
    }

}
