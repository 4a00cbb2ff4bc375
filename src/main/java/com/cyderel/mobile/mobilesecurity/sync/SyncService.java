package com.cyderel.mobile.mobilesecurity.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that hosts the sync adapter. It instantiates the syncadapter once and
 * returns its IBinder.
 *
 */
public class SyncService extends Service {
    public static final Object lock = new Object();
    public static SyncAdapter syncAdapter = null;

    /** {@inheritDoc} */
    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so syncAdapter is set by the time a client binds.
        return syncAdapter.getSyncAdapterBinder();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        super.onCreate();
        // The lock and the adapter are static, so only one adapter is built per process. Later
        // service instances reuse it, and the application context keeps it from holding on to a
        // service.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
