/*
 * Handles scanner broadcasts as well as system package and media broadcasts for the antivirus
 * feature. Install scan results add infected installed apps to CydeRelApp's package set. Mount
 * scan results go to ScanResultTask, which counts, logs, stores and uploads infected items off the
 * main thread, then notifies. Package installs may start a single-package scan, and package
 * removals lower the app count and post the new infected total to the tiles handler. Media mounts
 * may start a full scan. The static scanInProgress and appContext fields are shared by every
 * receiver instance and task.
 */
package com.cyderel.mobile.mobilesecurity.antivirus;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.brarilia.mavapi.APCPackageObserver;
import com.cyderel.account.AccountSettingsConstants;
import com.cyderel.account.LicenseTools;
import com.cyderel.antivirusmodule.utils.ScanManager;
import com.lantavia.scanner.ScanItem;
import com.cyderel.common.DeviceUtils;
import com.cyderel.logging.AppLogger;
import com.cyderel.utils.ConnectionSettings;
import com.cyderel.utils.logging.EventTypes;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.cyderel.utils.logging.ExceptionManager;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.antivirus.malware.MalwareInfo;
import com.cyderel.mobile.mobilesecurity.antivirus.malware.ReportUploader;
import com.cyderel.mobile.mobilesecurity.dataupload.APKInfoUploadService;
import com.cyderel.mobile.mobilesecurity.dataupload.ApkNameResolver;
import com.cyderel.mobile.mobilesecurity.tiles.BGMainTilesController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CydeRelAntivirusReceiver extends BroadcastReceiver {

    /**
     * This is static, so it lives across receiver instances. It is true from a mount scan's first
     * progress broadcast until its result, so each mount scan shows its status once.
     */
    private static boolean scanInProgress;

    /**
     * Set by each ScanResultTask constructor and read by processResults in the background, so the
     * most recently built task's context is the one in use.
     */
    private static Context appContext;

    private int notificationId = 1001;

    CydeRelApp app;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The cast requires the application object to be a CydeRelApp; any other application class
        // would throw ClassCastException here.
        app = ((CydeRelApp) context.getApplicationContext());

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String action = intent.getAction();

        // With no action, none of the branches below can match, so the method returns early.
        if (action == null) return;

        AppLogger.log("ANTIVITUS_RECEIVER", " ON RECEIVE  CALL : Action: " + action, Log.DEBUG);

        if (action.equals("com.lantavia.scanner.ON_INSTALL_SCAN_PROGRESS")) {

        }

        if (action.equals("com.lantavia.scanner.ON_MOUNT_SCAN_PROGRESS")) {
            // Only the first progress broadcast of a mount scan posts the status. The notification
            // title is the started text plus "... ", and its body is the plain text.
            if (!scanInProgress) {
                scanInProgress = true;
                AntivirusNotifications.showStatus(context, context.getResources().getString(R.string.main_av_on_scan_started_notification) + "... ",
                        context.getResources().getString(R.string.main_av_on_scan_started_notification));
            }
        }

        if (action.equals("com.lantavia.scanner.ON_INSTALL_SCAN_RESULT")) {
            // An infected install joins the app count that PACKAGE_REMOVED lowers; the storage
            // results stay as they are.
            ArrayList<ScanItem> results = (ArrayList<ScanItem>) intent.getSerializableExtra("RESULT_LIST");
            for (ScanItem item : results) {
                // These are the same four result codes that processResults counts as infected.
                // Items with a null path are skipped.
                if (item.path != null && (item.code == 1 || item.code == 2 || item.code == 4 || item.code == 8)) {
                    // The installed app list is fetched again for each infected item. A package is
                    // added when its sourceDir equals the scanned path exactly.
                    for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                        if (item.path.equals(info.sourceDir)) {
                            CydeRelApp.getInstance().addPackage(info.packageName);
                        }
                    }
                }
            }
        }

        if (action.equals("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT")) {
            // Cleared here so that the next mount scan's first progress broadcast shows its status
            // again.
            scanInProgress = false;
            ArrayList<ScanItem> results = (ArrayList<ScanItem>) intent.getSerializableExtra("RESULT_LIST");
            // Result handling moves to a background thread. The task's constructor reads the
            // license values here, on the receiver's thread.
            new ScanResultTask(context, results).execute();
        }


        if (action.equals("android.intent.action.PACKAGE_ADDED")) {

            final SharedPreferences prefs = context.getSharedPreferences("BG_SETTINGS", Context.MODE_PRIVATE);

            // When the setting is missing it defaults to true, so install scans run unless they
            // were turned off.
            boolean onInstallScan = prefs.getBoolean("onInstallScan", true);

            if (onInstallScan) {

                final SharedPreferences licPrefs = context.getSharedPreferences("license.dat",
                        Context.MODE_PRIVATE);
                if (licPrefs == null)
                    return;
                String deviceId = licPrefs.getString("device_id_href", "");
                String deviceHash = DeviceUtils.getDeviceHash(context);
                // A missing device id defaults to "", which blocks the scan, as does an empty
                // device hash.
                if (!deviceId.isEmpty() && !deviceHash.isEmpty()) {
                    // A data string such as "package:com.example.app" becomes "com.example.app".
                    final String pkgName = intent.getDataString().replace("package:", "");
                    if(ConnectionSettings.canUseNetwork(context)) {
                        ScanManager.Companion.scanPackage(context, pkgName);
                    }else {
                        // When the network may not be used, no scan runs; an event naming the
                        // package is logged instead.
                        EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.AV_COULD_NOT_SCAN.getLocalizedName(context),pkgName), EventTypes.EVENT_TYPE.ANTIVIRUS);
                    }
                }
            }


            // The upload service and observer run for every install, whatever the scan setting and
            // registration state.
            Intent newApk = new Intent(context, APKInfoUploadService.class);
            newApk.setAction(intent.getAction());
            newApk.putExtra("package", intent.getData().toString());
            context.startService(newApk);
            APCPackageObserver.onAppModified(context, intent.getData().getSchemeSpecificPart(), action);

        }

        if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            final String removedPkg = intent.getDataString().replace("package:", "");
            // The package name's hashCode is used as the notification id, so a notification posted
            // under that id for this package is removed.
            nm.cancel(removedPkg.hashCode());

            Intent removedApk = new Intent(context, APKInfoUploadService.class);
            removedApk.setAction(intent.getAction());
            removedApk.putExtra("package", intent.getData().toString());
            context.startService(removedApk);
            APCPackageObserver.onAppModified(context, removedPkg, action);

            CydeRelApp.getInstance().removePackage(intent.getData()
                    .getSchemeSpecificPart());

            // The total posted to the tiles is the remaining malicious app count plus the
            // malicious file count.
            int numberOfMaliciousApps = (CydeRelApp.getInstance().getMaliciousAppCount() +
                    CydeRelApp.getInstance().getMaliciousFileCount());
            Message message = new Message();
            Bundle bundle = new Bundle();
            // The tiles handler reads the "message" and "infected" keys from this bundle carried
            // in obj.
            bundle.putString("message", "Scan status: ");
            bundle.putInt("infected", numberOfMaliciousApps);
            message.obj = bundle;
            postToHandler(message);
        }

        if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
            SharedPreferences preferences = context.getSharedPreferences("appSettings",Context.MODE_PRIVATE);
            // When the setting is missing it defaults to 7.
            int onAccess = preferences.getInt(AccountSettingsConstants.modules_names[3] + "_settings", 7);
            final SharedPreferences licPrefs = context.getSharedPreferences("license.dat",
                    Context.MODE_PRIVATE);
            if (licPrefs == null)
                return;
            boolean flagAccess;
            // Shifting right by 2 turns 7 into 1 (enabled) and 3 into 0 (disabled). A stored 15
            // becomes 3, which also disables it, so only values 4 to 7 enable the scan.
            onAccess = (onAccess >> 2);
            if (onAccess == 1) {
                flagAccess = true;
            } else {
                flagAccess = false;
            }
            String deviceId = licPrefs.getString("device_id_href", "");
            String deviceHash = DeviceUtils.getDeviceHash(context);
            // A full scan of apps and files starts only when the device is registered, the hash
            // exists, the shifted setting is 1 and network use is allowed.
            if (deviceId != null && deviceHash != null && deviceId != "" && deviceHash != "" && flagAccess) {
                if(ConnectionSettings.canUseNetwork(context)) {
                    ScanManager.Companion.scanAllAppsAndFiles(context);
                }

            }
        }
    }

    /**
     * The constructor reads the license values on the caller's thread. The start and finish
     * callbacks to CydeRelApp run on the main thread, and processResults runs in the background.
     */
    static class ScanResultTask extends AsyncTask<Void, Void, Void> {

        /**
         * Both counters are written in processResults on the background thread and read in
         * showResult after it completes.
         */
        int infectedCount = 0;
        int scannedCount = 0;
        CharSequence resultTitle = null;
        CharSequence resultMessage = null;
        ArrayList<ScanItem> results;

        /**
         * Taken when the task is built, so the report timestamp and the finish callback share one
         * scan time.
         */
        Date scanDate = new Date();

        SharedPreferences prefs;
        String username;
        String deviceId;
        String deviceHash;
        String deviceKey;

        public ScanResultTask(Context appContext, ArrayList<ScanItem> results) {
            // This overwrites the shared static context before it is used to read the license
            // preferences below.
            CydeRelAntivirusReceiver.appContext = appContext;
            this.results = results;
            // The license values need the context, so they are read once it is set
            prefs = appContext.getSharedPreferences("license.dat",
                    Context.MODE_PRIVATE);
            username = prefs.getString("user_id", "");
            deviceId = prefs.getString("device_id", "");
            deviceHash = DeviceUtils.getDeviceHash(appContext);
            // The secret is only kept to pass to ReportUploader with the hash, user id and device
            // id.
            deviceKey = LicenseTools.getSecret(appContext);
        }

        @Override
        protected void onPreExecute() {
            CydeRelApp.getInstance().onStorageScanStarted();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return runScan(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected Void runScan(Void... voids) {
            processResults(results);
            // Void tasks have no value, so null is returned. The results live in the task's
            // fields.
            return null;
        }

        protected void showResult(Void result) {
            // showResult reports the counts gathered by processResults, together with the time the
            // task was built.
            CydeRelApp.getInstance().onStorageScanFinished(scannedCount, infectedCount, scanDate,1);
        }

        private void processResults(ArrayList<ScanItem> results) {
            ArrayList<ScanItem> infectedItems = new ArrayList<>();
            JSONArray jsonInfectedFiles = new JSONArray();
            for (final ScanItem scanItem : results) {
                // Every item counts as scanned, errors included; for example, five results with
                // one error give scannedCount 5.
                scannedCount++;
                // A null path marks a scan error. It is logged with its code's message and never
                // counted as infected.
                if (scanItem.path == null) {
                    ExceptionManager.LogMessageH("CydeRelAntivirusReceiver",
                            "Scan error: " + MalwareInfo.getErrorMessage(scanItem.code));
                } else {
                    String packageName = null;
                    // The resolved name becomes the report's "filename" field.
                    packageName = ApkNameResolver.getName(appContext, scanItem.path);
                    if (scanItem.code == 1 || scanItem.code == 2
                            || scanItem.code == 4
                            || scanItem.code == 8) {
                        EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.AV_SDCARD_INFECTED.getLocalizedName(appContext),
                                ApkNameResolver.getName(appContext, scanItem.path), FileUtil.InfectionType.getLabel(appContext, scanItem.code)
                                , scanItem.threat), EventTypes.EVENT_TYPE.ANTIVIRUS);
                        infectedCount++;

                        infectedItems.add(scanItem);
                        // The growing list is published after each infected item so progress shows
                        // early. It is published again after the loop, so a clean scan still
                        // stores an empty list.
                        CydeRelApp.getInstance().setStorageScanResults(infectedItems);

                        // UTC formatting without a zone suffix keeps the report's "date"
                        // independent of the device's time zone.
                        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH" +
                                ":mm:ss");
                        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String scanDateString = utcFormat.format(scanDate);

                        JSONObject itemInfectedJson = new JSONObject();
                        try {
                            itemInfectedJson.put("scanType", "ON_DEMAND");
                            itemInfectedJson.put("date", scanDateString);
                            itemInfectedJson.put("filename", packageName);
                            itemInfectedJson.put("malware", scanItem.code);
                            itemInfectedJson.put("criticality", "HIGH_RISK");
                            itemInfectedJson.put("malwareName", scanItem.threat);
                            itemInfectedJson.put("malwareType", MalwareInfo.getMalwareType(scanItem.code));
                        } catch (JSONException e) {
                            ExceptionManager.LogErrorH(e);
                        }
                        jsonInfectedFiles.put(itemInfectedJson);
                    }
                }
            }

            CydeRelApp.getInstance().setStorageScanResults(infectedItems);

            // The upload runs on its own thread whenever Wi-Fi or mobile data is enabled, even
            // when the array is empty.
            if(ConnectionSettings.hasWirelessOr3GEnabled(appContext))
                new Thread(new ReportUploader(appContext,jsonInfectedFiles,deviceHash, deviceKey,
                        username,deviceId)).start();

            // A clean scan logs the clean event and posts a status notification using the same
            // string for title and body.
            if (infectedCount == 0) {
                EventsLoggingManager.WriteEventWithTimestamp(EventTypes.EVENT.AV_SDCARD_CLEAN.getLocalizedName(
                        appContext), EventTypes.EVENT_TYPE.ANTIVIRUS);
                resultTitle = appContext.getString(R.string.no_malware);
                resultMessage = appContext.getString(R.string.no_malware);
                AntivirusNotifications.showStatus(appContext, resultTitle, resultMessage);
            } else {
                // For example, 3 infected items format the malware_found string with 3, and that
                // text is used for both the title and the body of the alert.
                resultTitle = String.format(appContext.getString(R.string.malware_found),
                        infectedCount);
                resultMessage = resultTitle;
                AntivirusNotifications.showAlert(appContext, appContext.getString(R.string
                        .app_name), resultTitle, resultMessage,1);
                // The event carries the total number of results and the infected count, as ScanService's does.
                EventsLoggingManager.WriteEventWithTimestamp(String.format(EventTypes.EVENT.SCANN_FINISHED.getLocalizedName(appContext),
                        results.size(), infectedCount), EventTypes.EVENT_TYPE.ANTIVIRUS);
            }
        }
    }

    /**
     * A copy is sent, and it is dropped without notice when the tiles controller has no handler.
     */
    private void postToHandler(Message message) {
        final Message msgCopy = new Message();
        // The caller's Message is not sent itself; the copy takes its fields, including the bundle
        // in obj.
        msgCopy.copyFrom(message);
        if (BGMainTilesController.handler != null) {
            BGMainTilesController.handler.sendMessage(msgCopy);
        }
    }
}
