/*
 * Keeps parental-control switches as bits of one int stored under "parentalControl_settings" in
 * the "appSettings" preferences. Bit 0 is visible, 1 enabled, 2 photos, 3 installed apps, 4
 * messages, 5 calls and 6 GPS. The constructor loads every bit into fields. Each getter rereads
 * its bit from preferences, and each setter updates its field and then rewrites its bit. Enabling
 * or disabling also notifies the tiles handler.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

public class ParentalControllSettings extends ModuleSettings {

	public static ParentalControllSettings instance;
	public boolean calls_tracking = false, messages_tracking = false,
			photos_tracking = false, installed_app_tracking = false,
			GPS_tracking = false;
	
	public Context context;


	/**
	 * The first call creates the instance with the context it is given; later calls ignore their
	 * argument and return that same object.
	 */
	public static synchronized ParentalControllSettings getInstance(Context cntx) {
		if (instance == null)
			instance = new ParentalControllSettings(cntx);
		return instance;
	}

	public ParentalControllSettings(Context cntx) {
		this.moduleName = "PARENTAL_CONTROL";
		this.context = cntx;
		refreshPACSettings(cntx);
	}
	
	/**
	 * Reads the current int, then sets or clears only bit _pos and commits, so the other bits stay
	 * as stored; for example, 0x06 with _pos 5 and true becomes 0x26.
	 */
	private void persistSetting(int _pos, boolean _status) {
		SharedPreferences sp = context.getSharedPreferences(
				"appSettings", 0);
		int value = sp.getInt("parentalControl_settings", 0);

		// get actual status
		if (_status)
			value |= (1 << _pos);
		else
			value &= ~(1 << _pos);
		
		SharedPreferences.Editor spe = sp.edit();

		// save status
		spe.putInt("parentalControl_settings", value);
		// commit changes
		spe.commit();
	}

	private void refreshPACSettings(Context cntx) {
		this.moduleName = "PARENTAL_CONTROL";
		this.context = cntx;
		final int value = context.getSharedPreferences("appSettings",
				0).getInt("parentalControl_settings", 0);
		// These masks must match the positions passed to persistSetting: 4 is bit 2, 8 is bit 3,
		// 0x10 is bit 4, 0x20 is bit 5 and 0x40 is bit 6.
		this.setVisible((value & 1) != 0);
		this.status = (value & 2) != 0;
		this.photos_tracking = (value & 4) != 0;
		this.installed_app_tracking = (value & 8) != 0;
		this.messages_tracking = (value & 0x10) != 0;
		this.calls_tracking = (value & 0x20) != 0;
		this.GPS_tracking = (value & 0x40) != 0;
	}

	public boolean isCalls_tracking() {
		int toggleState = context.getSharedPreferences("appSettings",
				0).getInt("parentalControl_settings", 0);
		calls_tracking = (toggleState & 0x20) != 0;
		return calls_tracking;
	}

	/**
	 * Overrides the base getter to reread bit 1 from preferences on every call and refresh the
	 * cached status from it.
	 */
	@Override
	public boolean isEnabled() {
		int toggleState = context.getSharedPreferences("appSettings",
				0).getInt("parentalControl_settings", 0);
		status = (toggleState & 2) != 0;

		return status;
	}

	public boolean isGPS_tracking() {
		int toggleState = context.getSharedPreferences("appSettings",
				0).getInt("parentalControl_settings", 0);
		GPS_tracking = (toggleState & 0x40) != 0;

		return GPS_tracking;
	}

	public boolean isInstalled_app_tracking() {
		int toggleState = context.getSharedPreferences("appSettings",
				0).getInt("parentalControl_settings", 0);
		installed_app_tracking = (toggleState & 8) != 0;

		return installed_app_tracking;
	}

	public boolean isMessages_tracking() {
		int toggleState = context.getSharedPreferences("appSettings",
				0).getInt("parentalControl_settings", 0);
		messages_tracking = (toggleState & 0x10) != 0;

		return messages_tracking;
	}



	public boolean isPhotos_tracking() {
		int toggleState = context.getSharedPreferences("appSettings",
				0).getInt("parentalControl_settings", 0);
		photos_tracking = (toggleState & 4) != 0;
		return photos_tracking;
	}

	public void setCalls_tracking(boolean calls_tracking) {

		this.calls_tracking = calls_tracking;
		persistSetting(5, calls_tracking);
	}

	/**
	 * Sets the module status and every tracking field in memory to the same value, but writes only
	 * bit 1, while the tracking getters reread their own stored bits. The base version is not
	 * called, so no log event is written.
	 */
	@Override
	public void setEnable(boolean enable) {

		status = enable;
		calls_tracking = status;
		messages_tracking = status;
		photos_tracking = status;
		installed_app_tracking = status;
		GPS_tracking = status;

		// The bundle carries the module name under "message" and the new state under "status";
		// sendMessage queues a copy for the tiles handler.
		Message msg = new Message();
	    Bundle bundle = new Bundle();
	    bundle.putString("message", this.moduleName);
	    bundle.putBoolean("status", enable);
	    msg.obj = bundle;
		sendMessage(msg);

		// bit 1 holds the module status
		persistSetting(1, enable);
	}
	
	public void setGPS_tracking(boolean gPS_tracking) {

		GPS_tracking = gPS_tracking;
		persistSetting(6, gPS_tracking);
	}

	public void setInstalled_app_tracking(boolean installed_app_tracking) {

		this.installed_app_tracking = installed_app_tracking;
		persistSetting(3, installed_app_tracking);
	}

	public void setMessages_tracking(boolean messages_tracking) {

		this.messages_tracking = messages_tracking;
		persistSetting(4, messages_tracking);
	}

	public void setPhotos_tracking(boolean photos_tracking) {

		this.photos_tracking = photos_tracking;
		persistSetting(2, photos_tracking);
	}

}
