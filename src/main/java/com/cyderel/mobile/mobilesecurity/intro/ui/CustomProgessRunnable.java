/*
 * A base Runnable whose run does nothing; it keeps a context and a handler and posts byte message
 * ids to that handler, optionally with text.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CustomProgessRunnable implements Runnable {

    public Context mContext = null;
    public Handler mHandler = null;

    public CustomProgessRunnable(Context c, Handler h) {
        mContext = c;
        mHandler = h;
    }

    public void run() {
    }

    /**
     * The id travels in a Bundle under the key msgId set as msg.obj, not as the message data, so
     * the receiver must read obj.
     */
    public void sendMessage(byte msgId) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putByte("msgId", msgId);
        msg.obj = b;
        mHandler.sendMessage(msg);
    }

    public void sendMessage(byte msgId, String strMsg) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putByte("msgId", msgId);
        b.putString("msgVal", strMsg);
        msg.obj = b;
        mHandler.sendMessage(msg);
    }

}
