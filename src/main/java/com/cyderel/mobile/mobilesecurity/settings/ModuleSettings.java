/*
 * Base class for module settings that holds enabled, visible and editable flags along with the
 * module name and a context. Enabling or disabling a module writes a localized log event that
 * names the module. sendMessage forwards a copy of a message to the tiles controller's handler.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyderel.mobile.mobilesecurity.tiles.BGMainTilesController;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

public class ModuleSettings {
	/* By default: every module is enabled */
	public boolean status = true;
	public boolean visible = false;
	public String moduleName = null;
	public boolean editableSettins = true;
	
	public Context cntx = null;

	public String getModuleName() {
		return moduleName;
	}

	public boolean hasEditableSettins() {
		return editableSettins;
	}

	public boolean isEnabled() {
		return status;
	}

	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * The copy is queued instead of the caller's Message; when BGMainTilesController.handler is
	 * null, nothing is sent.
	 */
	public void sendMessage(Message _msg) {
		Message msg = new Message();
		msg.copyFrom(_msg);
		Handler tmp = BGMainTilesController.handler;
		if (tmp != null)
			tmp.sendMessage(msg);
	}

	public void setEditableSettins(boolean editableSettins) {
		this.editableSettins = editableSettins;
	}

	public void setEnable(boolean enable) {

		status = enable;
		// The localized enabled or disabled text is used as a format string, with the module name
		// as its argument.
		EventsLoggingManager.WriteEventWithTimestamp((true == status ? String
				.format(EventTypes.EVENT.APP_MODULE_ENABLED
						.getLocalizedName(cntx), getModuleName())
				: String.format(EventTypes.EVENT.APP_MODULE_DISABLED
						.getLocalizedName(cntx), getModuleName())),
				EventTypes.EVENT_TYPE.APPLICATION);
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

};
