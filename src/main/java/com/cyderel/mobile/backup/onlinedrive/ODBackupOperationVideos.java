/*
 * Collects video file paths from MediaStore's external and internal video tables, keeps those
 * still present on disk with their byte sizes, and uploads each to a remote folder made from
 * "/videos" plus the file's local folder path minus its first two segments. Restore walks a remote
 * tree depth-first and downloads files under the external storage folder cyderel_restored_files,
 * rejecting any destination that canonicalizes outside it. RefreshItems fills the path and size
 * lists, the totals and the subtitle. Each constructor runs it, getSizeOfItems runs it again, and
 * doBackup iterates whatever list the last refresh left. shouldStop is checked per item on backup
 * and per directory on restore.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.mobile.mobilesecurity.backup.ODBackupOperation;
import com.cyderel.mobile.backup.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyderel.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up videos listed by MediaStore, uploading each under "/videos" plus its local folder, and
 * restores them into cyderel_restored_files.
 */
public class ODBackupOperationVideos extends ODBackupOperation {

    public static final String TAG = "ODBackupOperationVideos";
    public final String classTAG = "ODBackupOperationVideos";
    /**
     * Returned by getOperationTitle; the displayed operationText is built separately from string
     * resources in RefreshItems.
     */
    public final String operationTitle = "Videos";

    /**
     * mItemPaths and mItemSizes are parallel, so index i of the sizes holds the byte length of the
     * file at index i of the paths, as a decimal string. They are null until RefreshItems runs,
     * which each constructor does.
     */
    private List<String> mItemPaths = null; // path to the item
    private List<String> mItemSizes = null;
    private int mNumberOfItems = 0;
    private long mSizeOfItems = 0;

    Context context = null;

    public ODBackupOperationVideos(Context context)
    {
        super(context);

        this.context = context;
        this.RefreshItems();
    }

    public ODBackupOperationVideos(Context context, String sID)
    {
        super(context);
        this.context = context;
        this.setDeviceServerId(sID);

        this.RefreshItems();
    }

    /**
     * Returns the count from the last refresh without rescanning, unlike getSizeOfItems.
     */
    @Override
    public int getNumberOfItems()
    {
        return mNumberOfItems;
    }

    /**
     * Rescans MediaStore on every call, so calling it also replaces the path list, count and
     * subtitle that doBackup and getNumberOfItems use.
     */
    @Override
    public long getSizeOfItems()
    {
        RefreshItems();
        return mSizeOfItems;
    }

    @Override
    public void RefreshItems()
    {
        // Resources come from the manager's static context, while the MediaStore query below uses
        // this operation's own context.
        String pluralName = ODBackupManager.context.getResources().getString(R.string.video_plural);

        // capitalize
        operationText = pluralName.substring(0, 1).toUpperCase() + pluralName.substring(1);

        List<String> attachmentURLs = new ArrayList<String>();
        mItemPaths = new ArrayList<String>();

        List<String> sPhotos = getVideoPaths(context);

        mItemSizes = new ArrayList<String>();

        // Reset so that repeated refreshes do not accumulate sizes.
        mSizeOfItems = 0;
        // getVideoPaths returns null when reading is denied; the lists then stay empty and the
        // count becomes 0.
        if(sPhotos != null)
        {
            for(int i = 0; i < sPhotos.size(); i++)
            {
                // get the size of a file
                File file = new File(sPhotos.get(i));

                // Rows whose file no longer exists are dropped before anything is added, which
                // keeps paths and sizes aligned and keeps missing files out of the totals.
                if(file.exists() == false)
                    continue;

                long size = file.length();
                mItemSizes.add("" + size);

                mItemPaths.add(sPhotos.get(i));

                mSizeOfItems += size;
            }
        }

        mNumberOfItems = mItemPaths.size();

        // For example, 1 gives "1 " plus the singular resource, while 0 or 3 use the plural one.
        if(mNumberOfItems == 1)
            operationSubTitle = mNumberOfItems + " " + ODBackupManager.context.getResources().getString(R.string.video_singular);
        else
            operationSubTitle = mNumberOfItems + " " + pluralName;
    }

    @Override
    public void doBackup()
    {
        // Backup passes 0 to startOperation and endOperation, where doRestore passes 1.
        startOperation(context, 0);
        CheckInit();

        // Counts successful uploads only.
        lastOperationQuantity = 0;

        for(int i = 0; i < mItemPaths.size(); i++)
        {
            // A stop request returns at once, skipping the curItemIndex reset and endOperation
            // below.
            if(shouldStop)
                return;

            curItemIndex = i;

            String localFilePath = mItemPaths.get(i);
            String remoteFilePath = "";

            try
            {
                // For "/storage/emulated/0/Movies/clip.mp4", the split gives "", "storage",
                // "emulated", "0", "Movies" and "clip.mp4". The loop keeps indexes 2 to 4, giving
                // "/emulated/0/Movies" and a remote folder "/videos/emulated/0/Movies". The file
                // name is not part of it.
                String[] splt = localFilePath.split("/");
                String kindOfAFolder = "";

                for(int j = 2; j < splt.length - 1; j++)
                    kindOfAFolder += "/" + splt[j];

                // Encoding turns a space into "+" and "/" into "%2F", so the two replacements
                // restore the slashes and spell spaces as "%20". For example, "/My Movies" ends as
                // "/My%20Movies".
                kindOfAFolder = URLEncoder.encode(kindOfAFolder, "UTF-8");
                kindOfAFolder = kindOfAFolder.replace("+", "%20");
                kindOfAFolder = kindOfAFolder.replace("%2F", "/");

                remoteFilePath = "/videos" + kindOfAFolder;

                boolean retVal = fBackup.upload(mItemPaths.get(i), remoteFilePath);

                // A failed upload flags hasErrors and moves on. An exception in this block is only
                // printed, with neither the flag set nor the count raised.
                if(retVal == false)
                    this.hasErrors = true;
                else
                    lastOperationQuantity++;
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }
        }
        curItemIndex = 0;

        endOperation(context, 0);
    }

    /**
     * Lists one remote directory, downloads its files and recurses into its subdirectories.
     * shouldStop is checked once on entry, so a stop takes effect at the next directory.
     */
    public void restorePath(String remoteFilePath)
    {
        FileListing.FileEntry[] results = fBackup.listEntries(remoteFilePath);

        String extDir = Environment.getExternalStorageDirectory().getPath();

        if(shouldStop)
            return;

        if(results == null)
            return;

        for(int i = 0; i < results.length; i++)
        {
            // 0 marks a file, -1 a directory
            if(results[i].type == 0)
            {
                // For an entry path "/ID/videos/Movies", the segments from index 2 give tempPath
                // "videos/Movies", so the file lands at localDir/videos/Movies/name.
                String[] splt = results[i].path.split("/");
                String localDir = extDir + "/cyderel_restored_files/" + operationDNAME;

                String tempPath = "";
                for(int j = 2; j < splt.length; j++)
                {
                    tempPath += splt[j];

                    if(j != splt.length - 1)
                        tempPath += "/";
                }

                String localFilePath = localDir + "/" + tempPath + "/" + results[i].name;
                // Entries whose path or name resolve outside localDir, for example through ".."
                // segments, are counted as errors and never downloaded.
                if(!isInsideDir(localDir, localFilePath))
                {
                    hasErrors = true;
                    continue;
                }

                // Gets the same tail as localDir plus tempPath, without the extDir prefix.
                FileUtil.createDirectories("/cyderel_restored_files/" + operationDNAME + "/" + tempPath);

                boolean retVal = fBackup.downloader.download(localFilePath,
                        results[i].path + "/" + results[i].name);

                if(retVal == false)
                    hasErrors = true;
                else
                    lastOperationQuantity++;
            }

            else if(results[i].type == -1)
            {
                // Subdirectories are handled depth-first before the remaining entries of this
                // listing.
                restorePath(results[i].path + "/" + results[i].name);
            }
        }
    }

    /**
     * Canonicalizes both paths, resolving "." and ".." and symbolic links, then requires the
     * target to start with base plus a separator. "/a/bc" is therefore not inside "/a/b", and base
     * itself is rejected. An IOException is treated as outside.
     */
    private static boolean isInsideDir(String baseDir, String path)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch(IOException e)
        {
            return false;
        }
    }

    @Override
    public void doRestore()
    {
        startOperation(context, 1);
        CheckInit();

        lastOperationQuantity = 0;

        // The remote root is the uppercased server id followed by "/videos"; for example, "ab12"
        // gives "/AB12/videos".
        restorePath("/" + operationSID.toUpperCase() + "/videos");

        AppLogger.log(TAG, "RESTORE!", 3);

        endOperation(context, 1);
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public void setState(int _state)
    {
        state = _state;
    }

    /**
     * Reads the DATA column from the external video table and then the internal one, appending
     * external rows first with no duplicate removal. Returns an empty list when both give no rows,
     * and null only on SecurityException.
     */
    public static List<String> getVideoPaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        try {
            // Search for every video file
            // on both internal and external storage.
            String[] projection = {
                    MediaStore.Images.ImageColumns.DATA
            };
            Cursor cur = MediaStore.Images.Media.query(context.getContentResolver(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection);
            if (cur != null) {
                // moveToFirst is false on an empty cursor, so the do-while is skipped, but the
                // cursor is still closed.
                if (cur.moveToFirst()) {
                    int bucketColumn = cur.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATA);
                    do {
                        paths.add(cur.getString(bucketColumn));
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            cur = MediaStore.Images.Media.query(context.getContentResolver(),
                    MediaStore.Video.Media.INTERNAL_CONTENT_URI, projection);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int bucketColumn = cur.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATA);
                    do {
                        paths.add(cur.getString(bucketColumn));
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        } catch (SecurityException e1) {
            // user denied read/write permission
            e1.printStackTrace();
            return null;
        }
        return paths;
    }

    @Override
    public String getOperationTitle() {
        return operationTitle;
    }
}
