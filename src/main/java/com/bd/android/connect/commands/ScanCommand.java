/*
 * Holds the id and action of one remote command, which RemoteCommandClient.parse creates and
 * execute reads.
 */
package com.bd.android.connect.commands;

/** A remote command from the Connect cloud: its id and action. */
public class ScanCommand {
  private final String id;
  private final String action;

  public ScanCommand(String id, String action) {
    this.id = id;
    this.action = action;
  }

  public String getId() {
    return id;
  }

  public String getAction() {
    return action;
  }
}
