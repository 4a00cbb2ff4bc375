/*
 * Builds the app-wide state that screens and receivers reach through static fields and
 * getInstance. onCreate must run before any of it is used: the context, constants, tiles
 * controller and instance are only set there, and the logging singletons are created there too.
 * After that, the class lazily builds and shares one SpamDbManager and one Tracker, looks up
 * contact names for phone numbers, and keeps two counts: infected packages and storage-scan
 * findings. Those two lists are guarded by the instance's monitor, so receivers and screens can
 * update and read the counts from different threads.
 */
package com.cyderel.mobile.mobilesecurity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.cyderel.account.LicenseTools;
import com.cyderel.coredevelmodule.CyderelApplication;
import com.cyderel.mobile.mobilesecurity.tiles.BGMainTilesController;
import com.cyderel.mobile.mobilesecurity.db.SpamDbManager;
import com.cyderel.utils.logging.EventsLoggingManager;
import com.cyderel.utils.logging.ExceptionManager;
import com.google.android.gms.analytics.Tracker;
import com.lantavia.scanner.ScanItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * The application class. CyderelApplication.onCreate starts Firebase and Koin; this class adds the
 * shared static state the screens use and sets up the logging singletons.
 */
public class CydeRelApp extends CyderelApplication {

    /**
     * The application itself, set in onCreate; null before that.
     */
    public static Context context;
    public static BGMainTilesController mainTilesController;
    /**
     * -99999 means the tiles' scroll difference has not been measured yet.
     */
    public static int scrollDiff = -99999;
    public static boolean isScanning = false;
    public static boolean isEULAshown = false;
    public static boolean attToggleButtonChecked = false;
    public static boolean isWaitingActivityDisplayed = false;
    public static Activity CURRENT_DISPLAYED_ACTIVITY;
    public static int confirmPassDialogType;
    public static MediaPlayer mediaPlayer;
    /**
     * Read by isTablet, which also copes with it being null before onCreate.
     */
    public static Constants C;

    private static CydeRelApp instance;
    private static SpamDbManager dbManager;

    private Tracker tracker;

    // Results of the old storage scanner (CydeRelAntivirusReceiver).
    private final ArrayList<String> maliciousPackages = new ArrayList<>();
    private ArrayList<ScanItem> storageScanResults = new ArrayList<>();

    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null and getDBManager would build its
        // SpamDbManager from a null instance.
        instance = this;
        context = this;
        LicenseTools.ctx = this;
        C = new Constants();
        mainTilesController = new BGMainTilesController();
        // The logging code reads these singletons and throws when they were never created.
        EventsLoggingManager.getInstance(this);
        try {
            // A failure here is logged and startup goes on, so the app still launches without the
            // exception manager.
            ExceptionManager.getInstance(this, ExceptionManager.STACK_DEPTH);
        } catch (Exception e) {
            Log.e("CydeRelApp", "ExceptionManager init failed", e);
        }
    }

    public static CydeRelApp getInstance() {
        return instance;
    }

    /**
     * Built on first call and then shared; synchronized so two threads racing here cannot each
     * create a manager.
     */
    public static synchronized SpamDbManager getDBManager() {
        if (dbManager == null) {
            dbManager = new SpamDbManager(instance);
        }
        return dbManager;
    }

    /**
     * forceIsTablet wins; otherwise the size bits of screenLayout are compared, so LARGE and
     * XLARGE count as tablets and SMALL and NORMAL do not.
     */
    public static boolean isTablet(Context context) {
        if (C != null && C.forceIsTablet) {
            return true;
        }
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Google Analytics is not available; the Tracker is a stand-in and events are dropped.
     */
    public static void trackEvent(Tracker tracker, String category, String action, String label) {
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(getTracker(TrackerName.APP_TRACKER), category, action, label);
    }

    /**
     * trackerId is not consulted: every caller gets the same Tracker, created once under the lock.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    /**
     * Returns the contact's display name for the number, or null when it is not in the contacts or
     * cannot be read.
     */
    public String getCallerName(String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        // Uri.encode escapes characters such as '+' or '#' so the number stays a single path
        // segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // When several contacts share the number, only the first row's name is returned.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when contacts may not be read, is logged
            // and ends in the null return below.
            Log.e("CydeRelApp", "getCallerName failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** An installed app that a scan found infected, counted until PACKAGE_REMOVED removes it. */
    public synchronized void addPackage(String packageName) {
        // Duplicates are ignored, so each package counts once in getMaliciousAppCount.
        if (!maliciousPackages.contains(packageName)) {
            maliciousPackages.add(packageName);
        }
    }

    public synchronized void removePackage(String packageName) {
        // Removing a name that was never added changes nothing.
        maliciousPackages.remove(packageName);
    }

    public synchronized int getMaliciousAppCount() {
        return maliciousPackages.size();
    }

    public synchronized int getMaliciousFileCount() {
        // The number of items from the last setStorageScanResults call, not a running total.
        return storageScanResults.size();
    }

    // The old receiver reports the storage scan's start and end; nothing in the app reads them
    // back, so nothing is kept.
    public void onStorageScanStarted() {
    }

    /**
     * All arguments are ignored.
     */
    public void onStorageScanFinished(int scannedCount, int infectedCount, Date scanDate, int scanType) {
    }

    public synchronized void setStorageScanResults(ArrayList<ScanItem> results) {
        // The list is copied and replaces the old one, so later changes to the caller's list do
        // not change the count; a null list throws here.
        storageScanResults = new ArrayList<>(results);
    }
}
