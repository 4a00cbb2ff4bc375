/*
 * Only a holder for FileEntry, the record FileUtil.listEntries fills for each remote item and
 * ServerNode turns into tree nodes.
 */
package com.cyderel.mobile.backup.onlinedrive;

/**
 * Entries of an online drive folder listing.
 */
public class FileListing {

    public static class FileEntry {
        /** The listed folder, e.g. "/SID/photos/emulated/0/DCIM". */
        public String path;
        public String name;
        public long size;
        /** 0 = file, -1 = folder. */
        public int type;
        /** The upper-cased name: "PHOTOS", "MUSIC", "VIDEOS" for the device folder's categories. */
        public String category;
    }
}
