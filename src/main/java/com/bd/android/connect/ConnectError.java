/*
 * A checked exception that carries only a message.
 */
package com.bd.android.connect;

public class ConnectError extends Exception {
  public ConnectError(String message) {
    super(message);
  }
}
