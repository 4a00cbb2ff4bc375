/*
 * An Android service, bound through a Messenger and started sticky, turns numbered requests into
 * backup, restore and quota-refresh work on new threads. It reports progress and results to
 * registered client Messengers or, when none remain, as a notification. One static partial wake
 * lock is shared. onStartCommand creates it, the handler acquires it once per request, and each
 * worker thread releases exactly the acquires taken for it, so the default reference count returns
 * to its prior level. Operation state 1 means running: a batch request skips running operations,
 * and a single request stops them instead.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.mobile.mobilesecurity.backup.ODBackupOperation;
import com.cyderel.mobile.backup.R;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import androidx.core.app.NotificationCompat;

import com.cyderel.mobile.backup.BackupNotifications;

import com.cyderel.logging.AppLogger;

import java.util.ArrayList;

public class ODBackupService extends Service{
    /**
     * The class object serves as the lock, taken only in onStartCommand and onDestroy around
     * wake-lock setup or release and the replacement of the client list.
     */
    private static final Object LOCK = ODBackupService.class;

    private Context context = null;

    /**
     * Static and set from elsewhere; passed to BackupNotifications with each result notification.
     */
    public static Class activityClass = null;
    public static Class receiverClass = null;
    private NotificationManager notificationManager;

    /**
     * Changed by the handler on register and unregister, and by worker threads when dead clients
     * are dropped in notifyClientsWithResult.
     */
    private ArrayList<Messenger> clients = new ArrayList<Messenger>();

    /**
     * Static, so shared by every instance. It stays null until the first onStartCommand, and every
     * acquire or release checks for that first.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Releases one reference only while the lock is held, and ignores any exception from the
     * release.
     */
    private static void releaseWakeLock()
    {
        if(wakeLock != null && wakeLock.isHeld())
        {
            try
            {
                wakeLock.release();
            }
            catch(Exception e)
            {

            }
        }
    }

    /**
     * Started by request 3. With 3 active operations, the lock sees 5 acquires: one from the
     * handler, one here and one per operation thread. This thread releases 2 and each operation
     * thread releases its own.
     */
    class BackupAllRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if(wakeLock != null)
                wakeLock.acquire();

            // The count is re-read from the manager on every iteration.
            for(int i = 0; i < ODBackupManager.getInstance(context).getActiveOperationCount(); i++)
            {
                // Each operation thread releases its own acquire when it finishes.
                if(wakeLock != null)
                    wakeLock.acquire();

                Thread newThread = new Thread(new BackupRunnable(i, true));
                newThread.start();
            }

            // Release this runnable's acquire and the one taken by the handler.
            releaseWakeLock();
            releaseWakeLock();
        }
    }

    /**
     * With skipIfRunning true, as in batch runs, a running operation is left alone. With false, as
     * for request 8, a request on a running operation stops it, so the request works as a
     * start/stop toggle.
     */
    class BackupRunnable implements Runnable
    {
        private int operationIndex = 0;
        private boolean skipIfRunning = false;

        public BackupRunnable(int operationIndex, boolean skipIfRunning)
        {
            this.operationIndex = operationIndex;
            this.skipIfRunning = skipIfRunning;
        }

        @Override
        public void run()
        {
            ODBackupOperation currentOperation = ODBackupManager.getInstance(context).getActiveOperation(operationIndex);

            // state 1 means the operation is running
            if(currentOperation.getState() == 1)
            {
                if(skipIfRunning)
                {
                    releaseWakeLock();
                    return;
                }

                currentOperation.stop();
                notifyClients(7);
                releaseWakeLock();
                return;
            }

            // Marking the operation running before doBackup lets a second request for the same
            // index see state 1. Code 7 tells clients that a state has changed.
            currentOperation.setState(1);
            notifyClients(7);

            // Only SecurityException is caught here, after which the quota refresh, notifications
            // and release still run.
            try
            {
                currentOperation.doBackup();
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }

            ODBackupManager.RefreshQuota();

            notifyClients(7);
            // Code 5 carries a backup result, true for any final state other than 4. The flag only
            // affects the notification text.
            notifyClientsWithResult(5, currentOperation.getState() != 4);

            // Recorded after every completed run, whatever the result.
            ODBackupManager.setLastBackupTimestamp(System.currentTimeMillis());

            releaseWakeLock();
        }
    }

    /**
     * Started by request 4; mirrors BackupAllRunnable over the manager's restore list, with the
     * same wake-lock accounting.
     */
    class RestoreAllRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if(wakeLock != null)
                wakeLock.acquire();

            for(int i = 0; i < ODBackupManager.activeRestoreOperations.size(); i++)
            {
                // Each operation thread releases its own acquire when it finishes.
                if(wakeLock != null)
                    wakeLock.acquire();

                Thread newThread = new Thread(new RestoreRunnable(i, true));
                newThread.start();
            }

            // Release this runnable's acquire and the one taken by the handler.
            releaseWakeLock();
            releaseWakeLock();
        }
    }

    class RestoreRunnable implements Runnable
    {
        private int operationIndex = 0;
        private boolean skipIfRunning = false;

        public RestoreRunnable(int operationIndex, boolean skipIfRunning)
        {
            this.operationIndex = operationIndex;
            this.skipIfRunning = skipIfRunning;
        }

        @Override
        public void run()
        {
            // Indexes the restore list directly, with msg.arg1 as the index for request 9.
            ODBackupOperation currentOperation = ODBackupManager.activeRestoreOperations.get(operationIndex);

            if(currentOperation.getState() == 1)
            {
                if(skipIfRunning)
                {
                    releaseWakeLock();
                    return;
                }

                currentOperation.stop();
                notifyClients(7);
                releaseWakeLock();
                return;
            }

            currentOperation.setState(1);
            notifyClients(7);

            currentOperation.doRestore();

            notifyClients(7);
            // Code 6 carries a restore result, judged as in the backup path.
            notifyClientsWithResult(6, currentOperation.getState() != 4);

            releaseWakeLock();
        }
    }

    /**
     * Started by request 10; refreshes quota, then tells clients to update.
     */
    class RefreshQuotaRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if(wakeLock != null)
                wakeLock.acquire();

            ODBackupManager.RefreshQuota();

            notifyClients(7);

            // Release this runnable's acquire and the one taken by the handler.
            releaseWakeLock();
            releaseWakeLock();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the service. Codes: 1 registers and 2 unregisters replyTo, 3 backs up all
     * and 4 restores all, 8 and 9 handle one backup or restore at arg1, and 10 refreshes quota.
     */
    private class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg){
            switch(msg.what)
            {
                case 1:
                    // Duplicate registrations are ignored; Messenger equality compares the
                    // underlying binders.
                    if(clients.contains(msg.replyTo) == false)
                    {
                        clients.add(msg.replyTo);
                    }
                    break;
                case 2:
                    clients.remove(msg.replyTo);
                    // Leaves foreground state and removes its notification on any unregister, even
                    // when other clients remain.
                    stopForeground(true);
                    break;
                case 3:
                    // Every case that starts a thread acquires first, and the thread started
                    // releases that acquire when it ends.
                    if(wakeLock != null)
                        wakeLock.acquire();

                    Thread newThread = new Thread(new BackupAllRunnable());
                    newThread.start();
                    break;
                case 4:
                    if(wakeLock != null)
                        wakeLock.acquire();

                    Thread newRestoreThread = new Thread(new RestoreAllRunnable());
                    newRestoreThread.start();
                    break;
                case 8:
                {
                    if(wakeLock != null)
                        wakeLock.acquire();

                    Thread newBackupOperationThread = new Thread(new BackupRunnable(msg.arg1, false));
                    newBackupOperationThread.start();
                } break;
                case 9:
                {
                    if(wakeLock != null)
                        wakeLock.acquire();

                    Thread newBackupOperationThread = new Thread(new RestoreRunnable(msg.arg1, false));
                    newBackupOperationThread.start();
                } break;
                case 10:
                {
                    if(wakeLock != null)
                        wakeLock.acquire();

                    Thread refreshQuotaThread = new Thread(new RefreshQuotaRunnable());
                    refreshQuotaThread.start();
                } break;
                default:
                    // Unknown codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Its binder is what onBind hands to clients.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * Always reports success, which only matters for codes 5 and 6.
     */
    void notifyClients(int requestCode)
    {
        notifyClientsWithResult(requestCode, true);
    }

    void notifyClientsWithResult(int requestCode, boolean backupSucceeded){
        // Walks backwards, so removing a dead client at index i does not shift entries still to be
        // visited.
        for( int i = clients.size()-1; i >= 0; i-- ) {
            try
            {
                // Clients receive only the code. The success flag is not sent to them and only
                // chooses the notification text below.
                Message msg = Message.obtain(null, requestCode, 0, 0);
                clients.get(i).send(msg);
            }
            catch (RemoteException e) {
                // the client is dead. remove it from the list
                clients.remove(i);
            }
        }

        // with no client listening, report the result as a notification
        if(clients.size() == 0)
        {
            // Both branches pass notification id 1005 and give the message twice.
            if(requestCode == 5)
            {
                String msg = backupSucceeded ?
                        getResources().getString(R.string.backup_OK) :
                        getResources().getString(R.string.backup_not_ok);

                BackupNotifications.simpleNotification(context, 1005, msg, msg, activityClass);
            }
            else if(requestCode == 6)
            {
                String msg = backupSucceeded ?
                        getResources().getString(R.string.restore_OK) :
                        getResources().getString(R.string.restore_not_OK);

                BackupNotifications.simpleNotification(context, 1005, msg, msg, activityClass);
            }
        }
    }

    /**
     * Only called on Android 8 and later, where a channel is needed. The channel uses
     * IMPORTANCE_NONE, and the service enters foreground with id 100001.
     */
    private void showForegroundNotification() {
        String CHANNEL_ID = "com.example.cyderel.mobilesecurity.onlinedrive";
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "My ODBackup Service", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert service != null;
        service.createNotificationChannel(chan);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentTitle((CharSequence) "OD service is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        int NOTIFICATION_ID = 100001;

        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(intent != null && intent.getAction() != null)
            AppLogger.log("ODBackup", "@onBind: " + intent.getAction().toString(), 3);

        return messenger.getBinder();
    }

    @Override
    public void onCreate()
    {
        // The application context is kept for worker threads, which use it for the manager, wake
        // lock and notifications.
        context = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    int startCount = 0;

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Before Android 8 no channel exists, so foreground state uses an empty Notification with
        // id 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ODBackupService.this.showForegroundNotification();
        } else {
            startForeground(11, new Notification());
        }

        // The static lock is created once per process and reused by later starts. Each start also
        // replaces the client list with an empty one, so clients registered before it must
        // register again to get messages.
        synchronized (LOCK) {
            if(wakeLock == null)
            {
                PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ODBACKUP_SERVICE");
            }
            clients = new ArrayList<Messenger>();
        }
        // START_STICKY lets the system recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        AppLogger.log("ODBackup", "onDestroy called", 3);
        synchronized (LOCK) {
            // Releases one reference only, so with reference counting the lock stays held while
            // worker threads still hold acquires.
            if(wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            else {
                AppLogger.log("ODBackup", "Wakelock reference is null", 3);
            }
        }

        // Remove the static notification
        notificationManager.cancel(R.string.app_name);

        super.onDestroy();
    }
}
