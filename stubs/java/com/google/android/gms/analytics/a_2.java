// Stand-in for Google Analytics' campaign-tracking receiver (obfuscated name a_2), which
// ReferrerReceiver forwards the install-referrer intent to. The implementation AAR is not served;
// forwarding does nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class a_2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
