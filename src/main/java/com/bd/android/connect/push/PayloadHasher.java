/*
 * Fingerprints a JSON object as the lower-case hex SHA-256 of its toString text; PushManager puts
 * the result into subscription keys. Because the hash follows that text, the same content with its
 * keys in another order can give another hash.
 */
package com.bd.android.connect.push;

import org.json.JSONObject;

import java.security.MessageDigest;

public class PayloadHasher {
  /** SHA-256 (hex) of the payload's JSON text; null for no payload. */
  public static String hash(JSONObject payload) {
    if (payload == null)
      return null;
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(payload.toString().getBytes("UTF-8")))
        hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (Exception e) {
      // Any failure gives null, the same as having no payload.
      return null;
    }
  }
}
