/*
 * Every drive call is synchronized on the instance because OnlineDrive reports results through
 * webServices, which is read after the call returns. login must run first: drive stays null until
 * then, and every other instance call dereferences it. Quota getters only read what the preceding
 * isQuotaKnown fetched, so that call must come first. IOExceptions are swallowed and reported as
 * false or null.
 */
package com.cyderel.mobile.backup.onlinedrive;

import android.content.Context;
import android.os.Environment;

import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The online drive client the operations and ODBackupManager use, over OnlineDrive. Uploads go
 * into this device's folder, "/" plus the server install id given at login. OnlineDrive keeps the
 * answer of its last request, so one call runs at a time.
 */
public class FileUtil {

    public interface Downloader {
        boolean download(String localFile, String remoteFile);
    }

    public Context context;
    public OnlineDrive drive;
    public String deviceFolder;

    /**
     * Inside the lambda, this is the FileUtil, so downloads take the same lock as every other call
     * and cannot interleave with a listing.
     */
    public Downloader downloader = (localFile, remoteFile) -> {
        synchronized (this) {
            try {
                return drive.DownloadFile(localFile, remoteFile, true, null);
            } catch (IOException e) {
                return false;
            }
        }
    };

    public FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier drive object. E.g. serverInstallId "ab12" gives deviceFolder "/AB12",
     * and a null id gives "/".
     */
    public synchronized void login(String userName, String password, String serverInstallId, String previousInstallId) {
        drive = new OnlineDrive(userName, password, null, context);
        // In capitals, as restore reads a device's folder.
        deviceFolder = "/" + (serverInstallId == null ? "" : serverInstallId.toUpperCase());
    }

    /** Asks the server for the quota; the getters then read its answer. */
    public synchronized boolean isQuotaKnown() {
        try {
            return drive.getOnlineDriveSize();
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized long getQuotaKb() {
        return drive.webServices.getQuotaSize();
    }

    public synchronized long getUsageKb() {
        return drive.webServices.getUsageSize();
    }

    /** The entries of a remote folder, or null when it cannot be listed. */
    public synchronized FileEntry[] listEntries(String remotePath) {
        try {
            if (!drive.ListDirectory(remotePath, OnlineDriveFlags.ODLD_WANTTIMESTAMPS)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Reads the list stored by the successful ListDirectory above; a null list gives an empty
        // array, not null.
        ArrayList<RemoteItem> items = drive.webServices.getRemoteItemsList();
        FileEntry[] entries = new FileEntry[items == null ? 0 : items.size()];
        for (int i = 0; i < entries.length; i++) {
            RemoteItem item = items.get(i);
            entries[i] = new FileEntry();
            entries[i].path = remotePath;
            entries[i].name = item.m_sName;
            entries[i].size = item.m_dFileSize;
            // Folders become -1 and files 0, the code ServerNode tests with fileType != 0.
            entries[i].type = item.m_bIsDIrectory ? -1 : 0;
            // E.g. an item named "Photos" gets category "PHOTOS".
            entries[i].category = item.m_sName.toUpperCase();
        }
        return entries;
    }

    /** Uploads a local file, or a folder with everything in it, into a folder of this device's. */
    public synchronized boolean upload(String localPath, String remoteDir) {
        File file = new File(localPath);
        // E.g. deviceFolder "/AB12", remoteDir "/photos" and a local ".../pic.jpg" give
        // "/AB12/photos/pic.jpg".
        String remotePath = deviceFolder + remoteDir + "/" + file.getName();
        // listFiles returns null for a plain file or an unreadable path, which is how a file is
        // told from a folder here.
        File[] children = file.listFiles();
        try {
            if (children == null) {
                return drive.UploadFile(localPath, remotePath, null);
            }
            // An empty folder is created remotely, so it still appears on the drive.
            if (children.length == 0) {
                return drive.webServices.CreateDirectory(remotePath);
            }
        } catch (IOException e) {
            return false;
        }
        // Each child gets remoteDir extended by this folder's name, since every call adds
        // deviceFolder itself. The monitor is reentrant, so the recursion does not deadlock. The
        // first failing child stops the walk, leaving later children unsent.
        for (File child : children) {
            if (!upload(child.getPath(), remoteDir + "/" + file.getName())) {
                return false;
            }
        }
        return true;
    }

    /** Creates a folder (and its parents) under the external storage root. */
    public static boolean createDirectories(String pathUnderExternalStorage) {
        // mkdirs returns false when the folder already exists, as well as on failure.
        return new File(Environment.getExternalStorageDirectory(), pathUnderExternalStorage).mkdirs();
    }
}
