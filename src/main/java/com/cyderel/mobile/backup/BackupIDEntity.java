/*
 * Gives the backup tables one deterministic string hash to key content by.
 */
package com.cyderel.mobile.backup;

/**
 * Base of the calendar and event id mappings: the content hash shared by every backup table.
 */
public class BackupIDEntity {

	/**
	 * hash = hash * 131 + char, wrapping on overflow (the same function as ContactIDsEntity's).
	 */
	public static long BKDRHash(String str) {
		long hash = 0;
		for (int i = 0; i < str.length(); i++) {
			// E.g. "ab": 0*131+97 = 97, then 97*131+98 = 12805.
			hash = (hash * 131) + str.charAt(i);
		}
		return hash;
	}
}
