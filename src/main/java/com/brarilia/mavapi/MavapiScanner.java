package com.brarilia.mavapi;

import com.brarilia.mavapi.apc.client.ApcClient;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * You can think of this class as a MAVAPI initializer and the connection between
 * the Java and the native worlds.
 *
 * Start the scan by calling {@link #scan(MavapiCallbackData)}. You also have to register
 * {@link ScannerListener} using {@link #setScannerListener(ScannerListener)} in order to
 * be notified about the scan result.
 * <br>
 * You can use the {@link #stop()} method to stop the current scan.<br>
 */
public class MavapiScanner {
    public final static String TAG = MavapiScanner.class.getSimpleName();


    /**
     * Keep track for {@link MavapiScanner} instances.
     */
    public static AtomicInteger scannerCount = new AtomicInteger(0);


    /**
     * Represents the pointer to the native scanner object.
     */
    public long nativeObject = 0;


    /**
     * Indicate the status of the scanner object (destroyed or not).
     */
    public AtomicBoolean destroyed = new AtomicBoolean(false);


    /**
     * Guards the native object for stop(), which must not wait on the instance lock held by scan.
     */
    private final Object stopLock = new Object();


    /**
     * Listener for scan online operation
     */
    public ScannerListener listener;


    /**
     * Constructor.
     *
     * Uses the configuration stored by {@link Mavapi}.
     *
     * @throws MavapiException Throw Mavapi Exception on failure
     */
    public MavapiScanner() throws MavapiException {
        // Reads Mavapi.config when the constructor runs. The config is checked only when this is
        // the first live instance; later instances never look at it.
        initialize(Mavapi.config);
    }


    /**
     * Constructor.
     *
     * @param config the configuration.
     *
     * @throws MavapiException Throw Mavapi Exception on failure
     */
    public MavapiScanner(MavapiConfig config) throws MavapiException {
        initialize(config);
    }


    /**
     * Init MAVAPI engine and create the native scanner object.
     *
     * @param config the configuration
     *
     * @throws MavapiException  Throw Mavapi Exception on failure
     */
    private void initialize(MavapiConfig config) throws MavapiException {
        boolean firstInstance;

        // Init engine if first instance
        int error = 0;

        // The count change and engine init share the class lock. A concurrent constructor
        // therefore sees count 1 only after initializeNative has finished, and destroy() cannot
        // uninitialize in between.
        synchronized (MavapiScanner.class) {
            // Only the instance that moves the count from 0 to 1 initializes the engine. destroy()
            // uninitializes it when the count returns to 0.
            firstInstance = (scannerCount.getAndIncrement() == 0);

            if (firstInstance) {
                if (config == null || !Mavapi.initialized) {
                    error = 3;
                }

                if (error == 0) {
                    try {
                        error = initializeNative(config);
                    } catch (Error e) {
                        error = 3;
                    }
                }

                // The count is rolled back and the instance is marked destroyed before the throw.
                // A later destroy() then returns early and does not decrement a second time.
                if (error != 0) {
                    scannerCount.getAndDecrement();
                    destroyed.set(true);
                    throw new MavapiException(error,
                            "Failed to initialize MavapiScanner");
                }
            }
        }

        // Every instance, first or not, gets its own native object; only engine init is shared.
        nativeObject = createNativeObject();

        if (nativeObject == 0) {
            // destroy() is needed here because the count was already raised. It decrements the
            // count and uninitializes the engine if this was the only instance.
            destroy();

            throw new MavapiException(19,
                    "Unable to initialize MAVAPI engine, check the logs for more information");
        }

        if (firstInstance) {
            // Placed after the null check because the version calls need a live native object.
            // Only the first instance reports the versions.
            ApcClient.setAppNameAndVersion(getEngineVersion(), getVdfVersion());
        }
    }


    /**
     * Create and initialize the scanner instance object and returns the allocated object.
     *
     * @return The pointer to the located scanner instance object.
     */
    private synchronized native long createNativeObject();


    /**
     * Free the allocated memory for scanner object.
     *
     * @param nativeObject The pointer to the located scanner instance object.
     */
    private synchronized native void destroyNativeObject(long nativeObject);


    /**
     * Get engine version.
     *
     * @param nativeObject The pointer to the located scanner instance object.
     * @return engine version.
     */
    private synchronized native String getEngineVersionNative(long nativeObject);


    /**
     * Return the number of scanner created
     *
     * @return the number of scanner
     */
    public static int getScannerCount() {
        return scannerCount.get();
    }


    /**
     * Get VDF date.
     *
     * @param nativeObject The pointer to the located scanner instance object.
     * @return VDF date.
     */
    private synchronized native String getVdfDateNative(long nativeObject);


    /**
     * Get VDF version.
     *
     * @param nativeObject The pointer to the located scanner instance object.
     * @return VDF version.
     */
    private synchronized native String getVdfVersionNative(long nativeObject);


    public static synchronized native int initializeNative(MavapiConfig config);


    /**
     * Notify listener about Scan online operation complete.
     *
     * @param data Scan data
     */
    private void onScanComplete(MavapiCallbackData data) {
        // The listener is read once into a local, so a concurrent setScannerListener(null) cannot
        // clear it between the check and the call.
        ScannerListener listener = this.listener;
        if (listener != null) {
            listener.onScanComplete(data);
        }
    }


    /**
     * Notify listener about Scan online operation error.
     *
     * @param data Scan data
     */
    private void onScanError(MavapiCallbackData data) {
        String message = "onScanError - error code [" + data.getErrorCode() + "]: "
                + data.getFilePath();

        ScannerListener listener = this.listener;
        if (listener != null) {
            listener.onScanError(data);
        }
    }


    /**
     * Scan specified file for infections/malwares. The method blocks until scan finishes.
     *
     * @param mavapiCbData The data to be scanned.
     * @param nativeObject The pointer to the located scanner instance object.
     * @return The native scan result.
     */
    private synchronized native int scan(MavapiCallbackData mavapiCbData, long nativeObject);


    /**
     * Stops the scanning operation on native size
     *
     * @param nativeObject The pointer to the located scanner instance object.
     * @return The native stop result.
     */
    private native int stop(long nativeObject);


    public static synchronized native int uninitializeNative();


    /**
     * Destroy the MAVAPI instance and release the internal resources.
     */
    public void destroy() {
        // The check, free and flag share the instance lock, so two destroy() calls free the native
        // object once and decrement the count once.
        synchronized (this) {
            if (destroyed.get()) {
                return;
            }

            synchronized (stopLock) {
                destroyNativeObject(nativeObject);
                destroyed.set(true);
                nativeObject = 0;
            }
        }

        // Taken after the instance lock is released, so the instance and class locks are never
        // held together.
        synchronized (MavapiScanner.class) {
            if (scannerCount.decrementAndGet() == 0) {
                uninitializeNative();
            }
        }
    }


    /**
     * Get engine version.
     *
     * @return engine version or empty string if the scanner was destroyed.
     */
    public synchronized String getEngineVersion() {
        String engineVersion;

        if (destroyed.get()) {
            engineVersion = "";
        } else {
            engineVersion = getEngineVersionNative(nativeObject);
        }

        return engineVersion;
    }


    /**
     * Get the VDF signature date.
     *
     * @return The VDF signature date, or empty string if the scanner was destroyed.
     */
    public synchronized String getVdfSignatureDate() {
        String dateVdf;

        if (destroyed.get()) {
            dateVdf = "";
        } else {
            dateVdf = getVdfDateNative(nativeObject);
        }

        return dateVdf;
    }


    /**
     * Get VDF version.
     *
     * @return VDF version or empty string if the scanner was destroyed.
     */
    public synchronized String getVdfVersion() {
        String dateVdf;

        if (destroyed.get()) {
            dateVdf = "";
        } else {
            dateVdf = getVdfVersionNative(nativeObject);
        }

        return dateVdf;
    }


    /**
     * Indicates if the scanner object is destroyed or not.
     *
     * @return true if scanner object is destroyed; otherwise false.
     */
    public boolean isDestroyed() {
        return destroyed.get();
    }


    /**
     * Scan specified file for infections/malwares. The method blocks until scan finishes.
     *
     * @param mavapiCbData The data to be scanned.
     * @return The native scan result, or 3 if the scanner was destroyed.
     */
    public int scan(MavapiCallbackData mavapiCbData) {
        // 3 is the same code initialize uses for a failed engine init.
        synchronized (this) {
            if (destroyed.get()) {
                return 3;
            }

            return scan(mavapiCbData, nativeObject);
        }
    }


    /**
     * Scan the specified file for infections/malwares. The method blocks until scan finishes.
     *
     * @param filePath The path to the file which has to be scanned.
     * @return The native scan result, or 3 if the scanner was destroyed.
     */
    public int scan(String filePath) {
        return scan(new MavapiCallbackData(filePath));
    }


    /**
     * Attach the scanner listener to the MavapiScanner instance.
     *
     * @param listener Listener to be attached.
     */
    public void setScannerListener(ScannerListener listener) {
        this.listener = listener;
    }


    /**
     * Stop the current scan operation.
     *
     * @return The native stop result, or 3 if the scanner was destroyed.
     */
    public int stop() {
        synchronized (stopLock) {
            if (destroyed.get()) {
                return 3;
            }

            return stop(nativeObject);
        }
    }


    /**
     * Scanner interface which provides the the core functions receving the results from scan online operation
     */
    public interface ScannerListener {

        /**
         * Scan online operation complete.
         *
         * @param mavapiCbData Scan data.
         */
        void onScanComplete(MavapiCallbackData mavapiCbData);

        /**
         * Scan online operation error.
         *
         * @param mavapiCbData Scan data.
         */
        void onScanError(MavapiCallbackData mavapiCbData);
    }
}
