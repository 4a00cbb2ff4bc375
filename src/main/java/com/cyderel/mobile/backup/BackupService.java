package com.cyderel.mobile.backup;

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

import java.util.ArrayList;

/**
 * Bound and started service. Clients talk to it through Messenger messages, each backup or restore
 * runs on its own thread, and results go to the registered clients, or to a system notification
 * when none are left.
 */
public class BackupService extends Service{

	public static Class activityRootClassObject;	
	public static Class activityClassObject;
	public Context context;
	public static PowerManager.WakeLock wakeLock;				/** the WakeLock allows the service to act continuously even if the device falls asleep*/
	public NotificationManager notificationManager;	/** The notification manager used to clear the app notification when the service is destroyed**/
	/**
	 * The class object guards creation and release of the static wake lock, so it is the same
	 * monitor for every instance of the service.
	 */
	public static final Object lock = BackupService.class;
	public BackupManager bkManager;
	public Thread calendarThread;
	public Thread messagesThread;
	public Thread contactsThread;	
	
	/** Message Handler **/
	private class IncomingHandler extends Handler{
		
		/** the handle message method handles the messages recieved from the Activity 
		 * */
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_REGISTER_CLIENT:
				
				// A client that registers twice still gets each message only once.
				synchronized(lock){
					if(!clients.contains(msg.replyTo)){
						clients.add(msg.replyTo);
					}
				}
				break;
			case MSG_UNREGISTER_CLIENT:
				
				synchronized(lock){
					clients.remove(msg.replyTo);
				}
				// Any client unregistering drops foreground status, even if other clients are
				// still registered.
				stopForeground(true);
				break;
			case MSG_START_BACKUP:				
				// The wake lock stays null until onStartCommand has run, so a service that was
				// only bound runs the work without one.
				if(wakeLock != null)
					wakeLock.acquire();

				// Start background thread that runs the backup
				new Thread(new BackupRunnable()).start();
				break;
			case MSG_START_BACKUP_SINGLE:
				
				if(wakeLock != null)
					wakeLock.acquire();
				// The thread is kept by operation title so the MSG_IS_*_THREAD_ALIVE queries can
				// report on it. Other titles are started but not tracked.
				Thread t = new Thread(new BackupSingleRunnable(msg.arg1));
				if(bkManager == null)
					bkManager = BackupManager.getInstance(context);
				BackupOperation btmp = bkManager.getActiveOperation(msg.arg1);
				if(btmp.getOperationTitle().compareTo("Calendar") == 0)
					calendarThread = t;
				else if(btmp.getOperationTitle().compareTo("Messages") == 0)
					messagesThread = t;
				else if(btmp.getOperationTitle().compareTo("Contacts") == 0)
					contactsThread = t;
				t.start();					

				break;
			case MSG_START_RESTORE:				
				if(wakeLock != null)
					wakeLock.acquire();

				// Start background thread that runs the restore
				new Thread(new RestoreRunnable()).start();
				break;
			case MSG_START_RESTORE_SINGLE:
				
				if(wakeLock != null)
					wakeLock.acquire();

				// Start background thread that runs the restore
				new Thread(new RestoreSingleRunnable(msg.arg1)).start();
				break;
			case MSG_IS_CONTACTS_THREAD_ALIVE:
				
				// The reply's arg1 is 1 while the thread runs, and 0 if it was never started or
				// has finished.
				if(contactsThread != null && contactsThread.isAlive())
					notifyClientsThreadStatus(MSG_RET_CONTACTS_THREAD_ALIVE, 1);
				else
					notifyClientsThreadStatus(MSG_RET_CONTACTS_THREAD_ALIVE, 0);

				break;
				
			case MSG_IS_MESSAGES_THREAD_ALIVE:
								
				if(messagesThread != null && messagesThread.isAlive())
					notifyClientsThreadStatus(MSG_RET_MESSAGES_THREAD_ALIVE, 1);
				else
					notifyClientsThreadStatus(MSG_RET_MESSAGES_THREAD_ALIVE, 0);
					break;
					
			case MSG_IS_EVENTS_THREAD_ALIVE:
								
				if(calendarThread != null && calendarThread.isAlive())
					notifyClientsThreadStatus(MSG_RET_EVENTS_THREAD_ALIVE, 1);
				else
					notifyClientsThreadStatus(MSG_RET_EVENTS_THREAD_ALIVE, 0);					
				
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	private void startMyOwnForeground(){
		
			String CHANNEL_ID = "com.example.acmesoft.mobilesecurity.smallbackup";
			String CHANNEL_DESCRIPTION ="My Small Backup  Service";
			NotificationChannel serviceChannel = new NotificationChannel(
					CHANNEL_ID,
					CHANNEL_DESCRIPTION, 
					NotificationManager.IMPORTANCE_NONE); serviceChannel.setLightColor(Color.BLUE); serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(serviceChannel);

		int NOTIFICATION_ID = 100002;

		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)				
				.setOngoing(false)
				.setSmallIcon(R.drawable.ic_launcher_notification)
				.setContentTitle(getResources().getString(R.string.backup_service_running_notification))
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory(Notification.CATEGORY_SERVICE)				
				.setAutoCancel(true).build();
				
		// Id 100002 differs from the 1005 used for completion notifications, so neither replaces
		// the other.
		startForeground(NOTIFICATION_ID, notification);				
	}

	/** notifies all the current active clients as to the what operation needs to be performed
	 * @param what
	 */
	public void notifyClients(int what){
		notifyClients(what, true);
	}

	/**
	 * Drops one hold on the wake lock, if it is held. Any exception from releasing it is ignored so
	 * it cannot break the worker thread.
	 */
	private static void releaseWakeLock(){
		if(wakeLock != null && wakeLock.isHeld()){
			try{
				wakeLock.release();
			}catch(Exception ex){

			}
		}
	}


	/**
	 * The reply goes to every registered client, not only the one that asked; arg1 carries the
	 * thread status.
	 */
	public void notifyClientsThreadStatus(int status, int threadStatus) {
		
		// Walking backwards lets remove(i) drop a dead messenger without skipping the next one.
		synchronized(lock){
		for(int i = clients.size()-1; i >= 0; i--){			
			try{
				Message mtmp = Message.obtain(null, status, 0, 0);
				mtmp.arg1 = threadStatus;
				clients.get(i).send(mtmp);
			}catch(RemoteException e){
				clients.remove(i);
			}
		}
		}
		
	}


	/**
	 * This list is replaced with an empty one on every onStartCommand, which drops clients
	 * registered before that call.
	 */
	public ArrayList<Messenger> clients = new ArrayList<Messenger>();
	public int mValue = 0;	

	/**
	 * Clients must use the same values, since messages are matched on msg.what.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_START_BACKUP = 3;
	public static final int MSG_START_RESTORE = 4;
	public static final int MSG_BACKUP_DONE = 5;
	public static final int MSG_RESTORE_DONE = 6;
	public static final int MSG_TRIGGER_UPDATE = 7;
	public static final int MSG_START_BACKUP_SINGLE = 8;
	public static final int MSG_START_RESTORE_SINGLE = 9;
	public static final int MSG_START_NOT_POSSIBLE = 10;	
	public static final int MSG_REFRESH_QUOTA = 10;
	public static final int MSG_IS_MESSAGES_THREAD_ALIVE = 11;
	public static final int MSG_IS_CONTACTS_THREAD_ALIVE = 12;
	public static final int MSG_IS_EVENTS_THREAD_ALIVE = 13;
	
	public static final int MSG_RET_MESSAGES_THREAD_ALIVE = 14;
	public static final int MSG_RET_CONTACTS_THREAD_ALIVE = 15;
	public static final int MSG_RET_EVENTS_THREAD_ALIVE = 16;
	/**
	 * This is the object that receives interactions from clients.
	 */
	public final Messenger mMessenger = new Messenger(new IncomingHandler());


	@Override
	public IBinder onBind(Intent intent) {
		if(intent != null && intent.getAction() != null){
			if(intent != null && intent.getAction() != null){
				// builds a debug text whose result is not used
				new StringBuilder("@onBind: ").append(intent.getAction()).toString();
			}

		}
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate(){
		this.context=getApplicationContext();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}


	@Override
	public void onDestroy(){
		synchronized(lock) {
			if(wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		}
		notificationManager.cancel(R.string.app_name);

		super.onDestroy();
	}

	@SuppressLint("InvalidWakeLockTag") 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){

		// Notification channels exist only from API 26, so older versions start in the foreground
		// with a bare Notification.
		if(	Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			startMyOwnForeground();			
		}
		else {
			startForeground(201, new Notification());
		}
		synchronized(lock){

			if(wakeLock == null){
				// The wake lock is created once and kept static across service instances. PARTIAL
				// keeps the CPU running with the screen off.
				wakeLock = ((PowerManager)context.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BACKUP_SERVICE");
			}
			clients = new ArrayList<Messenger>();
		}
		bkManager = BackupManager.getInstance(this.context);		
		// START_STICKY lets the system recreate the service after it is killed, possibly with a
		// null intent, which is not read here.
		return START_STICKY;
	}

	@Override 
	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);
	}



	/** notifies all the current active clients as to what message(int) it needs to send to them
	 * @param what
	 */
	public void notifyClients(int what, boolean isOK){
		synchronized(lock){
			for(int i = clients.size()-1; i >= 0; i--){
				try{
					clients.get(i).send(Message.obtain(null, what, 0, 0));
				}catch(RemoteException e){
					clients.remove(i);
				}
			}
		}

		// The system notification is posted only when no client is listening. Both results use id
		// 1005, so a later result replaces an earlier one.
		if(clients.size() == 0){			
			if(what == MSG_BACKUP_DONE){
				String msg = isOK ? getResources().getString(R.string.backup_OK):getResources().getString(R.string.backup_not_ok);
				BackupNotifications.simpleNotification(this.context, 1005, msg , msg, activityClassObject);

			}
			else if(what == MSG_RESTORE_DONE){
				String msg = isOK ? getResources().getString(R.string.restore_OK):getResources().getString(R.string.restore_not_OK);
				BackupNotifications.simpleNotification(this.context, 1005, msg , msg, activityClassObject);

			}
		}
	}

	/** Background  threads used for backup and restore
	 */
	class BackupRunnable implements Runnable{

		public BackupRunnable(){		
		}

		@Override
		public void run() {
			if(wakeLock != null)
				wakeLock.acquire();

			// Starts one thread per active operation. The count is read again on each pass.
			for(int i = 0; i < BackupManager.getInstance(context).getActiveOperationCount(); i++){
				if(wakeLock != null)
					wakeLock.acquire();
				new Thread(new BackupSingleRunnable(i)).start();
			}
			// Each worker releases its own hold; drop the ones taken here and by the handler.
			releaseWakeLock();
			releaseWakeLock();

		}
	}

	class RestoreRunnable implements Runnable{

		public RestoreRunnable(){

		}

		@Override
		public void run(){
			if(wakeLock != null)
				wakeLock.acquire();

			int i;
			// Indexes into the static restore list as it stands when each thread starts.
			for(i = 0; i < BackupManager.activeRestoreOperations.size(); i++){
				if(wakeLock != null)
					wakeLock.acquire();
				new Thread(new RestoreSingleRunnable(i)).start();
			}
			// Each worker releases its own hold; drop the ones taken here and by the handler.
			releaseWakeLock();
			releaseWakeLock();

		}
	}	

	class BackupSingleRunnable implements Runnable{
		public int operationIndex = 0;

		public BackupSingleRunnable(int operationIndex){
			this.operationIndex = operationIndex;
		}

		@Override
		public void run() {
			boolean hasErrors = false;
			if(bkManager == null)
				bkManager = BackupManager.getInstance(context);
			BackupOperation tmp = bkManager.getActiveOperation(operationIndex);

			if(!BackupManager.isOperationPossible(tmp)){
				notifyClients(MSG_START_NOT_POSSIBLE);
				releaseWakeLock();
				return;
			}

			// State 6 is reported to clients as not possible, while state 1 returns silently.
			if(tmp.getState() == 6){
				notifyClients(MSG_START_NOT_POSSIBLE);
				releaseWakeLock();
				return;
			}

			if(tmp.getState() == 1){
				releaseWakeLock();
				return;
			}

			notifyClients(BackupService.MSG_TRIGGER_UPDATE);			
			// Setting state 1 before doBackup makes a second start for the same index return early
			// at the state 1 check.
			tmp.setState(1);
			try{								
				if(!tmp.doBackup())
					hasErrors = true;	
			}catch(SecurityException ex){
				ex.printStackTrace();
				hasErrors = true;
			}
			// A stopped run (state 6) goes back to 0 and any other failure ends in the error state
			// 4; on success the state doBackup left is kept.
			if(hasErrors)
				tmp.setState(tmp.getState() == 6 ? 0 : 4);

			notifyClients(BackupService.MSG_TRIGGER_UPDATE);			
			// isOK is false only when the final state is 4.
			notifyClients(BackupService.MSG_BACKUP_DONE, tmp.getState() != 4);
			// The timestamp is recorded even when the backup failed.
			BackupManager.setLastBackupTimestamp(System.currentTimeMillis());
			bkManager.persistOperationStates(context);
			//remove wake lock if not null
			releaseWakeLock();
		}		
	}

	class RestoreSingleRunnable implements Runnable{
		public int operationIndex = 0;

		public RestoreSingleRunnable(int operationIndex){
			this.operationIndex = operationIndex;
		}

		@Override
		public void run() {
			BackupOperation tmp = BackupManager.activeRestoreOperations.get(operationIndex);

			if(!BackupManager.isOperationPossible(tmp)){
				notifyClients(MSG_START_NOT_POSSIBLE);
				releaseWakeLock();
				return;
			}

			if(tmp.getState() == 1){
				releaseWakeLock();
				return;
			}

			notifyClients(BackupService.MSG_TRIGGER_UPDATE);			
			tmp.setState(1);
			// A stopped run (state 6) goes back to 0 and any other failure ends in the error state
			// 4; on success the state doRestore left is kept.
			if(!tmp.doRestore())
				tmp.setState(tmp.getState() == 6 ? 0 : 4);

			notifyClients(BackupService.MSG_TRIGGER_UPDATE);			
			notifyClients(BackupService.MSG_RESTORE_DONE, tmp.getState() != 4);

			//remove wake lock if not null
			releaseWakeLock();
		}
	}




}
