/*
 * Base class for an operation over one item type, which subclasses complete with doBackup and
 * doRestore. backup() and restore() clear the cancel flag, run the subclass step and return the
 * elapsed milliseconds. Any exception from the subclass step passes straight to the caller.
 * cancel() and pause() only set plain boolean flags, and no code in this class acts on them.
 */
package com.cyderel.mobile.backup;

import android.content.ContentResolver;

import com.cyderel.utils.StorageUtilities;

import java.io.File;

public abstract class InterruptibleOperation {

    /**
     * A value of zero marks a size that is not known.
     */
    public final static long UNKNOWN_SIZE = 0;

    /**
     * Set by pause() and resume() and read through isPausedFlag().
     */
    public boolean pauseFlag;
    /**
     * Set by cancel(), cleared at the start of backup() and restore(), and read through
     * isCancelFlag().
     */
    public boolean cancelFlag;
    public BkItemsType itemsType;
    public BGMBackupProcessObserver operationObserver;
    public StorageUtilities storageUtils;
    /**
     * Fixed at construction; unlike storageUtils and itemsType, it has no setter.
     */
    public final ContentResolver contentResolver;
    /**
     * Starts false and changes only through setDuplicateFlag; nothing in this class reads it.
     */
    public boolean duplicateFlag = false;

    public InterruptibleOperation(ContentResolver contentResolver, StorageUtilities storageUtils,
                                  BkItemsType itemsType) {
        this.contentResolver = contentResolver;
        this.storageUtils = storageUtils;
        this.itemsType = itemsType;
    }

    /**
     * Clean-up Backup content form previous backup attempt.
     */
    public void cleanPreviousData() {
    }

    public long backup() throws Exception {
        long startTime = System.currentTimeMillis();
        // Clearing the flag first lets an operation run again after a cancel, but a cancel() made
        // before this call is lost.
        setCancelFlag(false);
        doBackup();
        // Wall-clock milliseconds spent in doBackup; this line is not reached if doBackup throws.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Perform proper cancellation for all operations
     */
    public void cancel() {
        // Only raises the flag, so the running doBackup or doRestore must check isCancelFlag() to
        // stop.
        setCancelFlag(true);
    }

    public abstract File getXMLBackupFile();

    public abstract String getXMLBackupFileName();

    public String getAditionalFilesFolderName() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public abstract File[] getAditionalBackupFiles();

    public abstract String getAditionalBackupFilesRootPath();

    public abstract void doRestore() throws Exception;

    public abstract void doBackup() throws Exception;

    public BkItemsType getOperationType() {
        return itemsType;
    }

    public void setOperationObserver(BGMBackupProcessObserver operationObserver) {
        this.operationObserver = operationObserver;
    }

    public void setCancelFlag(final boolean currentCancelFlag) {
        this.cancelFlag = currentCancelFlag;
    }

    public boolean isCancelFlag() {
        return cancelFlag;
    }

    /**
     * The body is empty, so this method returns at once and never blocks.
     */
    public synchronized void waitIfNeeded() {
    }

    public void setPauseResumeFlag(boolean needsPause) {
        this.pauseFlag = needsPause;
    }

    public boolean isPausedFlag() {
        return pauseFlag;
    }

    /**
     * Resume if paused
     */
    public void resume() {
        setPauseResumeFlag(false);
    }

    /**
     * Pause operations if started.
     */
    public void pause() {
        setPauseResumeFlag(true);
    }

    public void setOperationType(BkItemsType operationType) {
        this.itemsType = operationType;
    }

    public long restore() throws Exception {
        long startTime = System.currentTimeMillis();
        // As in backup(), the cancel flag is reset before the subclass step runs.
        setCancelFlag(false);
        doRestore();
        return System.currentTimeMillis() - startTime;
    }

    public void setStorageUtils(StorageUtilities storageUtils) {
        this.storageUtils = storageUtils;
    }

    public StorageUtilities getStorageUtils() {
        return storageUtils;
    }

    public void setDuplicateFlag(boolean duplicateFlag) {
        this.duplicateFlag = duplicateFlag;
    }

    public abstract long getFilesToBakupSize();
}
