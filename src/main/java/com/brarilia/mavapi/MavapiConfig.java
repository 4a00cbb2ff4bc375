package com.brarilia.mavapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains the paths and settings that are used by {@link MavapiScanner}
 * for initialization. There is a {@link Builder} that allows you to change the default values in
 * a simpler way, so if you want a default configuration that is already set up, you should use
 * {@link MavapiConfig.Builder}.
 */
public final class MavapiConfig {
    /**
     * Represents the name of antivirus engine library.
     */
    public final static String LIBRARY_ANTIVIRUS_NAME = "antivirus";


    /**
     * Represents the default update servers: the system property mavapi.update.baseUrl, read when
     * the class loads, else the vendor's mirror.
     */
    public final static List<UpdateServer> DEFAULT_UPDATE_SERVERS =
            Arrays.asList(new UpdateServer(System.getProperty("mavapi.update.baseUrl", "https://mirror.example/files")));


    /**
     * OEM app context.
     */
    public Context appContext;


    /**
     * These fields are public and mutable, so callers can change them after build(). Range and
     * trailing-slash checks exist only in the Builder setters, so direct writes to these fields
     * skip them.
     */
    public String productCode;
    public String installPath;
    public String libPath;
    public String enginePath;
    public String engineDataPath;
    public String vdfPath;
    public String keyPath;
    public String tempPath;
    public List<UpdateServer> updateServers;
    public boolean randomizeUpdateServerList;
    public long connectTimeout;
    public long readTimeout;
    public String proxyHost;
    public int proxyPort;
    public boolean optimizeForSize;
    public String scanMode;
    public long archiveMaxRecursion;
    public boolean detectSpr;
    public boolean detectAppl;
    public boolean detectPfs;
    public boolean detectAdware;
    public boolean detectAdspy;
    public boolean detectPua;
    public List<String> targetModules;


    /**
     * Reached only through Builder.build(). The parameter order differs from the field order:
     * optimizeForSize comes ninth, after tempPath. The call in build() must follow this list, not
     * the field list.
     */
    private MavapiConfig(String productCode, String installPath, String libPath, String enginePath,
                         String engineDataPath, String vdfPath, String keyPath, String tempPath,
                         boolean optimizeForSize, List<UpdateServer> updateServers,
                         boolean randomizeUpdateServerList, long connectTimeout, long readTimeout,
                         String proxyHost, int proxyPort, String scanMode,
                         long archiveMaxRecursion, boolean detectSpr, boolean detectAppl,
                         boolean detectPfs, boolean detectAdware, boolean detectAdspy,
                         boolean detectPua, List<String> targetModules, Context c) {
        this.productCode = productCode;
        this.installPath = installPath;
        this.libPath = libPath;
        this.enginePath = enginePath;
        this.engineDataPath = engineDataPath;
        this.vdfPath = vdfPath;
        this.keyPath = keyPath;
        this.tempPath = tempPath;
        // Both lists are stored by reference, not copied. Unless setUpdateServers got null, they
        // are fixed-size lists from Arrays.asList, so add or remove on them throws
        // UnsupportedOperationException.
        this.updateServers = updateServers;
        this.randomizeUpdateServerList = randomizeUpdateServerList;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.optimizeForSize = optimizeForSize;
        this.scanMode = scanMode;
        this.archiveMaxRecursion = archiveMaxRecursion;
        this.detectSpr = detectSpr;
        this.detectAppl = detectAppl;
        this.detectPfs = detectPfs;
        this.detectAdware = detectAdware;
        this.detectAdspy = detectAdspy;
        this.detectPua = detectPua;
        this.targetModules = targetModules;
        // Only the application context is kept, so a config that outlives an Activity does not
        // hold that Activity. A null context throws NullPointerException here.
        this.appContext = c.getApplicationContext();
    }


    /**
     * Converts a bool into a integer string: 1 or 0.
     *
     * @param b The bool to be converted.
     * @return A string containing the corresponding integer.
     */
    private String boolToNum(boolean b) {
        // The flag getters expose booleans as "1" or "0" text. With the Builder defaults,
        // getDetectPua() gives "1" and getDetectSpr() gives "0".
        return b ? "1" : "0";
    }

    /**
     * Returns the OEM app context.
     *
     * @return The context of the OEM app.
     */
    public Context getAppContext() {
        return appContext;
    }


    /**
     * Returns the string value of the archive max recursion.
     *
     * @return String value of the archive max recursion.
     */
    public String getArchiveMaxRecursion() {
        // Returned as decimal text. For example, the Builder default 5 gives "5".
        return Long.toString(this.archiveMaxRecursion);
    }


    /**
     * Returns the connect timeout.
     *
     * @return The connect timeout.
     */
    public long getConnectTimeout() {
        return this.connectTimeout;
    }


    /**
     * Returns the string value of detectAdspy.
     *
     * @return String value of detectAdspy.
     */
    public String getDetectAdspy() {
        return boolToNum(this.detectAdspy);
    }


    /**
     * Returns the string value of detectAdware.
     *
     * @return String value of detectAdware.
     */
    public String getDetectAdware() {
        return boolToNum(this.detectAdware);
    }


    /**
     * Returns the string value of detectAppl.
     *
     * @return String value of detectAppl.
     */
    public String getDetectAppl() {
        return boolToNum(this.detectAppl);
    }


    /**
     * Returns the string value of detectPfs.
     *
     * @return String value of detectPfs.
     */
    public String getDetectPfs() {
        return boolToNum(this.detectPfs);
    }


    /**
     * Returns the string value of detectPua.
     *
     * @return String value of detectPua.
     */
    public String getDetectPua() {
        return boolToNum(this.detectPua);
    }


    /**
     * Returns the string value of detectSpr.
     *
     * @return String value of detectSpr.
     */
    public String getDetectSpr() {
        return boolToNum(this.detectSpr);
    }


    /**
     * Returns the engine data path.
     *
     * @return The engine data path.
     */
    public String getEngineDataPath() {
        return this.engineDataPath;
    }


    /**
     * Returns the engine path.
     *
     * @return The engine path.
     */
    public String getEnginePath() {
        return this.enginePath;
    }


    /**
     * Returns the install path.
     *
     * @return The install path.
     */
    public String getInstallPath() {
        return this.installPath;
    }


    /**
     * Returns the key path.
     *
     * @return The key path.
     */
    public String getKeyPath() {
        return this.keyPath;
    }


    /**
     * Returns the lib path.
     *
     * @return The lib path.
     */
    public String getLibPath() {
        return libPath;
    }


    /**
     * Returns the string value of optimizeForSize.
     *
     * @return String value of optimizeForSize.
     */
    public String getOptimizeForSize() {
        return boolToNum(this.optimizeForSize);
    }


    /**
     * Returns the product code.
     *
     * @return The product code.
     */
    public String getProductCode() {
        return this.productCode;
    }


    /**
     * Returns the proxy host.
     *
     * @return The proxy host.
     */
    public String getProxyHost() {
        return this.proxyHost;
    }


    /**
     * Returns the proxy port.
     *
     * @return The proxy port.
     */
    public int getProxyPort() {
        return this.proxyPort;
    }


    /**
     * Returns the read timeout.
     *
     * @return The read timeout.
     */
    public long getReadTimeout() {
        return this.readTimeout;
    }


    /**
     * Returns the scan mode.
     *
     * @return The scan mode.
     */
    public String getScanMode() {
        return this.scanMode;
    }


    /**
     * Returns the target modules.
     *
     * @return The target modules.
     */
    public List<String> getTargetModules() {
        return this.targetModules;
    }


    /**
     * Returns the temp path.
     *
     * @return The temp path.
     */
    public String getTempPath() {
        return this.tempPath;
    }


    /**
     * Returns the update servers.
     *
     * @return The update servers.
     */
    public List<UpdateServer> getUpdateServers() {
        return this.updateServers;
    }


    /**
     * Returns the VDF path.
     *
     * @return The VDF path.
     */
    public String getVDFPath() {
        return this.vdfPath;
    }


    /**
     * Returns if randomize update servers list.
     *
     * @return If randomize update servers list.
     */
    public boolean isRandomizeUpdateServerList() {
        return this.randomizeUpdateServerList;
    }


    /**
     * Sets the detectAdspy.
     *
     * @param detectAdspy the new value for detectAdspy.
     */
    public void setDetectAdspy(boolean detectAdspy) {
        this.detectAdspy = detectAdspy;
    }


    /**
     * Sets the detectAdware.
     *
     * @param detectAdware the new value for detectAdware.
     */
    public void setDetectAdware(boolean detectAdware) {
        this.detectAdware = detectAdware;
    }


    /**
     * Sets the detectAppl.
     *
     * @param detectAppl the new value for detectAppl.
     */
    public void setDetectAppl(boolean detectAppl) {
        this.detectAppl = detectAppl;
    }


    /**
     * Sets the detectPfs.
     *
     * @param detectPfs the new value for detectPfs.
     */
    public void setDetectPfs(boolean detectPfs) {
        this.detectPfs = detectPfs;
    }


    /**
     * Sets the detectPua.
     *
     * @param detectPua the new value for detectPua.
     */
    public void setDetectPua(boolean detectPua) {
        this.detectPua = detectPua;
    }


    /**
     * Sets the detectSpr.
     *
     * @param detectSpr the new value for detectSpr.
     */
    public void setDetectSpr(boolean detectSpr) {
        this.detectSpr = detectSpr;
    }


    /**
     * Update servers.
     */
    public static class UpdateServer {
        public String address;
        public List<String> sslPins;


        /**
         * Constructor
         * When creating an UpdateServer using this constructor no SSL pins are given.
         *
         * @param address - Update-server address; a trailing "/" is removed
         */
        public UpdateServer(String address) {
            this.address = address;

            if (this.address.endsWith("/")) {
                this.address = this.address.substring(0, this.address.length() - 1);
            }
        }


        /**
         * Constructor
         * When creating an UpdateServer using this constructor the SSL pins given will be
         * checked to make sure they follow this format: sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=
         * (51 characters in total). Pins without the "sha256/" prefix get it added.
         * If incorrect pins are given an exception is thrown.
         *
         * @param address - Update-server address; a trailing "/" is removed
         * @param sslPins - the SSL pins
         */
        public UpdateServer(String address, String... sslPins) {
            this.address = address;

            // Same single-slash trim as the one-argument constructor.
            if (this.address.endsWith("/")) {
                this.address = this.address.substring(0, this.address.length() - 1);
            }

            // The pins are copied into a growable list so they can be rewritten in place by index,
            // and the caller's array is not changed. A null array throws NullPointerException. A
            // zero-length array gives an empty pin list with no check.
            this.sslPins = new ArrayList<>(Arrays.asList(sslPins));

            for (int i = 0; i < this.sslPins.size(); i++) {
                // The prefix checks below read the caller's original pin, while the length check
                // reads the entry after any rewrite.
                String currentSslPin = sslPins[i];

                // A doubled slash after the prefix is collapsed, so "sha256//X=" becomes
                // "sha256/X=". replace changes every "sha256//" in the string, not only the
                // leading one.
                if (currentSslPin.startsWith("sha256//")) {
                    this.sslPins.set(i, currentSslPin.replace("sha256//", "sha256/"));
                }

                // A bare hash gets the prefix added: 7 characters of "sha256/" plus a 44-character
                // hash give 51. A pin that already starts with "sha256" is not prefixed again.
                if (!currentSslPin.startsWith("sha256")) {
                    this.sslPins.set(i, "sha256/" + currentSslPin);
                }

                // 51 is 7 for "sha256/" plus 44 base64 characters, which is a 32-byte SHA-256
                // digest ending in one "=". Only the length is checked, not the characters. The
                // first wrong pin aborts the whole constructor.
                if (this.sslPins.get(i).length() != 51) {
                    throw new IllegalArgumentException("Each pin should follow " +
                            "this format: sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA= ");
                }
            }
        }


        /**
         * Returns the update server address.
         *
         * @return The update server address.
         */
        public String getAddress() {
            return this.address;
        }


        /**
         * Returns the SSL pins associated with the address.
         *
         * @return The SSL pins associated with the address.
         */
        public List<String> getSslPins() {
            return this.sslPins;
        }
    }

    /**
     * Build an {@link MavapiConfig} object with default values.
     */
    public static class Builder {
        /**
         * Update servers
         *
         * Type: This is a list of {@link UpdateServer}
         *
         * Default value: see {@link MavapiConfig#DEFAULT_UPDATE_SERVERS}
         */
        public List<UpdateServer> updateServers;


        /**
         * Randomize update servers list
         *
         * Type: Boolean
         *
         * Default value: true,
         */
        public boolean randomizeUpdateServerList;


        /**
         * Connect timeout
         *
         * Represents the timeout in second until a connection is established.
         *
         * Type: Long
         *
         * Minimum value: 0
         *
         * Maximum value: 2147483
         *
         * Default value: 60
         */
        public long connectTimeout;


        /**
         * Read timeout
         *
         * Represents the timeout in second on a completed connection to a server.
         *
         * Type: Long
         *
         * Minimum value: 0
         *
         * Maximum value: 2147483
         *
         * Default value: 300
         */
        public long readTimeout;


        /**
         *  Proxy host
         *
         * Represents the host name of the proxy.
         *
         * Type: String
         *
         * Default value: null
         */
        public String proxyHost;


        /**
         * Proxy port
         *
         * Represents the port of the proxy.
         *
         * Type: int
         *
         * Default value: 0
         */
        public int proxyPort;


        /**
         * Install path
         *
         * Represents the path where the instance is installed.
         *
         * <h2>Default install path</h2>
         * If this parameter is not set by user an application-specific internal storage will be used.
         *
         * The value of default install path is the location returned by the
         * {@link ApplicationInfo} object (from {@link Context#getApplicationInfo()} of the
         * application), combined with the sub-directory "bin/antivirus".
         *
         * <p>It can be computed with the following code:
         * <pre>{@code
         * String installPath = String.format("%s/bin/%s/", getApplicationInfo().dataDir, MavapiConfig.LIBRARY_ANTIVIRUS_NAME);
         * }
         *
         * Type: String
         *
         * Default value: Based on "ApplicationInfo" object as above.
         */
        public String installPath;


        /**
         * Lib path
         *
         * Represents the path where the SDK native library is installed.
         *
         * Type: String
         *
         * <h2>Default lib path</h2>
         * <p>The value of default lib path is the native library directory returned by the
         * {@link ApplicationInfo} object (from {@link Context#getApplicationInfo()} of the
         * application).
         *
         * <p>It can be computed with the following code:
         * <pre>{@code
         * String libPath = getApplicationInfo().nativeLibraryDir + File.separator;
         * }
         *
         * Default value: Based on "ApplicationInfo" object as above.
         */
        public String libPath;


        /**
         * Engine path
         *
         * Represents the path where the SDK engine is installed.
         *
         * Type: String
         *
         * <h2>Default engine path</h2>
         * <p>The default engine path is the same as the default lib path.
         *
         * <p>It can be computed with the following code:
         * <pre>{@code
         * String enginePath = getApplicationInfo().nativeLibraryDir + File.separator;
         * }
         *
         * Default value: Based on "ApplicationInfo" object as above.
         */
        public String enginePath;


        /**
         * Engine data path
         *
         * Represents the path where the SDK data files are installed.
         *
         * Type: String
         *
         * <h2>Default engine data path</h2>
         * <b>Note:</b> If this parameter is not set by user an application-specific
         * internal storage will be used.
         *
         * <p>The value of default engine data path is the location returned by the
         * {@link ApplicationInfo} object (from {@link Context#getApplicationInfo()} of
         * the application), combined with the sub-directory "bin/antivirus".
         *
         * <p>It can be computed with the following code:
         * <pre>{@code
         * String engineDataPath = String.format("%s/bin/%s/", getApplicationInfo().dataDir,
         *                                                      MavapiConfig.LIBRARY_ANTIVIRUS_NAME);
         * }
         *
         * Default value: Based on "ApplicationInfo" object as above.
         */
        public String engineDataPath;


        /**
         * VDF path
         *
         * Default value: Based on "ApplicationInfo" object as "engineDataPath".
         */
        public String vdfPath;


        /**
         * Key path
         *
         * Default value: Based on "ApplicationInfo" object as "engineDataPath".
         */
        public String keyPath;


        /**
          * Temp path
         *
          * Represents the path where the SDK temporary files are installed (e.g. unpacking files).
         *
          * Type: String
         *
          * <h2>Default temp path</h2>
          * <b>Note:</b> If this parameter is not set by user an application-specific internal storage
          * will be used.
          *
         * <br>The value of default temp path is the location returned by the
         * {@link ApplicationInfo} object (from {@link Context#getApplicationInfo()} of
         * the application), combined with the sub-directory "temp".
         *
         * <p>It can be computed with the following code:
         * <pre>{@code
         * String tempPath = String.format("%s/temp/", getApplicationInfo().dataDir);
         * }
         *
         * Default value: Based on "ApplicationInfo" object as above.
         */
        public String tempPath;


        /**
         * Optimize for size
         *
         * Represents the flag used to indicate if the engine should use algorithms optimized
         * for engine size.(default 0, false).
         *
         * <p>Type: Boolean
         *
         * Default value: false
         */
        public boolean optimizeForSize;


        /**
         * Scan mode
         *
         * Represents the flag used to indication the engine scan mode (default 'SMART').
         *
         * Type: String
         *
         * Possible values:
         *
         *      SMART
         *      ALL
         *
         * Default value: SMART
         */
        public String scanMode;


        /**
         * Archive max recursion
         *
         * Represents the number of levels of nested archives to be scanned (default 5).
         *
         * Type: Long
         *
         * Minimum value: 0
         *
         * Maximum value: 1000
         *
         * Default value: 5
         */
        public long archiveMaxRecursion;


        /**
         * Product code
         *
         * Represents the SDK's product code (default empty string).
         *
         * Type: String
         *
         * Default value: empty string.
         */
        public String productCode;


        /**
         * Detect spr
         *
         * Represents the flag used to enable or disable the spyware scan (default 0, false).
         *
         * Type: Boolean
         *
         * Default value: False.
         */
        public boolean detectSpr;


        /**
         * Detect appl
         *
         * Represents the flag used to enable or disable the scanning of application packages
         * (default 0, false).
         *
         * Type: Boolean
         *
         * Default value: False
         */
        public boolean detectAppl;


        /**
         * Detect pfs
         *
         * Represents the flag used to enable or disable the pfs scan (default 0, false).
         *
         * Type: Boolean
         *
         * Default value: False
         */
        public boolean detectPfs;


        /**
         * Detect adware
         *
         * Represents the flag used to enable or disable the adware scan
         * (default 0, false).
         *
         * Type: Boolean
         *
         * Default value: False
         */
        public boolean detectAdware;


        /**
         * Detect adspy
         *
         * Represents the flag used to enable or disable the adspy scan
         * (default 1, true).
         *
         * Type: Boolean
         *
         * Default value: True
         */
        public boolean detectAdspy;


        /**
         * Detect pua
         *
         * Represents the flag used to enable or disable the pua scan
         * (default 1, true).
         *
         * Type: Boolean
         *
         * Default value: True
         */
        public boolean detectPua;


        /**
         * Target modules
         *
         * Represents the target modules, by default axvdf-common-int
         * and avkccert-common-int.
         *
         * Type: List
         *
         * Default value: axvdf-common-int and avkccert-common-int.
         */
        public List<String> targetModules;


        /**
         * Context
         */
        public Context context;


        /**
         * All defaults come from the app's ApplicationInfo. With dataDir "/data/user/0/app", the
         * install, engine data, VDF and key paths all become "/data/user/0/app/bin/antivirus/",
         * and temp becomes "/data/user/0/app/temp/". Every default directory ends in "/", and the
         * path setters keep that rule.
         */
        public Builder(Context context) {
            ApplicationInfo mAppInfo = context.getApplicationInfo();
            installPath = String.format("%s/bin/%s/", mAppInfo.dataDir, LIBRARY_ANTIVIRUS_NAME);
            libPath = mAppInfo.nativeLibraryDir + File.separator;
            tempPath = String.format("%s/temp/", mAppInfo.dataDir);
            engineDataPath = String.format("%s/bin/%s/", mAppInfo.dataDir, LIBRARY_ANTIVIRUS_NAME);
            // The engine path reuses the native library directory string, so both default to the
            // same place.
            enginePath = libPath;
            vdfPath = String.format("%s/bin/%s/", mAppInfo.dataDir, LIBRARY_ANTIVIRUS_NAME);
            keyPath = String.format("%s/bin/%s/", mAppInfo.dataDir, LIBRARY_ANTIVIRUS_NAME);

            // This shares the static default list, which is fixed-size. Replace it through
            // setUpdateServers rather than adding to it.
            updateServers = DEFAULT_UPDATE_SERVERS;
            randomizeUpdateServerList = true;
            connectTimeout = 60;
            readTimeout = 300;
            proxyHost = null;
            proxyPort = 0;
            optimizeForSize = false;
            scanMode = "SMART";
            archiveMaxRecursion = 5;
            productCode = "";
            detectSpr = false;
            detectAppl = false;
            detectPfs = false;
            detectAdware = false;
            detectAdspy = true;
            detectPua = true;
            // Fixed-size list; use setTargetModules to change it, not add or remove.
            targetModules = Arrays.asList("axvdf-common-int", "avkccert-common-int");

            // The raw context is kept here. The config built from it keeps only the application
            // context.
            this.context = context;
        }


        /**
         * Each call makes a new config from the current Builder state. The update server and
         * module lists are still shared by reference between the Builder and every config it
         * built.
         */
        public MavapiConfig build() {
            return new MavapiConfig(productCode, installPath, libPath, enginePath, engineDataPath,
                    vdfPath, keyPath, tempPath, optimizeForSize, updateServers,
                    randomizeUpdateServerList, connectTimeout, readTimeout, proxyHost, proxyPort,
                    scanMode, archiveMaxRecursion, detectSpr, detectAppl, detectPfs, detectAdware,
                    detectAdspy, detectPua, targetModules, this.context);
        }

        /**
         * Sets archive max recursion.
         *
         * @param archiveMaxRecursion Value between 0 and 1000.
         * @return This object.
         */
        public Builder setArchiveMaxRecursion(long archiveMaxRecursion) {
            // Out-of-range values are dropped silently and the previous value stays. For example,
            // 1001 or -1 leave the default 5.
            if (archiveMaxRecursion <= 1000 && archiveMaxRecursion >= 0) {
                this.archiveMaxRecursion = archiveMaxRecursion;
            }

            return this;
        }


        /**
         * Sets the connect timeout.
         *
         * @param connectTimeout The new connect timeout in seconds.
         * @return This object.
         */
        public Builder setConnectTimeout(long connectTimeout) {
            // 2147483 seconds is 2,147,483,000 ms, just under Integer.MAX_VALUE (2,147,483,647).
            // Out-of-range values are dropped silently, keeping the default 60.
            if (connectTimeout <= 2147483 && connectTimeout >= 0) {
                this.connectTimeout = connectTimeout;
            }

            return this;
        }


        /**
         * Sets detectAdspy.
         *
         * @param detectAdspy False if the scan action does not have to detect adspy; otherwise
         *                     true.
         * @return This object.
         */
        public Builder setDetectAdspy(boolean detectAdspy) {
            this.detectAdspy = detectAdspy;
            return this;
        }


        /**
         * Sets detectAdware.
         *
         * @param detectAdware False if the scan action does not have to detect adware; otherwise
         *                     True.
         * @return This object.
         */
        public Builder setDetectAdware(boolean detectAdware) {
            this.detectAdware = detectAdware;
            return this;
        }


        /**
         * Sets detectAppl.
         *
         * @param detectAppl False if the scan action does not have to detect applications; otherwise
         *                   True.
         * @return This object.
         */
        public Builder setDetectAppl(boolean detectAppl) {
            this.detectAppl = detectAppl;
            return this;
        }


        /**
         * Sets detectPfs.
         *
         * @param detectPfs False if the scan action does not have to detect pfs; otherwise
         *                  True.
         * @return This object.
         */
        public Builder setDetectPfs(boolean detectPfs) {
            this.detectPfs = detectPfs;
            return this;
        }


        /**
         * Sets detectPua.
         *
         * @param detectPua False if the scan action does not have to detect pua; otherwise
         *                  True.
         * @return This object.
         */
        public Builder setDetectPua(boolean detectPua) {
            this.detectPua = detectPua;
            return this;
        }


        /**
         * Sets detectSpr.
         *
         * @param detectSpr False if the scan action does not have to detect spr; otherwise
         *                  True.
         * @return This object.
         */
        public Builder setDetectSpr(boolean detectSpr) {
            this.detectSpr = detectSpr;
            return this;
        }

        /**
         * Sets the engine data path.
         *
         *
         * @param engineDataPath the new engineDataPath.
         * @return This object.
         */
        public Builder setEngineDataPath(String engineDataPath) {
            // The field is assigned first so that the slash below is appended to the stored value.
            // "/a/b" and "/a/b/" both store "/a/b/". A null path throws NullPointerException at
            // endsWith.
            this.engineDataPath = engineDataPath;

            if (!engineDataPath.endsWith("/")) {
                this.engineDataPath += "/";
            }

            return this;
        }


        /**
         * Sets the install path.
         *
         * @param installPath the new install path.
         * @return This object.
         */
        public Builder setInstallPath(String installPath) {
            this.installPath = installPath;

            // Same trailing-slash rule as setEngineDataPath.
            if (!installPath.endsWith("/")) {
                this.installPath += "/";
            }

            return this;
        }


        /**
         * Sets the key path.
         *
         * @param keyPath the new key path.
         * @return This object.
         */
        public Builder setKeyPath(String keyPath) {
            this.keyPath = keyPath;

            // Same trailing-slash rule as setEngineDataPath.
            if (!keyPath.endsWith("/")) {
                this.keyPath += "/";
            }

            return this;
        }


        /**
         * Sets optimize for size.
         *
         * @param optimizeForSize False if the scanner is optimized for speed;
         *                        otherwise True.
         * @return This object.
         */
        public Builder setOptimizeForSize(boolean optimizeForSize) {
            this.optimizeForSize = optimizeForSize;
            return this;
        }


        /**
         * Sets the product code.
         *
         * @param productCode the new product code.
         * @return This object.
         */
        public Builder setProductCode(String productCode) {
            // Stored as given; null is accepted, while the Builder default is an empty string.
            this.productCode = productCode;
            return this;
        }


        /**
         * Sets proxy.
         *
         * @param host The new host.
         * @param port The new port.
         * @return This object.
         */
        public Builder setProxy(String host, int port) {
            // Host and port are not checked. A null host with port 0 is the Builder default.
            this.proxyHost = host;
            this.proxyPort = port;
            return this;
        }


        /**
         * Sets randomize update servers list.
         *
         * @param randomizeList false if the current order of the update servers must be kept; otherwise
         *                      true.
         * @return This object.
         */
        public Builder setRandomizeUpdateServerList(boolean randomizeList) {
            this.randomizeUpdateServerList = randomizeList;
            return this;
        }


        /**
         * Sets the read timeout.
         *
         * @param readTimeout The new read timeout in seconds.
         * @return This object.
         */
        public Builder setReadTimeout(long readTimeout) {
            // Same bounds as setConnectTimeout. Out-of-range values keep the previous value, by
            // default 300.
            if (readTimeout <= 2147483 && readTimeout >= 0) {
                this.readTimeout = readTimeout;
            }

            return this;
        }


        /**
         * Sets the scan mode.
         *
         * @param scanMode the new scan mode (SMART, ALL).
         * @return This object.
         */
        public Builder setScanMode(String scanMode) {
            // The match is case-sensitive, so "smart" is ignored and the previous mode kept. A
            // null mode throws NullPointerException.
            if (scanMode.equals("SMART") || scanMode.equals("ALL")) {
                this.scanMode = scanMode;
            }
            return this;
        }


        /**
         * Sets the target modules.
         *
         * @param modules the new target modules.
         * @return This object.
         */
        public Builder setTargetModules(String... modules) {
            // The result is a fixed-size view over the varargs array. No arguments give an empty
            // list; a null array throws NullPointerException.
            this.targetModules = Arrays.asList(modules);
            return this;
        }


        /**
         * Sets the update servers.
         *
         * @param servers the new update servers.
         * @return This object.
         */
        public Builder setUpdateServers(UpdateServer... servers) {
            // A null array gives an empty, growable list instead of failing. No arguments give an
            // empty fixed-size list.
            if (servers == null) {
                updateServers = new ArrayList<>();
            } else {
                updateServers = Arrays.asList(servers);
            }
            return this;
        }


        /**
         * Sets the VDF path.
         *
         * @param vdfPath the new VDF path.
         * @return This object.
         */
        public Builder setVdfPath(String vdfPath) {
            this.vdfPath = vdfPath;

            // Same trailing-slash rule as setEngineDataPath.
            if (!vdfPath.endsWith("/")) {
                this.vdfPath += "/";
            }

            return this;
        }
    }
}
