package com.cyderel.mobile.mobilesecurity.tel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import com.cyderel.device.DeviceUtils;
import com.cyderel.logging.AppLogger;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.callfilter.CallFilter;
import com.cyderel.mobile.mobilesecurity.db.LogsContract;
import com.cyderel.mobile.mobilesecurity.settings.ParentalControllSettings;
import com.cyderel.mobile.mobilesecurity.settings.SpamfilterSettings;
import com.cyderel.utils.logging.ExceptionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fields are reassigned on every onReceive, and the worker threads read them after it returns.
 */
public class TelephonyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static so the state survives across receiver instances; endCall reads it to tell whether a
     * ring arrived while another call was off-hook.
     */
    private static String lastCallState = TelephonyManager.EXTRA_STATE_IDLE;
    /**
     * While true, no new BlockCallThread starts, so a call blocked during a save is not saved by
     * this path.
     */
    private static boolean isSending = false;

    ParentalControllSettings settings;

    private Context context;
    SharedPreferences preferences;

    private BlockCallThread blockCallThread;

    CallFilter callFilter = new CallFilter();


    @Override
    public void onReceive(Context context, Intent intent) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == 0) {
            boolean isBlocked = false;
            AppLogger.log("TEL", "onReceive in TelephonyBroadcast receive call !!", 3);



            // Kept in a field because endCall, blockCall and the worker threads use it later.
            this.context = context;
            settings = ParentalControllSettings.getInstance(this.context);
            this.preferences = context.getSharedPreferences("BG_SETTINGS",0);
            callFilter.load(context);

            // Unsupported devices return after settings and the filter are loaded, but before any
            // call is inspected.
            if (!DeviceUtils.isSupported(this.context)) {

                return;
            }

            if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {

                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                    // Ringing calls pass 1 here and outgoing calls pass 2.
                    isBlocked = SpamfilterSettings.getInstance(context).isEnabled() && callFilter.isNumberBlocked(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), this.context, 1);
                    AppLogger.log("SPAM_FILTER", "is blocked number : " + isBlocked, 3);
                    if (isBlocked) {

                        String blockedNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                            AppLogger.log("TEL", "blocked " + isBlocked, 3);
                            boolean callEnded = endCall(blockedNumber);

                            if (callEnded) {

                                // On API 21+ the number is stored so the next IDLE broadcast
                                // records just this call through UploadBlockedCallThread instead
                                // of scanning the call log.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    SharedPreferences lastCallPrefs = this.context.getSharedPreferences("lastCallLogDate", 0);
                                    SharedPreferences.Editor editor = lastCallPrefs.edit();
                                    editor.putString("incommingBlockedNumber", blockedNumber);
                                    editor.commit();
                                }
                            if (!isSending) {

                                this.blockCallThread = new BlockCallThread();
                                this.blockCallThread.number = blockedNumber;
                                this.blockCallThread.direction = "INC";

                                this.blockCallThread.start();
                            }
                        }
                    }

                    // Updated only after the block attempt, so endCall sees the state from before
                    // this ring.
                    lastCallState = TelephonyManager.EXTRA_STATE_RINGING;
                } else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                    AppLogger.log("TEL", "uploadCallLogs will pe called", 3);
                    uploadCallLogs();
                    lastCallState = TelephonyManager.EXTRA_STATE_IDLE;
                } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                    lastCallState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                }
            }
            else if (intent.hasExtra(Intent.EXTRA_PHONE_NUMBER)) {
                SpamfilterSettings callSettings = SpamfilterSettings.getInstance(context);

                String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (callSettings.isEnabled()) {
                    if (callFilter.isNumberBlocked(number, this.context, 2)) {

                        // blockCall waits for the call to go off-hook, so it runs off the ordered broadcast.
                        new Thread(() -> {
                            if (blockCall(number)) {

                               if (!isSending) {

                                    this.blockCallThread = new BlockCallThread();
                                    this.blockCallThread.number = number;
                                    this.blockCallThread.direction = "OUT";
                                    this.blockCallThread.start();
                                }
                            }
                        }).start();
                    }
                }
            }
        } else {
            AppLogger.log("TEL", "No upload or save in database triggered because the READ_CALL_LOG permission is not available anymore!",3);
        }
    }
    /**
     * Synchronized on this receiver and sleeps one second before choosing how to record the call.
     */
    public void uploadCallLogs() {


        AppLogger.log("TEL", "uploadCallLogs called", 3);
        synchronized (this) {

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                AppLogger.log("TEL", "error: " + e.getMessage(), 3);
                e.printStackTrace();
            }
            AppLogger.log("TEL", "uploadCallLogs called will start thread", 3);
            SharedPreferences lastCallPrefs = this.context.getSharedPreferences("lastCallLogDate",0);

            String phoneNumber = lastCallPrefs.getString("incommingBlockedNumber",null);
            // A pending blocked number wins over the full call-log scan; on older APIs the scan
            // always runs.
            if ((Build.VERSION.SDK_INT >= 21) && (phoneNumber != null)) {

                TelephonyBroadcastReceiver.UploadBlockedCallThread uploadCallThread = new TelephonyBroadcastReceiver.UploadBlockedCallThread(phoneNumber);
                uploadCallThread.start();
            } else {

                TelephonyBroadcastReceiver.UploadCallLogThread uploadCallThread = new TelephonyBroadcastReceiver.UploadCallLogThread();
                uploadCallThread.start();
            }
        }
    }

    /**
     * Copies call-log rows newer than lastCallDate, oldest first, into the call table.
     * lastCallDate is committed after each row, so an interrupted scan resumes after the last
     * handled row.
     */
    private class UploadCallLogThread extends Thread {


        public UploadCallLogThread() {

        }

        public void run() {

            try {

                Thread.sleep(500L);
            } catch (InterruptedException e) {

                Log.e("TEL", "error: " + e.getMessage());
                ExceptionManager.LogErrorL(e);
            }

            String[] strFields = {
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.DATE,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.CACHED_NAME
            };

            SharedPreferences lastCallPrefs = TelephonyBroadcastReceiver.this.context.getSharedPreferences("lastCallLogDate",0);

            // 0 on first run, so every call-log row is read.
            Long lastCallDateInLong = lastCallPrefs.getLong("lastCallDate", 0);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != 0) {

                AppLogger.log("Upload Call Thread ", "Permission READ_CALL_LOG is not granted. Will return here with no further action!",3);
                return;
            }

            // Strict ">" keeps the last saved row from being copied twice. A row sharing that
            // exact millisecond is skipped as well.
            Cursor managedCursor = TelephonyBroadcastReceiver.this.context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    strFields,
                    CallLog.Calls.DATE + " > ?",
                    new String[] {Long.toString(lastCallDateInLong)},
                    CallLog.Calls.DATE + " ASC"
            );

            if (managedCursor == null) {

                Log.e("TEL", "managedCursor is null");
                return;
            }

            managedCursor.moveToFirst();
            managedCursor.isAfterLast();
            while (!managedCursor.isAfterLast()) {

                int phoneNumberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int callTypeCode = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                int callDate = managedCursor.getColumnIndex(CallLog.Calls.DATE);

                String phoneNumber = managedCursor.getString(phoneNumberIndex);
                String callType = managedCursor.getString(callTypeCode);
                Long callDateInLong = managedCursor.getLong(callDate);
                Date callDateTime = new Date(callDateInLong);
                String dir = null;

                // TYPE is parsed as an int. A type outside these four cases leaves dir null, and
                // null is stored.
                int dircode = Integer.parseInt(callType);
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        dir = "OUT";

                        break;
                    case CallLog.Calls.INCOMING_TYPE:
                        dir = "IN";
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        dir = "IN";
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        dir = "IN";
                        break;
                }

                boolean blocked = false;

                SpamfilterSettings callSettings = SpamfilterSettings.getInstance(context);
                // Blocked calls are always stored. Other calls are stored only when settings
                // exist, are enabled and log all calls. Skipped rows do not advance lastCallDate.
                if (callSettings.isEnabled() && isBlocked(phoneNumber, dircode)) {

                    blocked = true;
                } else if (settings == null || !settings.isEnabled() || !settings.isCalls_tracking()) {

                    // Calls that are neither blocked nor logged are skipped
                    managedCursor.moveToNext();
                    continue;
                }

                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // A date of 0 ms formats as "1970-01-01T00:00:00", since UTC is used whatever the
                // device zone.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String callDateFormatted = sdf.format(callDateTime);


                AppLogger.log("TEL", "Direction: " + callType, 3);
                AppLogger.log("TEL", "Phone number: " + phoneNumber, 3);
                AppLogger.log("TEL", "Date: " + callDateFormatted, 3);

                try {

                    ContentValues values = new ContentValues();
                    values.put("callerInfo", CydeRelApp.getInstance().getCallerName(phoneNumber));
                    values.put("callerNumber", phoneNumber);
                    values.put("callDirection", dir);
                    values.put("date", callDateFormatted);
                    values.put("blocked", Integer.valueOf(blocked ? 1 : 0));
                    values.put("callorsms", Integer.valueOf(0));
                    // A failed or null insert is only reported; lastCallDate still advances below,
                    // so the row is not retried.
                    Uri inserted = TelephonyBroadcastReceiver.this.context.getContentResolver().insert(LogsContract.CallsAndSms.CONTENT_URI, values);

                    AppLogger.log("TEL", "Uri: " + inserted.toString(), 3);
                } catch (Exception e) {
                    ExceptionManager.LogErrorL(e);
                }

                SharedPreferences.Editor editor = lastCallPrefs.edit();
                editor.putLong("lastCallDate", callDateInLong);
                editor.commit();

                if (blocked) {

                    // Runs after the row is stored, so the stored copy remains once the device
                    // entry is gone.
                    deleteLastCallLogEntry(phoneNumber);
                }

                managedCursor.moveToNext();
            }
            managedCursor.close();
        }
    }

    /**
     * A null number is never blocked. The whitelist overrides both block lists. Every non-outgoing
     * type is checked against the incoming list.
     */
    private boolean isBlocked(final String number, final int type) {
        if (number == null) {
            return false;
        }

        if (type == CallLog.Calls.OUTGOING_TYPE) {
            return callFilter.isBlockedOutgoing(number) && !callFilter.isWhitelisted(number);
        } else {
            return callFilter.isBlockedIncoming(number) && !callFilter.isWhitelisted(number);
        }
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public boolean endCall(String blockedNumber) {
        boolean wasEndCallSuccessful = false;
        try {

            TelecomManager telephonyService = (TelecomManager) this.context.getSystemService(Context.TELECOM_SERVICE);

            if (lastCallState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                AppLogger.log("TELEPHONY", "This a call waiting", 3);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ANSWER_PHONE_CALLS) == 0) {

                telephonyService.endCall();
                wasEndCallSuccessful = true;
            }
        } catch (Exception e) {

            ExceptionManager.LogErrorL(e);
            Log.e("Telephony", "FATAL ERROR: could not connect to telephony subsystem");
            Log.e("Telephony", "Exception object: " + e);
        }
        return wasEndCallSuccessful;
    }

    /**
     * Waits one second on its own thread, then deletes by the DATE of the newest row for this
     * number. The delete matches DATE only, so any row with the same timestamp is removed too.
     */
    private void deleteLastCallLogEntry(final String number) {

        Log.i("TEL", "Delete last entry: " + number);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    Thread.sleep(1000);

                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != 0) {

                        return;
                    }

                    cursor = context.getContentResolver().query(
                            CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DATE, CallLog.Calls.NUMBER},
                            CallLog.Calls.NUMBER + " = ? ",
                            new String[] { number },
                            CallLog.Calls.DATE + " DESC LIMIT 1"
                    );

                    if (cursor != null && cursor.moveToFirst()) {

                        String lastCallDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                        int rowsDeleted = context.getContentResolver().delete(
                                CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE + " = ?", new String[] { lastCallDate });
                        AppLogger.log("TEL", "Rows deleted: " + rowsDeleted, 3);
                    }

                } catch (Exception ex) {
                    Log.e("CALL_LOG", "Exception in deleteLastEntryFromCallLog: " + ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Waits on the calling thread until the call is off-hook (5 s at most), ends it and returns
     * whether endCall succeeded.
     */
    private boolean blockCall(String number) {
        // Holds the result of the end-call attempt
        final AtomicReference<Boolean> endCallAttempted = new AtomicReference<>(Boolean.FALSE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ANSWER_PHONE_CALLS) == 0) {

            try {
                TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                final TelecomManager telephonyService = (TelecomManager) this.context.getSystemService(Context.TELECOM_SERVICE);
                final TelephonyManager finalTm = tm;

                endCallWhenIdle(finalTm,endCallAttempted,telephonyService);
            }
            catch (Exception e) {
                ExceptionManager.LogErrorL(e);
                AppLogger.log("Telephony", "FATAL ERROR: could not connect to telephony subsystem", 3);
                AppLogger.log("Telephony", "Exception object: " + e,3);
            }
        }

        AppLogger.log("Telephony Manager", "end call was successfully : " + endCallAttempted.get(),3);
        return endCallAttempted.get();
    }
    /**
     * Polls every 100 ms until the call is off-hook or 5 s pass, then ends the call either way.
     * secondsSince truncates: 4 999 ms gives 4 and keeps waiting; 5 000 ms gives 5 and stops.
     */
    private void endCallWhenIdle(final TelephonyManager tm, final AtomicReference<Boolean> endCallAttempted, final TelecomManager telephonyService) {

        Date start = new Date();
        try {

            while (tm.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK && this.secondsSince(start) < 5) {

                Thread.sleep(100);
            }

            // The reference only changes if endCall returns. A SecurityException leaves it FALSE.
            endCallAttempted.set(new Boolean(telephonyService.endCall()));

        } catch (SecurityException e) {

            ExceptionManager.LogErrorL(e);
            AppLogger.log("Telephony", "Exception object: " + e,3);

        } catch (InterruptedException e) {

            ExceptionManager.LogErrorL(e);
            AppLogger.log("Telephony", "Exception object: " + e,3);
        }
    }

    private long secondsSince(Date date) {

        return TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - date.getTime());
    }

    /**
     * number and direction must be set before start(); run reads them after a 500 ms delay.
     */
    class BlockCallThread extends Thread {

        public String number;
        public String direction;

        @Override
        public void run() {
            // Set inside run, so a broadcast arriving before the thread starts still sees false.
            isSending = true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String callerName = CydeRelApp.getInstance().getCallerName(number);

            callFilter.saveBlockedCall(this.number, callerName, this.direction);
            isSending = false;

        }
    }

    /**
     * Records the pending number as a blocked incoming call stamped with the current time, not the
     * call's own time.
     */
    private class UploadBlockedCallThread extends Thread {

        private String phoneNumber;

        UploadBlockedCallThread(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void run() {
            AppLogger.log("TEL", "UploadIncommingBlockedCallsLollipop run", 3);
            SharedPreferences lastCallPrefs = context.getSharedPreferences("lastCallLogDate", 0);

            Long lastCallDate = Long.valueOf(lastCallPrefs.getLong("lastCallDate", 0));

            Date date = new Date();

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedDate = sdf.format(date);

            // Stays an empty string unless the check below passes.
            String callerInfo = "";

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == 0) {

                callerInfo = CydeRelApp.getInstance().getCallerName(this.phoneNumber);
            }

            try {

                ContentValues values = new ContentValues();
                values.put("callerInfo", callerInfo);
                values.put("callerNumber", this.phoneNumber);
                values.put("callDirection", "IN");
                values.put("date", formattedDate);
                values.put("blocked", Integer.valueOf(1));
                values.put("callorsms", Integer.valueOf(0));
                AppLogger.log("TEL", "values: " + values.toString(), 3);
                Uri inserted = context.getContentResolver().insert(LogsContract.CallsAndSms.CONTENT_URI, values);

                AppLogger.log("TEL", "Uri: " + inserted.toString(), 3);
            } catch (Exception ex) {
                ExceptionManager.LogErrorL(ex);
            }

            SharedPreferences.Editor editor = lastCallPrefs.edit();
            // Moving lastCallDate to now makes the next call-log scan skip every row up to this
            // moment.
            editor.putLong("lastCallDate", date.getTime());
            editor.commit();

            SharedPreferences.Editor blockCallEditor = lastCallPrefs.edit();
            // Cleared last, so the next IDLE broadcast falls back to the call-log scan.
            blockCallEditor.remove("incommingBlockedNumber");
            blockCallEditor.commit();
        }
    }
}
