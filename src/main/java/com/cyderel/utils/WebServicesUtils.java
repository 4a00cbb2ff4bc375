package com.cyderel.utils;

import java.security.MessageDigest;

public final class WebServicesUtils {
    public static final String CHECKSUM_STR = "BGMobile2005";

	/**
	 * Method allows to generate a MD5 encoded String from a byte buffer.
	 * 
	 * @param buffer Byte array which the checksum should be generated
	 * @return MD5 hex string of the byte array, null if there is an exception
	 */
	public static final String BufferCheckSum(byte[] buffer) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			byte[] messageDigest = md.digest();
			
			return getHexValue(messageDigest);
		} catch (Exception e) {
			if (GlobalDefines.SAVE_LOGS) {
				e.printStackTrace(LogData.getPrintStream());
			  	LogData.setError();
			}
		}
		return null;
	}
	
	/**
	 * Method allows to generate a SHA1 encoded String from a String.
	 * 
	 * @param phrase Parameter that should be encoded.
	 * @return Encoded parameter as a SHA1 string, null if there is an exception.
	 */
	public static String SHA1(String phrase) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] sha1hash;
			// Hashing UTF-16LE bytes gives a different digest than hashing the same text as UTF-8.
			md.update(phrase.getBytes(GlobalDefines.FILES_ENCODING));
			sha1hash = md.digest();
			
			return getHexValue(sha1hash);
		} catch (Exception e) {
			if (GlobalDefines.SAVE_LOGS) {
		    	e.printStackTrace(LogData.getPrintStream());
				LogData.setError();
			}
		}
		return null;
	}
	
	/**
	 * @param buffer Byte array to be converted
	 * @return HEX string
	 */
	public static String getHexValue(byte[] buffer) {
		StringBuffer hexString = new StringBuffer();
		for (int i=0; i<buffer.length; i++) {
			// The 0xFF mask turns a signed byte into 0 to 255. For example, -1 gives "ff" and 10
			// gives "a", which is padded to "0a". MD5 output is therefore 32 lowercase characters
			// and SHA-1 output is 40.
			String byteAsAString = Integer.toHexString(0xFF & buffer[i]);
			// pad to two hex digits
			while (byteAsAString.length() < 2) {
				byteAsAString = "0".concat(byteAsAString);
			}
			hexString.append(byteAsAString);
		}
		       
		return hexString.toString();
	}
}
