/*
 * Holds one remote command's text, link, id and status version as public fields with no logic.
 */
package com.cyderel.mobile.mobilesecurity.gcm;

/**
 * A remote command as received, with the version the server last gave for its status.
 */
public class ReceivedCommands {
    public String command;
    public String commandHref;
    public String commandId;
    public int commandVersion;

    public ReceivedCommands() {
    }
}
