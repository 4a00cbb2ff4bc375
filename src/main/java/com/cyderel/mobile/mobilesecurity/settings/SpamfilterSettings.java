/*
 * Keeps spam-filter options as bits of "spamfilter_settings" in the "appSettings" preferences. Bit
 * 0 is visible, bit 1 enabled, bit 2 block short codes and bit 3 reject blacklisted callers. The
 * constructor loads the fields once, and unlike the parental-control getters, these getters return
 * the cached fields. Each setter updates its field and rewrites its bit.
 */
package com.cyderel.mobile.mobilesecurity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

public class SpamfilterSettings extends ModuleSettings {

	public static SpamfilterSettings instance;
	public boolean block_short_code = true;
	public String reject_blacklist_caller = "Never";
	
	public Context context;

	public static synchronized SpamfilterSettings getInstance(Context cntx) {
		if (instance == null)
			instance = new SpamfilterSettings(cntx);
		return instance;
	}

	public SpamfilterSettings(Context cntx) {
		this.moduleName = "SPAMFILTER";
		this.context = cntx;
		final int value = context.getSharedPreferences("appSettings",
				0).getInt("spamfilter_settings", 0);
		this.setVisible((value & 1) != 0);
		this.status = (value & 2) != 0;
		this.block_short_code = (value & 4) != 0;
		// Bit 3 becomes "never" when clear and "always" when set.
		this.reject_blacklist_caller = (value & 8) == 0 ? "never"
				: "always";
	}

	public boolean isBlock_short_code() {
		return block_short_code;
	}

	public String getReject_blacklist_caller() {
		return reject_blacklist_caller;
	}

	/**
	 * Read-modify-write of a single bit; for example, a stored 0x02 with _pos 2 and true becomes
	 * 0x06, and the other bits are left unchanged.
	 */
	private void persistSetting(int _pos, boolean _state) {

		SharedPreferences sp = context.getSharedPreferences(
				"appSettings", 0);
		int value = sp.getInt("spamfilter_settings", 0);

		// get actual status
		if (_state)
			value |= (1 << _pos);
		else
			value &= ~(1 << _pos);

		SharedPreferences.Editor spe = sp.edit();
		spe.putInt("spamfilter_settings", value);
		spe.commit();
	}

	public void setBlock_short_code(boolean block_short_code) {

		this.block_short_code = block_short_code;
		persistSetting(2, block_short_code);
	}

	public void setReject_blacklist_caller(String reject_blacklist_caller) {

		this.reject_blacklist_caller = reject_blacklist_caller;
		// The argument must not be null because equals is called on it; any value other than
		// exactly "never" stores bit 3 as set.
		persistSetting(3, !reject_blacklist_caller.equals("never") ? true
				: false);
	}

	/**
	 * Notifies the tiles handler with the module name and the new state, then writes bit 1; the
	 * base version that logs is not called.
	 */
	@Override
	public void setEnable(boolean enable) {
		status = enable;
		Message msg = new Message();
	    Bundle bundle = new Bundle();
	    bundle.putString("message", this.moduleName);
	    bundle.putBoolean("status", enable);
	    msg.obj = bundle;
		sendMessage(msg);

		persistSetting(1, enable);
	}

}
