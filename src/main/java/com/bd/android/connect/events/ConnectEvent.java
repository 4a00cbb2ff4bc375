/*
 * Holds a named event with its JSON payload, which ConnectEventParser creates from a push.
 * toString gives the name and the payload's JSON text, separated by a space.
 */
package com.bd.android.connect.events;

import org.json.JSONObject;

public class ConnectEvent {
  private final String name;
  private final JSONObject payload;

  public ConnectEvent(String name, JSONObject payload) {
    this.name = name;
    this.payload = payload;
  }

  public String getName() {
    return name;
  }

  public JSONObject getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    return name + " " + payload;
  }
}
