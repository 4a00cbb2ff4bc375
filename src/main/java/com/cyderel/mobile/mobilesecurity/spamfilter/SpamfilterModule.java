/*
 * Groups the spam filter's settings as three lists of entries on top of ModuleSettings: whitelist,
 * blacklist and blocked items. The constructor starts each list empty. Setters replace the list
 * reference itself, so a null set here is what the getter returns later. Getters return the live
 * list, so a caller's changes alter the module's state directly.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import com.cyderel.mobile.mobilesecurity.settings.ModuleSettings;

import java.util.ArrayList;
import java.util.List;

public class SpamfilterModule extends ModuleSettings {
	public List<SFEntity> whiteList;
	public List<SFEntity> blackList;
	public List<SFEntity> blockedItems;

	public SpamfilterModule(){
		whiteList = new ArrayList<SFEntity>();
		blackList = new ArrayList<SFEntity>();
		blockedItems = new ArrayList<SFEntity>();
	}

	public List<SFEntity> getBlackList() {
		return blackList;
	}


	public List<SFEntity> getBlockedItems() {
		return blockedItems;
	}


	public List<SFEntity> getWhiteList() {
		return whiteList;
	}


	public void setBlackList(List<SFEntity> blackList) {
		this.blackList = blackList;
	}


	public void setBlockedItems(List<SFEntity> blockedItems) {
		this.blockedItems = blockedItems;
	}


	public void setWhiteList(List<SFEntity> whiteList) {
		this.whiteList = whiteList;
	}
}
