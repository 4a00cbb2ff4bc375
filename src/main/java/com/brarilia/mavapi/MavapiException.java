/*
 * An engine error whose message ends with the code: code 5 with "load failed" reads "load failed
 * (code 5)".
 */
package com.brarilia.mavapi;

/** Failure of the MAVAPI engine; {@link #code} is the engine's return code. */
public class MavapiException extends Exception {
    public int code;

    public MavapiException(int code, String message) {
        super(message + " (code " + code + ")");
        this.code = code;
    }
}
