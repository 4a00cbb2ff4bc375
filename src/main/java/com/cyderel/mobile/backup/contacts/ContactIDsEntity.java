/*
 * Holds the ids a backed-up contact has on the phone and on the server, together with a BKDR-style
 * hash of its Gson JSON.
 */
package com.cyderel.mobile.backup.contacts;

import com.cyderel.mobile.backup.entity.contact.BGContact;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class ContactIDsEntity {
	public String lookupID;
	public long hash;
	public int server_version;

	/**
	 * Gson skips transient fields, so needed is never written into the JSON form.
	 */
	public transient boolean needed;

	// This to store two identifiers of the contact on the server
	public String serverResID;
	public String deviceServerResID;

	public long android_id;

	public ContactIDsEntity() {
	}

	public ContactIDsEntity(BGContact contact) {
		this.lookupID = contact.contactLookUpId;
		// Hashes the whole Gson serialisation of the contact.
		this.hash = BKDRHash(new Gson().toJson(contact));
		server_version = 0;
	}

	public ContactIDsEntity(String lookupID, long hash) {
		this.lookupID = lookupID;
		this.hash = hash;
		server_version = 0;
	}

	/**
	 * Multiplies the running value by 131 and adds each char, wrapping silently on long overflow;
	 * "ab" gives 97*131+98 = 12805, and an empty string gives 0.
	 */
	public static long BKDRHash(String str) {
		long seed = 131; // 31 131 1313 13131 131313 etc..
		long hash = 0;
		for (int i = 0; i < str.length(); i++) {
			hash = (hash * seed) + str.charAt(i);
		}
		return hash;
	}
	public static long BKDRHash(JsonObject str) {
		return BKDRHash(str.toString());
	}

}
