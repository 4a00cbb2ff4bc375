/*
 * Plain holder for an error reply: status, code and two message strings that start null.
 */
package com.cyderel.mobile.backup.error;

public class ServerError {

    public int status;
    public int code;
    public String message = null;
    public String developerMessage = null;
}
