package com.brarilia.mavapi;

import androidx.annotation.Nullable;
import androidx.room.Room;
import androidx.sqlite.db.SimpleSQLiteQuery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.brarilia.mavapi.apc.db.APCDatabase;
import com.brarilia.mavapi.apc.filter.ApkTools;
import com.brarilia.mavapi.paging.ListPartition;
import com.brarilia.mavapi.apc.client.ApcClient;
import com.brarilia.mavapi.utils.Hashes;

import app.cert.CertCache;
import app.cert.CertWhitelist;
import app.cert.cache.CertDao;
import app.cert.cache.CertRecord;
import app.db.ApkRecord;
import app.db.InstalledApkDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class is used for querying different paths.
 * It uses a cloud API to query hashes of different APKs.
 *
 * <p>A valid api key must be supplied to
 * {@link #initialize(MavapiAPCConfig)} method before using any of the method from this class.</p>
 *
 * <p>All query methods are <strong>synchronous</strong> (blocking) and should be called on a
 * secondary thread to avoid blocking the main (UI) thread.</p>
 *
 */
public final class MavapiAPC {
    /**
     * Class wide debug tag
     */
    public static final String logTag = MavapiAPC.class.getSimpleName();

    /**
     * Application wide context
     */
    public static Context appContext;

    /**
     * Database used by APC to store data
     */
    public static APCDatabase apcDb;

    /**
     * Cached version of AVKCcert
     */
    public static CertCache avkccert;

    /**
     * API KEY required for accessing the Cloud API
     */
    public static String apiKey = "YOUR-API-KEY-HERE";

    /**
     * A random ID that is unique for this device and application
     */
    public static String randomId;

    // A flag used to disable automatic updating of local version of AVKCcert
    public static boolean disableAutoUpdateAVKCcert = true;

    // Name of SharedPreferences file
    public static final String APC_PREF_NAME = "mavapi_apc_prefs";
    // Name of APC database
    public static final String APC_DB_NAME = "mavapi_apc";

    /**
     * The Result class holds information about an APC query.
     * Basically it stores the package name,
     * the result of the query represented as an integer and
     * the virus name (detection) if available.
     */
    public static class Result {
        public static final int UNKNOWN = 0, CLEAN = 1, INFECTED = 2;
        public String pkgName;
        public int status;
        public String detection;

        public Result(String pkgName, int status, String detection) {
            this.pkgName = pkgName;
            this.status = status;
            this.detection = detection;
        }

        public Result(String pkgName, int status) {
            this.pkgName = pkgName;
            this.status = status;
            this.detection = null;
        }

        /**
         * A setter for the status
         * @param status the new updated status
         */
        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Getter for the package name that has been checked
         * @return package name
         */
        public String getPkgName() {
            return pkgName;
        }

        /**
         * Getter for the status of the check
         * @return integer representation of the result status
         */
        public int getStatus() {
            return status;
        }

        /**
         * Getter for the detection name for an infected package
         * @return detection name
         */
        public String getDetection() {
            return detection;
        }

        /**
         * Setter for the package name
         * @param pkgName new updated package name
         */
        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        /**
         * Setter for the detection name
         * @param detection new updated detection name
         */
        public void setDetection(String detection) {
            this.detection = detection;
        }

        /**
         * ToString method for the Result class
         * @return representation of the class as a string
         */
        @Override
        public String toString() {
            return String.format(Locale.US, "(pkg=%s, category=%d, detection=%s)", pkgName, status, detection);
        }
    }

    /**
     * Reimplementation of exception messages with a status code.<br/>
     * You should always check the error code to see what caused this exception
     */
    public static class MavapiAPCException extends Exception {
        public int code = -1;

        /**
         * Constructor with only an error message
         * @param msg the error message
         */
        public MavapiAPCException(String msg) {
            super(msg);
        }

        /**
         * Constructor with error code and error description
         * @param status the error code
         * @param msg the error description
         */
        public MavapiAPCException(int status, String msg) {
            super(msg);
            code = status;
        }

        /**
         * Get the error code of this exception
         * @return error code
         */
        public int getCode() {
            return code;
        }
    }

    /**
     * Check if this class has been initialized before to
     * allow the user doing stuff with it (scan, manage whitelist, etc.)
     * @return <code>true</code> if initialized, <code>false</code> otherwise
     */
    public static boolean isInitialized() {
        // Initialization needs both a usable key and a context. The key must be non-null,
        // non-empty and different from the initial value of apiKey.
        if (apiKey == null || apiKey.isEmpty() || apiKey.equals("YOUR-API-KEY-HERE") || appContext == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Initialize the MavapiAPC class with system's application context, API Key,
     * and an {@link InitializationCallback} to be executed after initialization.<br/>
     * This function is DEPRECATED! Use {@link #initialize(MavapiAPCConfig)} instead.
     * @param appContext application context. It will be used to access internal database and preferences
     * @param apiKey the API key
     * @param callback an instance of {@link InitializationCallback}
     */
    @Deprecated
    public static void initialize(final Context appContext, String apiKey, final InitializationCallback callback) {
        // A rejected key calls onFinished(false) right away on the calling thread. Every other
        // outcome reports from the background thread started below.
        if (apiKey == null || apiKey.isEmpty() || apiKey.equals("YOUR-API-KEY-HERE")) {
            callback.onFinished(false);
            return;
        }

        // Keeps the application context, so the static field never holds on to an Activity passed
        // in by the caller.
        MavapiAPC.appContext = appContext.getApplicationContext();
        MavapiAPC.apiKey = apiKey;
        apcDb = Room.databaseBuilder(MavapiAPC.appContext, APCDatabase.class, APC_DB_NAME)
                .addMigrations(InstalledApkDao.INSTALLED_APK_MIGRATION)
                .build();
        avkccert = new CertCache(MavapiAPC.appContext);

        ApcClient.initialize(new MavapiAPCConfig.Builder(appContext).setApiKey(apiKey).build());
        final SharedPreferences prefs = MavapiAPC.appContext.getSharedPreferences(APC_PREF_NAME, Context.MODE_PRIVATE);
        randomId = prefs.getString("rand_id", null);

        // Generate a unique id for this device/application
        if (randomId == null) {
            randomId = Hashes.sha256(UUID.randomUUID().toString());
            prefs.edit().putString("rand_id", randomId).apply();
        }

        // The sync runs off the caller's thread, and onExcludePackage and onFinished are called on
        // it. It depends on appContext, apiKey and apcDb being assigned above, which also makes
        // the one-argument reloadAVKCCert pass its isInitialized check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reload last valid AVKCcert used by the application
                if (prefs.contains("avkccert_path")) {
                    reloadAVKCCert(prefs.getString("avkccert_path", ""));
                }

                Mavapi.loadNativeLibs(appContext);

                try {
                    // Do the sync
                    syncCache(callback);

                    // All done. Call user callback
                    callback.onFinished(true);
                } catch (Exception e) {
                    // Something went wrong. Inform user
                    callback.onFinished(false);
                }
            }
        }).start();
    }

    /**
     * Initialize the MavapiAPC class with an {@link MavapiAPCConfig}
     * @param config an instance of {@link MavapiAPCConfig} class
     * @return <code>true</code> if initialized successfully, <code>false</code> otherwise
     */
    public static boolean initialize(MavapiAPCConfig config) {
        // A second call returns false and leaves the existing database, client and key in place.
        if (isInitialized()) {
            // Dont allow multiple initialization
            return false;
        }

        // Builder defaults the key to an empty string, so a config built without setApiKey is
        // rejected here.
        if (config == null || config.getApiKey().isEmpty() || config.getContext() == null) {
            // Dont allow an empty API key or a null application context
            return false;
        } else {
            // Assign default values
            appContext = config.getContext();
            apiKey = config.getApiKey();

            // Build local database associated with APC
            apcDb = Room.databaseBuilder(appContext, APCDatabase.class, APC_DB_NAME)
                    .addMigrations(InstalledApkDao.INSTALLED_APK_MIGRATION)
                    .build();
            avkccert = new CertCache(appContext);

            SharedPreferences prefs = appContext.getSharedPreferences(APC_PREF_NAME, Context.MODE_PRIVATE);
            randomId = prefs.getString("rand_id", null);

            // Generate a unique id for this application/device
            if (randomId == null) {
                randomId = Hashes.sha256(UUID.randomUUID().toString());
                prefs.edit().putString("rand_id", randomId).apply();
            }

            // Load native library
            Mavapi.loadNativeLibs(config.getContext());

            // Check if a valid AVKCcert was loaded before
            if (prefs.contains("avkccert_path")) {
                final String path = prefs.getString("avkccert_path", "");
                boolean retVal = reloadAVKCCert(path, config.getContext());

                // If no longer valid, forget where it was stored
                if (!retVal) {
                    // The stored path is forgotten only when reloading fails, so the next start
                    // does not try the same file again.
                    prefs.edit().remove("avkccert_path").apply();
                }
            }

            // Initialize APC client
            ApcClient.initialize(config);
            return true;
        }
    }

    /**
     * This method allows the application to reload a valid trusted source if possible from path provided
     * @param path path to AVKCcert file
     * @return <code>true</code> if operation completed successfully, <code>false</code> otherwise
     */
    @Deprecated
    public static boolean reloadAVKCCert(String path) {
        if (!isInitialized() || appContext == null) {
            return false;
        }

        return reloadAVKCCert(path, appContext);
    }

    /**
     * Reimplementation of {@link #reloadAVKCCert(String)} method with application context.
     * This method allows the application to reload a valid trusted source if possible from path provided
     * @param path path to AVKCcert file
     * @param context application context needed by this method
     * @return <code>true</code> if path is valid and AVKCcert is reloaded, <code>false</code> otherwise
     */
    public static boolean reloadAVKCCert(String path, Context context) {
        if (path == null || path.length() == 0) {
            return false;
        }

        // The path is persisted only after a successful load, so the preference always names the
        // last file that loaded.
        boolean retVal = CertWhitelist.loadWhitelistFile(path);

        if (retVal) {
            // Remember the last valid when application started
            context.getSharedPreferences(APC_PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putString("avkccert_path", path).apply();
        }

        return retVal;
    }

    /**
     * SynchronizationCallback interface provides a way to filter out unwanted applications during
     * a sync operation from local cache
     */
    public interface SynchronizationCallback {
        /**
         * A function that allows the application to tell if an application should be excluded
         * or not.
         * @param pkgInfo useful information about the application
         * @return <code>true</code> if package should be excluded, <code>false</code> otherwise
         */
        boolean onExcludePackage(PackageInfo pkgInfo);
    }

    /**
     * InitializationCallback is an interface used by the caller to get notified when
     * initialization of APC is done. Also, this interface provides a way to filter
     * out unwanted applications.
     */
    public interface InitializationCallback {
        /**
         * A function that allows the application to tell if an application should be excluded
         * or not.
         * @param pkgInfo useful information about the application
         * @return <code>true</code> if package should be excluded, <code>false</code> otherwise
         */
        boolean onExcludePackage(PackageInfo pkgInfo);

        /**
         * A function that is called when APC has finished its work with synchronizing cache
         * @param successful tells if syncCache success or failed
         */
        void onFinished(boolean successful);
    }

    /**
     * Check if any APKs that are stored in a cache need to be queried again because of
     * updates.<br><br>
     *
     * <b>NOTE</b> This is a blocking operation that runs on the calling thread.
     * @return <code>true</code> if synchronization was done, <code>false</code> if the
     *         method failed when it was called (most likely because {@link #initialize(MavapiAPCConfig)}
     *         was not called before).
     */
    public static boolean syncCache(final SynchronizationCallback callback) {
        if (!isInitialized()) {
            return false;
        }

        // Adapts the callback to the InitializationCallback overload. That overload checks only
        // appContext, so this method returns true whenever the class is initialized.
        syncCache(new InitializationCallback() {
            @Override
            public void onFinished(boolean successful) {}

            @Override
            public boolean onExcludePackage(PackageInfo pkgInfo) {
                return callback.onExcludePackage(pkgInfo);
            }
        });

        return true;
    }

    /**
     * Update (download and load into memory) the latest version of AVKCcert using <code>update_server</code>.
     *<p>When auto update is enabled, AVKCcert is automatically updated if considered old
     * (older than one day). This method allows you to update manually this file without
     * restarting the application.</p>
     * @return <code>true</code> if AVKCcert was updated successfully, <code>false</code> otherwise
     */
    @Deprecated
    public static boolean updateAVKCCert(Context context, MavapiConfig.UpdateServer... servers) {
        if (!isInitialized()) {
            return false;
        }

        boolean status = CertWhitelist.updateDatabase(context, servers);

        if (status) {
            // Remember time when we last updated AVKCcert
            // Note: this is only for AutoUpdate
            appContext.getSharedPreferences(APC_PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putLong("avkccert_last_update_on", System.currentTimeMillis()).apply();
        }

        return status;
    }

    /**
     * Enable or disable the automatic update of the local AVKCcert.
     * @param enable <code>true</code> to enable auto update, <code>false</code> to disable it
     */
    @Deprecated
    public static void setAutoUpdateAVKCCert(boolean enable) {
        if (!isInitialized()) {
            return;
        }

        disableAutoUpdateAVKCcert = !enable;
    }

    /**
     * Sync local cache with system software/applications.
     *
     * <p>In order to avoid lag for querying a new application with the APC, it is recommended
     * the caller to preload these cached results by calling this method either in a background thread or
     * before splash screen is shown.</p>
     *
     * Synchronization is an expensive operation and may take several seconds to complete.
     *
     * @param callback used to get notified when APC is initializing and have a way to filter out
     *                 unwanted applications
     */
    public static void syncCache(InitializationCallback callback) {
        if (appContext == null) {
            return;
        }

        // Remember package manager to get information
        final PackageManager pm = appContext.getPackageManager();

        // Collect all installed packages
        final InstalledApkDao apkDao = apcDb.getInstalledApkDao();
        final List<ApkRecord> apkRecords = new LinkedList<>();
        final Map<String, PackageInfo> apksInSystem = new HashMap<>();
        final Map<String, PackageInfo> apkInSystemCopy = new HashMap<>();

        // GET_SIGNATURES is deprecated from API 28 (P). There GET_SIGNING_CERTIFICATES is
        // requested instead.
        final List<PackageInfo> systemApks = pm.getInstalledPackages(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
        // Two maps are kept. apkInSystemCopy ends up holding packages that still need an
        // ApkRecord. apksInSystem ends up holding non-excluded packages whose CertRecord must be
        // written in the second phase.
        for (PackageInfo pi : systemApks) {
            apkInSystemCopy.put(pi.packageName, pi);
            apksInSystem.put(pi.packageName, pi);
        }

        // Grab all packages from local database that are no longer up-to-date
        for (ApkRecord record : apkDao.getAll()) {
            // The -1L dates force a record to be treated as outdated. A record that is outdated
            // but still installed stays in apkInSystemCopy, so it is deleted below and then
            // re-inserted with fresh data.
            PackageInfo p = apkInSystemCopy.get(record.packageName);

            // A record is outdated when:
            // * Package is no longer available
            // * Package does not match to latest version code
            // * Package's install and last update date does not match the date from package manager
            if (p == null || p.versionCode != record.versionCode
                    || record.lastUpdateDate == -1L
                    || record.installDate == -1L
                    || record.lastUpdateDate != p.lastUpdateTime
                    || record.installDate != p.firstInstallTime) {

                // Package is no longer up to date, remove old record from cache
                apkRecords.add(record);
            } else {
                // Skip already processed packages
                apkInSystemCopy.remove(p.packageName);

                // An up-to-date but excluded package loses its cache record and is also kept out
                // of the certificate phase.
                if (callback.onExcludePackage(p)) {
                    // Package is up to date but it's filtered out anyway
                    apkRecords.add(record);
                    apksInSystem.remove(record.packageName);
                    continue;
                }
            }
        }

        // Clean cache of out-of-date packages
        apkDao.delete(apkRecords.toArray(new ApkRecord[0]));

        List<ApkRecord> cachedApk = new ArrayList<>();
        // Insert the new packages ASAP and in batch (each containing 64 elements)
        for (Map.Entry<String, PackageInfo> entry : apkInSystemCopy.entrySet()) {
            if (callback.onExcludePackage(entry.getValue())) {
                apksInSystem.remove(entry.getKey());
            } else {
                cachedApk.add(ApkRecord.fromPackageInfo(appContext, pm, entry.getValue()));
                // A batch is flushed once it holds 65 records. The final insertAll writes the
                // remainder, which may be an empty list.
                if (cachedApk.size() > 64) {
                    apkDao.insertAll(cachedApk);
                    cachedApk.clear();
                }
            }
        }

        apkDao.insertAll(cachedApk);
        // Force a checkpoint of the database and write-ahead-log file
        apkDao.countRows(new SimpleSQLiteQuery("pragma wal_checkpoint(truncate)"));

        apkInSystemCopy.clear(); apkRecords.clear(); cachedApk.clear();

        // Check and update the trusted packages from local cache
        CertDao certDao = avkccert.certDb.certDao();
        List<CertRecord> certRecords = new LinkedList<>();

        // Second phase, the certificate cache. Matching entries are removed from apksInSystem, so
        // afterwards it holds only packages whose certificate record is new or changed.
        for (CertRecord entry : certDao.getAll()) {
            PackageInfo p = apksInSystem.get(entry.packageName);

            // Check if cached package is still up to date
            if (p == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (p.getLongVersionCode() != entry.versionCode) : p.versionCode != entry.versionCode)
                    || entry.lastUpdateDate == -1L
                    || entry.installDate == -1L
                    || entry.lastUpdateDate != p.lastUpdateTime
                    || entry.installDate != p.firstInstallTime) {

                // Package is no longer up to date, remove old record from cache
                certRecords.add(entry);
            } else {
                apksInSystem.remove(p.packageName);
            }
        }

        // Clean old entries
        certDao.delete(certRecords.toArray(new CertRecord[0]));

        // Store new packages
        List<CertRecord> cachedCerts = new ArrayList<>();
        for (Map.Entry<String, PackageInfo> entry : apksInSystem.entrySet()) {
            CertRecord record = CertRecord.fromPackageInfo(entry.getValue());

            // Add updated record
            cachedCerts.add(record);

            if (cachedCerts.size() > 64) {
                certDao.insertAll(cachedCerts);
                cachedCerts.clear();
            }
        }

        certDao.insertAll(cachedCerts);
        certDao.countRows(new SimpleSQLiteQuery("pragma wal_checkpoint(truncate)"));
    }

    /**
     * Execute a synchronous query to the APC server given one or many
     * APK records as parameter.<br/>
     *
     * @param apkRecords one or many APK records that will be queried to the APC
     * @return a non null map of {@link Result} class.
     * @throws MavapiAPCException thrown if the query to the APC server fails
     */
    public static Map<String, Result> queryAPKsSync(List<ApkRecord> apkRecords) throws MavapiAPCException {
        Map<String, Result> ret = new HashMap<>();

        List<ApkRecord> cachedAPKs = new ArrayList<>();
        // Results from every partition are gathered before the single database update. If a scan
        // throws, the method exits and nothing is written, not even results from partitions that
        // already finished.
        ListPartition<ApkRecord> recordList = new ListPartition<>(apkRecords, 90);
        for (int i = 0; i < recordList.size(); ++i) {
            List<ApkRecord> currentList = recordList.get(i);
            cachedAPKs.addAll(ApcClient.getInstance().scan(apiKey, randomId, currentList));
        }

        apcDb.getInstalledApkDao().update(cachedAPKs);
        // Force a checkpoint of the database and write-ahead-log file
        apcDb.getInstalledApkDao().countRows(new SimpleSQLiteQuery("pragma wal_checkpoint(truncate)"));

        for (ApkRecord record : cachedAPKs) {
            // A missing server status maps to 0, which is Result.UNKNOWN.
            ret.put(record.packageName, new Result(record.packageName, record.category != null ? record.category : 0, record.detectionName));
        }

        return ret;
    }

    /**
     * Execute a synchronous query to the APC server for the installed packages
     * stored in the local cache.<br/>
     *
     * @param pkgNames one or many package names that will be queried to the APC
     *          or <code>null</code> if all installed packages should be analyzed
     * @return a non null map of {@link Result} class.
     * @throws MavapiAPCException thrown if MavapiAPC has not been initialized or
     *         if the query to the APC server fails
     */
    public static Map<String, Result> queryInstalledAPKsSync(@Nullable List<String> pkgNames) throws MavapiAPCException {
        if (!isInitialized()) {
            throw new MavapiAPCException("MavapiAPC should first be initialized with a proper API key");
        }

        final SharedPreferences preferences = appContext.getSharedPreferences(APC_PREF_NAME, Context.MODE_PRIVATE);
        Map<String, Result> ret = new HashMap<>();

        // Auto update (if not disabled) AVKCcert if it does not exists or older than one day
        if (!disableAutoUpdateAVKCcert) {
            // With no stored timestamp, the timestamp is written only if the update succeeds. A
            // failed update is therefore retried on the next query.
            if (!preferences.contains("avkccert_last_update_on") && CertWhitelist.updateDatabase(appContext)) {
                preferences.edit().putLong("avkccert_last_update_on", System.currentTimeMillis()).apply();
            } else if (preferences.contains("avkccert_last_update_on")) {
                final long today = System.currentTimeMillis();
                long lastUpdateOn = preferences.getLong("avkccert_last_update_on", 0);

                // The threshold is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The timestamp
                // only moves forward on success.
                if ((today - lastUpdateOn) > (24 * 60 * 60 * 1000) && CertWhitelist.updateDatabase(appContext)) {
                    preferences.edit().putLong("avkccert_last_update_on", System.currentTimeMillis()).apply();
                }
            }
        }

        // List of APKs we will query to the server
        List<ApkRecord> apksToQuery = new ArrayList<>();

        HashMap<String, CertRecord> cachedCertificates = avkccert.loadCache();
        // Cache records without signatures are skipped entirely, so their packages are absent from
        // the returned map. A null pkgNames selects every cached package.
        for (ApkRecord entry : apcDb.getInstalledApkDao().getAll()) {
            // Only packages with known signatures that were requested
            if (entry.certificateHashes != null && !entry.certificateHashes.isEmpty() &&
                    (pkgNames == null || pkgNames.contains(entry.packageName))) {
                boolean validTrustedPkg = avkccert.isTrustedPackage(entry.packageName, cachedCertificates);

                // A trusted package gets CLEAN without being sent to the server. Only untrusted
                // packages go to queryAPKsSync.
                if (!validTrustedPkg) {
                    // Add package into the APC scan
                    apksToQuery.add(entry);
                } else {
                    // Add a fake result for the application
                    ret.put(entry.packageName, new Result(entry.packageName, Result.CLEAN));
                }
            }
        }

        // Scan using APC client and return a list of results
        ret.putAll(queryAPKsSync(apksToQuery));

        // Update and commit changes from local cache to disk
        final CertDao certDao = avkccert.certDb.certDao();
        // Flushes the certificate database's write-ahead log to its main file.
        certDao.countRows(new SimpleSQLiteQuery("pragma wal_checkpoint(truncate)"));
        return ret;
    }

    /**
     * Execute a synchronous query to the APC server given an array of paths.
     *
     * @param paths one or many paths that will be queried to the APC server
     * @return a non null map of {@link Result} class.
     * @throws MavapiAPCException thrown if MavapiAPC has not been initialized or
     *         if the query to the APC server fails
     * @see #queryAPKsSync(List)
     */
    public static Map<String, Result> queryStoredAPKs(final List<String> paths)
            throws MavapiAPCException {
        if (!isInitialized()) {
            throw new MavapiAPCException("MavapiAPC should first be initialized with a proper API key");
        }

        final SharedPreferences preferences = appContext.getSharedPreferences(APC_PREF_NAME, Context.MODE_PRIVATE);
        Map<String, Result> result = new HashMap<>();
        List<ApkRecord> apksToQuery = new ArrayList<>();

        // Auto update (if not disabled) AVKCcert if it does not exists or older than one day
        if (!disableAutoUpdateAVKCcert) {
            if (!preferences.contains("avkccert_last_update_on") && CertWhitelist.updateDatabase(appContext)) {
                preferences.edit().putLong("avkccert_last_update_on", System.currentTimeMillis()).apply();
            } else if (preferences.contains("avkccert_last_update_on")) {
                final long today = System.currentTimeMillis();
                long lastUpdateOn = preferences.getLong("avkccert_last_update_on", 0);

                if ((today - lastUpdateOn) > (24 * 60 * 60 * 1000) && CertWhitelist.updateDatabase(appContext)) {
                    preferences.edit().putLong("avkccert_last_update_on", System.currentTimeMillis()).apply();
                }
            }
        }

        final PackageManager packageManager = appContext.getPackageManager();

        // A path is skipped silently, with no result entry, when it lacks the .apk suffix, does
        // not exist, or fails apk_check.
        for (String filePath : paths) {
            if (!filePath.endsWith(".apk")) {
                // Ignore files with a bad extension
                continue;
            } else if (!new File(filePath).exists()) {
                // Ignore files that do not exist
                continue;
            }

            boolean retVal = false;

            try {
                // If the native check is unavailable (UnsatisfiedLinkError), retVal stays false
                // and the file is skipped.
                retVal = (filePath.isEmpty()) ? false : ApkTools.apk_check(filePath);
            } catch (UnsatisfiedLinkError e) {
                e.getMessage();
            }

            if (!retVal) {
                // Not an apk file
                continue;
            }

            // Get information about the APK
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            // Reading signatures can fail where basic archive parsing succeeds, so a second
            // attempt uses no flags. packageInfo can still be null afterwards.
            if (packageInfo == null) {
                // If certificates cannot be read, we should still get
                // basic informations about the APK
                packageInfo = packageManager.getPackageArchiveInfo(filePath, 0);
            }

            long realSize = 0, realCodeSize = 0;
            String sha256 = "";

            File file = new File(filePath);
            if (file.exists()) {
                // On disk file size
                realSize = file.length();

                // sha256 stays empty and the sizes stay 0 only if the file vanished between the
                // checks.
                sha256 = Hashes.sha256File(file);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // realCodeSize is the sum of the uncompressed sizes of entries whose name
                        // ends in .dex. Any exception while reading the archive is ignored, and
                        // the sum counted so far is kept.
                        try (ZipFile zip = new ZipFile(file.getCanonicalFile())) {
                            for (Enumeration<? extends ZipEntry> zipEntries = zip.entries(); zipEntries.hasMoreElements();) {
                                ZipEntry entry = zipEntries.nextElement();
                                if (new File(entry.getName()).getCanonicalPath().endsWith(".dex")) {
                                    realCodeSize += entry.getSize();
                                }
                            }
                        }
                    } else {
                        ZipFile zip = new ZipFile(file.getCanonicalFile());
                        try {
                            for (Enumeration<? extends ZipEntry> zipEntries = zip.entries(); zipEntries.hasMoreElements();) {
                                ZipEntry entry = zipEntries.nextElement();
                                if (new File(entry.getName()).getCanonicalPath().endsWith(".dex")) {
                                    realCodeSize += entry.getSize();
                                }
                            }
                        } finally {
                            zip.close();
                        }
                    }
                } catch (Exception ignore) {}
            }

            // Build a string representing the signatures of the package
            StringBuilder sbSignatures = new StringBuilder();
            if (packageInfo != null && packageInfo.signatures != null) {
                for (Signature signature : packageInfo.signatures) {
                    // Each signature adds its SHA-256 followed by a comma. For example, two
                    // signatures give "h1,h2,".
                    sbSignatures.append(Hashes.sha256(signature.toByteArray()));

                    // Append a separation comma within signatures if required
                    if (sbSignatures.length() > 0)
                        sbSignatures.append(',');
                }
            }

            // Package version name (may be null)
            String versionName = packageInfo != null ? packageInfo.versionName : null;
            // Package version code (-1 if package not found in package manager)
            int versionCode = packageInfo != null ? packageInfo.versionCode : -1;
            // Target SDK version (-1 if package not found in package manager)
            int targetSdkVersion = packageInfo != null ? packageInfo.applicationInfo.targetSdkVersion : -1;
            // Minimum SDK version (-1 if package not found in package manager or API <= 23)
            int minSdkVersion = packageInfo != null &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? packageInfo.applicationInfo.minSdkVersion : -1;
            // Add package into the list of APKs to query
            ApkRecord record = new ApkRecord(filePath, versionName, versionCode, null, -2L, -2L,
                    null, null, null, null, null, minSdkVersion, targetSdkVersion, sha256, sbSignatures.toString(),
                    realCodeSize, realSize, null, null, 0L);

            // Avoid scanning known trusted packages
            if (packageInfo != null) {
                CertRecord cr = CertRecord.fromPackageInfo(packageInfo);
                // A trusted certificate gives CLEAN without a server query, and the file is not
                // added to apksToQuery.
                if (avkccert.isEntryTrusted(cr)) {
                    // Arbitrary set apk to clean. Actually it was never scanned
                    result.put(record.packageName, new Result(record.packageName, Result.CLEAN));
                    continue;
                }
            }

            apksToQuery.add(record);
        }

        // Scan using APC client and return a list of results
        result.putAll(queryAPKsSync(apksToQuery));
        return result;
    }
}
