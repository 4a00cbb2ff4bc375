/*
 * Carries the device to swap and the Handler that receives status messages. sendMessage wraps a
 * byte id under the key "msgId" in a Bundle placed in Message.obj rather than in the message's
 * data, so the receiving handler has to cast msg.obj to Bundle to read it. The Context argument is
 * not kept.
 */
package com.cyderel.mobile.mobilesecurity.intro.ui.swap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyderel.account.AssociatedDevice;

public class SwapDevicesRunnable implements Runnable {

	public AssociatedDevice devicesToSwap;
	public Handler handler;

	public SwapDevicesRunnable(Context context, Handler handler, AssociatedDevice devicesToSwap) {
		super();
		this.handler = handler;
		this.devicesToSwap = devicesToSwap;
	}

	@Override
	public void run() {
	}

	private void sendMessage(byte message) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putByte("msgId", message);
		msg.obj = b;
		handler.sendMessage(msg);
	}
}
