/*
 * Turns a push's extras into a ConnectEvent, or into null when they hold none.
 */
package com.bd.android.connect.events;

import android.os.Bundle;

import org.json.JSONObject;

public class ConnectEventParser {
  /** The push's "event" extra, JSON {name, payload}; null when the push carries no event. */
  public static ConnectEvent parse(Bundle extras) {
    try {
      JSONObject event = new JSONObject(extras.getString("event"));
      JSONObject payload = event.optJSONObject("payload");
      // A missing or non-object payload becomes an empty object, so a parsed event never has a
      // null payload. A missing name throws and ends in null.
      return new ConnectEvent(event.getString("name"), payload == null ? new JSONObject() : payload);
    } catch (Exception e) {
      return null;
    }
  }
}
