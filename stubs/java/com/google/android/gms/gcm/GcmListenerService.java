// Stand-in for play-services-gcm's GcmListenerService (not served). A started intent (the
// c2dm RECEIVE broadcast relayed to the service) is handed to onMessageReceived as sender and extras.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start with an intent counts as a message here, whatever its action or message
        // type; the library also routes to onDeletedMessages, onMessageSent and onSendError.
        if (intent != null) {
            Bundle data = intent.getExtras();
            onMessageReceived(intent.getStringExtra("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
