/*
 * A started service that ends each start request at once without reading the intent; onBind
 * returns null, so clients cannot bind to it.
 */
package com.cyderel.mobile.mobilesecurity.dataupload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told of every package added or removed (the action, and "package:<name>" in the "package"
 * extra). Nothing in the app says where or how it uploads them, so it stops at once.
 */
public class APKInfoUploadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        // If the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }
}
