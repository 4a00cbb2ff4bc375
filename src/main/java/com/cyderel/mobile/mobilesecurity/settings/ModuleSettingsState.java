/*
 * Plain holder for a module's enabled and visible flags, both true by default, with no name,
 * context or persistence.
 */
package com.cyderel.mobile.mobilesecurity.settings;

public class ModuleSettingsState {

	/* By default: every module is enabled */
	public boolean enable = true;
	public boolean visible = true;

	public boolean isEnable() {
		return enable;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

};
