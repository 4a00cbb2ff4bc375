package com.cyderel.mobile.backup.onlinedrive;

import android.content.Context;
import android.os.Environment;

import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;

import java.io.File;

/**
 * The online drive client the operations and ODBackupManager use. Its transport (OnlineDrive) is
 * not joined yet: it keeps the login, knows no quota, lists nothing and transfers nothing.
 */
public class FileUtil {

    public interface Downloader {
        boolean download(String localFile, String remoteFile);
    }

    public Context context;
    public String userName;
    public String password;
    public String serverInstallId;
    public String previousInstallId;

    public Downloader downloader = (localFile, remoteFile) -> false;

    public FileUtil(Context context) {
        this.context = context;
    }

    public void login(String userName, String password, String serverInstallId, String previousInstallId) {
        this.userName = userName;
        this.password = password;
        this.serverInstallId = serverInstallId;
        this.previousInstallId = previousInstallId;
    }

    public boolean isQuotaKnown() {
        return false;
    }

    public long getQuotaKb() {
        return 0;
    }

    public long getUsageKb() {
        return 0;
    }

    /** The entries of a remote folder, or null when it cannot be listed. */
    public FileEntry[] listEntries(String remotePath) {
        return null;
    }

    /** Uploads a local file or folder into a remote folder. */
    public boolean upload(String localPath, String remoteDir) {
        return false;
    }

    /** Creates a folder (and its parents) under the external storage root. */
    public static boolean createDirectories(String pathUnderExternalStorage) {
        return new File(Environment.getExternalStorageDirectory(), pathUnderExternalStorage).mkdirs();
    }
}
