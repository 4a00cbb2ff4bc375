/*
 * Keeps the antivirus scan-on-card-insert option in memory on an eagerly created shared instance;
 * the flag starts false and nothing here saves or loads it.
 */
package com.cyderel.mobile.mobilesecurity.settings;

public class AntivirusSettings extends ModuleSettings {
	public static AntivirusSettings instance = new AntivirusSettings();
	public boolean scan_on_card_insert;

	public static synchronized AntivirusSettings getInstance() {
		if (instance == null)
			instance = new AntivirusSettings();
		return instance;
	}

	public AntivirusSettings() {
		this.moduleName = "ANTIVIRUS";
		this.scan_on_card_insert = false;
	}

	public boolean isScan_on_card_insert() {
		return scan_on_card_insert;
	}

	public void setScan_on_card_insert(boolean scan_on_card_insert) {
		this.scan_on_card_insert = scan_on_card_insert;
	}
}
