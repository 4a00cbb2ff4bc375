/*
 * Holds anti-theft options in one lazily created instance and loads the PIN and the phone-to-phone
 * flag from the "appSettings" preferences when it is built. The PIN and the phone-to-phone flag
 * are saved together by one helper. Their getters reread preferences instead of trusting the
 * cached field. The two SIM-change flags are kept only in memory.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;

public class AntitheftSettings extends ModuleSettings {
	public static AntitheftSettings instance;
	public String pin;
	public boolean phone_to_phone = false;
	public boolean lock_on_sim_change = false;
	public boolean wipe_device_sim_change = false;

	/**
	 * The first call creates the instance with the context it is given; later calls ignore their
	 * context argument and return that same object.
	 */
	public static synchronized AntitheftSettings getInstance(Context cntx) {
		if (instance == null)
			instance = new AntitheftSettings(cntx);
		return instance;
	}

	public AntitheftSettings(Context cntx) {
		this.cntx = cntx;
		this.moduleName = "ANTITHEFT";
		SharedPreferences sp = cntx.getSharedPreferences("appSettings", 0);
		this.pin = sp.getString("att_p2p_PIN", null);
		this.phone_to_phone = sp.getBoolean("att_p2p", false);
	}

	/**
	 * Writes the PIN and the phone-to-phone flag on every call, so changing either one also saves
	 * the current value of the other; commit writes synchronously before returning.
	 */
	private void persistSetting() {
		SharedPreferences.Editor spe = cntx.getSharedPreferences("appSettings",
				0).edit();
		spe.putString("att_p2p_PIN", pin);
		spe.putBoolean("att_p2p", phone_to_phone);
		spe.commit();
	}

	public boolean isLock_on_sim_change() {
		return lock_on_sim_change;
	}

	public boolean isPhone_to_phone() {

		phone_to_phone = cntx.getSharedPreferences("appSettings", 0)
				.getBoolean("att_p2p", false);
		return phone_to_phone;
	}

	public boolean isWipe_device_sim_change() {
		return wipe_device_sim_change;
	}

	public void setLock_on_sim_change(boolean lock_on_sim_change) {
		this.lock_on_sim_change = lock_on_sim_change;
	}

	public void setPhone_to_phone(boolean phone_to_phone) {
		// The event is logged before the field changes and whether or not the value differs, so
		// calling this twice with the same value logs twice.
		if (true == phone_to_phone)
			EventsLoggingManager.WriteEventWithTimestamp(
					EventTypes.EVENT.AT_PTP_ENABLED.getLocalizedName(cntx),
					EventTypes.EVENT_TYPE.ATT);
		else
			EventsLoggingManager.WriteEventWithTimestamp(
					EventTypes.EVENT.AT_PTP_DISABLED.getLocalizedName(cntx),
					EventTypes.EVENT_TYPE.ATT);

		this.phone_to_phone = phone_to_phone;
		persistSetting();
	}

	public void setWipe_device_sim_change(boolean wipe_device_sim_change) {
		this.wipe_device_sim_change = wipe_device_sim_change;
	}

	public void setPIN(String pin) {
		this.pin = pin;
		persistSetting();
	}

	public String getPIN() {
		pin = cntx.getSharedPreferences("appSettings", 0).getString(
				"att_p2p_PIN","");
		return pin;
	}

}
