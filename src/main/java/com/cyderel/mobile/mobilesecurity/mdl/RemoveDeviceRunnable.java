/*
 * Runnable whose run method has an empty body, so running it does nothing.
 */
package com.cyderel.mobile.mobilesecurity.mdl;

public class RemoveDeviceRunnable implements Runnable{

    @Override
    public void run() {
    }
}
