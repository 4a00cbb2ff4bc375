/*
 * Copies a compound button's checked state into the spam filter settings' short-code blocking
 * flag, and does nothing when no settings object was supplied.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.widget.CompoundButton;

import com.cyderel.mobile.mobilesecurity.settings.SpamfilterSettings;

public class BlacklistFragment$1 implements CompoundButton.OnCheckedChangeListener {
	public final BlacklistFragment outer;

	/**
	 * Both references are stored as given, and settings may be null.
	 */
	public BlacklistFragment$1(BlacklistFragment fragment, SpamfilterSettings sfSettings) {
		this.outer = fragment;
		this.settings = sfSettings;
	}
	
	public final SpamfilterSettings settings;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (settings!=null)			
			this.settings.setBlock_short_code(isChecked);
		
	}

}
