/*
 * Runs as an intent service that watches for microphone and camera use and posts a notification
 * made of an app name and a message. Each intent first rebuilds three lists of installed packages,
 * grouped by which of the two permissions they hold. It then reads the int extra "act_start_stop"
 * to start or stop microphone polling or camera watching; when the extra is absent, it restores
 * whichever of the two the "generalSettings" preferences have switched on. Microphone polling
 * repeats on micHandler, and a camera availability callback reacts to cameras becoming
 * unavailable; both hand the lists to a GetCPUsageTask with a BgResultHandler. The static
 * monitoringActive flag and the static registered callback outlive one service instance, so a
 * later intent can stop what an earlier one started.
 */
package com.cyderel.mobile.mobilesecurity.privacy;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyderel.mobile.mobilesecurity.R;

import java.util.LinkedList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PrivacyServiceMonitor extends IntentService {
    public BgHandlerMicrophone micHandler;
    /**
     * Passed to registerAvailabilityCallback, so camera callbacks are delivered on this handler's
     * thread.
     */
    public BgHandlerCamera cameraHandler;

    /**
     * The single microphone poll; it reposts itself while monitoringActive is true.
     */
    public BGRunnable micCheckRunnable;
    /**
     * Values of the "act_start_stop" extra read by onHandleIntent; the extra's absence, read as
     * -1, means restore from preferences instead.
     */
    public static final int ACTION_STOP_MIC_MONITORING=0;
    public static final int ACTION_START_MIC_MONITORING=1;
    public static final int ACTION_START_CAMERA_MONITORING=2, ACTION_STOP_CAMERA_MONITORING=3;

    /**
     * Set to 7 when a busy microphone starts a lookup and lowered by one on every poll, that same
     * one included. It goes 7 to 6, then reaches 0 six polls later, so the next lookup can start
     * at the earliest seven polls, about 35 seconds, after the last.
     */
    public int backoffCounter=0;
    /**
     * Static so it survives across service instances; true keeps the restore path from starting a
     * second poll chain, and false ends the chain at its next run.
     */
    public static boolean monitoringActive=false;
    public CameraManager.AvailabilityCallback mCameraCallBack;
    /**
     * Holds the last registered callback so a later intent, handled by an instance whose
     * mCameraCallBack is null, can still unregister it.
     */
    private static CameraManager.AvailabilityCallback sRegisteredCameraCallBack;

    /**
     * Rebuilt by getInstalledApps on every intent; a package goes into at most one of the three
     * lists.
     */
    public List<AppInfoUsage > cameraOnlyApps, micOnlyApps, micAndCameraApps;


    private class Perm {
        public String name;
        public boolean granted;

        public Perm(String name) {
            this.name = name;
        }
    }

    /**
     * Returns the three characters just before the first "%". For example, "cpu 12.5% x" has "%"
     * at index 8 and gives "2.5". If there is no "%", or it sits in the first three positions, the
     * start index is negative and substring throws.
     */
    public static String findAppUsage(String input_string){
        int index_of_percent=input_string.indexOf("%");
        return input_string.substring(index_of_percent-3,index_of_percent);
    }
    private void getInstalledApps(){
        PackageManager pm=getPackageManager();
        List<PackageInfo> lista_de_apps=pm.getInstalledPackages(PackageManager.GET_PERMISSIONS|PackageManager.GET_PROVIDERS);
        // The lists are replaced, not cleared, so a reference taken from an earlier call keeps the
        // old contents.
        cameraOnlyApps =new LinkedList<AppInfoUsage>();
        micOnlyApps=new LinkedList<AppInfoUsage>();
        micAndCameraApps =new LinkedList<AppInfoUsage>();

        for(PackageInfo app_info:lista_de_apps){

            // Substring match, so any package whose name contains "cyderel" is skipped.
            if (app_info.packageName.contains("cyderel")){//sorry my apps!
                continue;
            }


            // The permission lookup runs again in each branch; packages that return -1 fall
            // through all three branches and are left out of every list.
            if (gettAppPermissions(app_info.packageName)==0){
                AppInfoUsage new_mic_app=new AppInfoUsage(getAppLabel(app_info.packageName),app_info.packageName);
                micOnlyApps.add(new_mic_app);
                // The removals keep a package in only one list if it is met more than once.
                removeApp(cameraOnlyApps,new_mic_app);
                removeApp(micAndCameraApps,new_mic_app);

            }
            else if (gettAppPermissions(app_info.packageName)==1){
                AppInfoUsage new_camera_app=new AppInfoUsage(getAppLabel(app_info.packageName),app_info.packageName);
                cameraOnlyApps.add(new_camera_app);
                removeApp(micOnlyApps,new_camera_app);
                removeApp(micAndCameraApps,new_camera_app);

            }

            else if (gettAppPermissions(app_info.packageName)==2){
                AppInfoUsage new_mic_camera_app=new AppInfoUsage(getAppLabel(app_info.packageName),app_info.packageName);
                micAndCameraApps.add(new_mic_camera_app);
                removeApp(cameraOnlyApps,new_mic_camera_app);
                removeApp(micOnlyApps,new_mic_camera_app);
            }
        }



    }

    /**
     * @return 0 for mic, 1 for camera only, 2 for both,-1 for nothing
     */
    private int gettAppPermissions(String package_name) {
        boolean has_mic=false;
        boolean has_camera=false;
        int result=-1;

        // Only permissions that are both requested and granted count, and names are matched by
        // substring. Any exception, such as a package that has gone, leaves both flags false, and
        // the result is -1.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(package_name, PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;//here all perm
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {

                    String permission=permissions[i];
                    // requestedPermissionsFlags runs parallel to requestedPermissions, index for
                    // index.
                    if ((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0){
                        if (permission.contains("RECORD_AUDIO")){
                            has_mic=true;
                        }
                        if (permission.contains("CAMERA")){
                            has_camera=true;
                        }
                    }


                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (has_mic && !has_camera){
            result=0;
        }
        else if (has_camera && !has_mic){
            result=1;
        }
        else if (has_camera && has_mic){
            result=2;

        }
        return result;
    }

    /**
     * The platform instantiates the service through this no-argument constructor; the name only
     * labels the worker thread.
     */
    public PrivacyServiceMonitor() {
        this("PrivacyServiceMonitor");
    }
    public PrivacyServiceMonitor(String name) {
        super(name);
        // Handlers made here take the constructing thread's looper; onHandleIntent runs on the
        // worker thread and only posts to them.
        micHandler=new BgHandlerMicrophone();
        cameraHandler=new BgHandlerCamera();
        micCheckRunnable=new BGRunnable();
    }


    /**
     * Uses notification id 1 every time, so each new alert replaces the one before.
     */
    private void notifyUser(String message){
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, null)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.privacy_monitor_notification_title))
                        .setContentText(message);

        NotificationManager managerCompat= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        managerCompat.notify(1,builder.build());
    }

    /**
     * Compares package names and removes only the first match; returning right after remove keeps
     * the for-each from going on over the changed list.
     */
    private boolean removeApp(List<AppInfoUsage> list_of_apps,AppInfoUsage info_of_removed){
        for (AppInfoUsage app_info:list_of_apps){
            if (app_info.getPackageName().compareTo(info_of_removed.getPackageName())==0){
                list_of_apps.remove(app_info);
                return true;
            }
        }
        return false;
    }

    /**
     * Carries one alert; run posts it only when appName has at least two characters, so the
     * default empty name produces no notification.
     */
    public class BgResultHandler implements Runnable {

        public String appName="", message="";

        @Override
        public void run() {
            if (appName.length()>1)
                notifyUser(appName + " " + message);
        }
    }


    /**
     * Handed to GetCPUsageTask; its handleMessage adds nothing to the base Handler.
     */
    public class BgCPUsageSender extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }
    private class BgHandlerMicrophone extends Handler {
        @Override
        public void handleMessage(Message msg) {
            synchronized (PrivacyServiceMonitor.this) {

                // An arg1 of 10 is the stop signal sent for ACTION_STOP_MIC_MONITORING, and any
                // other message turns monitoring on. Because this runs on the same thread as the
                // poll, a poll already posted still runs once and then does not repost.
                monitoringActive = msg.arg1 != 10;

            }
            super.handleMessage(msg);

        }
    }

    private class BgHandlerCamera extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }


    /**
     * Reacts each time a camera device becomes unavailable; becoming available only prints a line.
     */
    private class BGCameraCallBack extends CameraManager.AvailabilityCallback {
        @Override
        public void onCameraAvailable(@NonNull String cameraId) {
            super.onCameraAvailable(cameraId);
            System.out.println("Camera_available");
        }

        @Override
        public void onCameraUnavailable(@NonNull String cameraId) {
            super.onCameraUnavailable(cameraId);
            BgResultHandler result = new BgResultHandler();

            result.message = getString(R.string.privacy_monitor_notification_message_camera);
            System.out.println("MyTST_on_camera");
            // The app behind the camera is looked for as the microphone poll does, in camera mode.
            ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
            // Mode 1 selects camera handling and up to 50 running services are passed.
            // cameraOnlyApps goes in through the field afterwards, because the constructor only
            // takes the two lists with microphone permission.
            GetCPUsageTask getCPUsageTask=new GetCPUsageTask(micOnlyApps,micAndCameraApps,new BgCPUsageSender(),result,1,am.getRunningServices(50));
            getCPUsageTask.cameraOnlyApps=cameraOnlyApps;
            getCPUsageTask.start();

        }
    }

    /**
     * Returns "(unknown)" when the package cannot be found.
     */
    private String getAppLabel(String package_name) {
        PackageManager pm=getPackageManager();
        ApplicationInfo appInfo=null;


            try {
                appInfo = pm.getApplicationInfo(package_name, 0);
            } catch (PackageManager.NameNotFoundException e){

            }
        return appInfo != null ? pm.getApplicationLabel(appInfo).toString() : "(unknown)";
    }

    /**
     * Clears the usage figures of every entry in place.
     */
    private void resetAppList(List<AppInfoUsage> list_of_apps){
        for (AppInfoUsage app_info:list_of_apps) {
            app_info.resetUsage();
        }
    }
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
         // The lists are rebuilt before any action so the tasks started below see the current
         // installs.
         getInstalledApps();
        int action=intent.getIntExtra("act_start_stop",-1);
        String extra_intent_data="LQ_action="+action;
        if (action==-1){
            SharedPreferences settings = getApplicationContext().getSharedPreferences("generalSettings", MODE_PRIVATE);
            // A stored 10 means the microphone monitor is on. The monitoringActive check keeps a
            // poll chain already running in this process from getting a second one.
            if (settings.getInt("mic_monitor_settings",-1)==10 && !monitoringActive){
                monitoringActive=true;
                // The first poll runs one second later and each later one five seconds after the
                // last.
                micHandler.postDelayed(micCheckRunnable,1000);
            }
            // A stored 130 means camera monitoring is on, and it is registered again here.
            if (settings.getInt("camera_monitor_settings",-1)==130){
                mCameraCallBack=new BGCameraCallBack();
                startCameraMonitoring();
            }
            return;
        }
        else if (action==ACTION_START_MIC_MONITORING){
            monitoringActive=true;
            micHandler.postDelayed(micCheckRunnable,1000);
        }
        else if (action==ACTION_STOP_MIC_MONITORING){
            // Stopping goes through a message so the flag changes on the handler's thread, in
            // order with the queued polls.
            android.os.Message msg= micHandler.obtainMessage();
            msg.arg1=10;
            micHandler.sendMessage(msg);
        }
        else if (action==ACTION_START_CAMERA_MONITORING){
            mCameraCallBack=new BGCameraCallBack();
            startCameraMonitoring();
        }
        else if (action==ACTION_STOP_CAMERA_MONITORING){
            // A new service instance has no callback in the field; stopCameraMonitoring then
            // unregisters the one that the earlier start registered.
            stopCameraMonitoring();
            mCameraCallBack=null;
        }



    }

    private void startCameraMonitoring(){
        int status=-1;
        CameraManager cameraManager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
        if (Build.VERSION.SDK_INT >=21) {
            status=1;
        }
        // Callbacks will arrive on cameraHandler.
        cameraManager.registerAvailabilityCallback(mCameraCallBack,cameraHandler);
        sRegisteredCameraCallBack=mCameraCallBack;
    }
    private void stopCameraMonitoring(){
        CameraManager cameraManager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
        if (mCameraCallBack==null)
            mCameraCallBack=sRegisteredCameraCallBack;
        cameraManager.unregisterAvailabilityCallback(mCameraCallBack);
        sRegisteredCameraCallBack=null;
    }
    /**
     * Reports the microphone free only if a fresh 44.1 kHz mono recorder starts in the stopped
     * state and then reaches the recording state; failing either check gives false.
     */
    private boolean validateMicAvailability2(){
        boolean available = true;
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_DEFAULT, 44100);
        try{
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ){
                available = false;

            }

            recorder.startRecording();
            if(recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } catch(IllegalStateException e){
            monitoringActive=false;
            SharedPreferences settings = getApplicationContext().getSharedPreferences("generalSettings", MODE_PRIVATE);

            SharedPreferences.Editor edit=settings.edit();
            edit.putInt("mic_monitor_settings",11);
            edit.apply();
            e.printStackTrace();
        }finally{
            // Runs on every path so the recorder's native resources are freed even after an
            // exception.
            recorder.release();
        }

        return available;

    }



    private class BGRunnable implements Runnable {
        @Override
        public void run() {
            if (!validateMicAvailability2()){
                // A lookup starts only when no backoff is pending.
                if (backoffCounter==0){

                    backoffCounter+=7;
                    ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    // Takes up to 50 running services; their pids feed a memory query whose
                    // results are only printed, and the list itself goes to the task.
                    List<ActivityManager.RunningServiceInfo> procs = am.getRunningServices(50);

                    final int[] pids = new int[procs.size()];
                    for (int i = 0; i < procs.size(); i++) {
                        pids[i] = procs.get(i).pid;
                    }
                    Debug.MemoryInfo[] myMemInfo = am.getProcessMemoryInfo(pids);
                    for (Debug.MemoryInfo mem_info:myMemInfo){
                        System.out.println("Mem_usg:"+mem_info.getTotalPrivateClean());
                    }


                    BgResultHandler result=new BgResultHandler();
                    result.message = getString(R.string.privacy_monitor_notification_message_mic);
                    // Mode 0 selects microphone handling; the task gets the two lists of apps that
                    // hold the microphone permission.
                    GetCPUsageTask getCPUsageTask=new GetCPUsageTask(micOnlyApps,micAndCameraApps,new BgCPUsageSender(),result,0,procs);
                    getCPUsageTask.start();


                }
            }
            if (backoffCounter>0)
                backoffCounter--;

            // Reposting comes last, so a stop message handled before this run ends the chain here.
            if (monitoringActive)
                micHandler.postDelayed(this, 5000);
        }
    };
}
