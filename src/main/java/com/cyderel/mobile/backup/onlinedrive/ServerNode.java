package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;
import com.google.gson.Gson;

/**
 * A node of the online drive tree the restore selection is saved as (the server twin of Node).
 */
public class ServerNode {

    public String path;
    public String name;
    public int fileType;
    public int state = Node.CHECKBOX_STATE_UNCHECKED;
    public ServerNode[] children;
    public FileEntry fileEntry;

    public ServerNode(FileEntry entry) {
        fileEntry = entry;
        path = entry.path + "/" + entry.name;
        name = entry.name;
        fileType = entry.type;
    }

    public static ServerNode parseJson(String json) {
        return new Gson().fromJson(json, ServerNode.class);
    }

    /** The saved children, or the listed ones when none were saved. */
    public ServerNode[] listChildren(FileUtil client) {
        if (children == null) {
            FileEntry[] entries = client.listEntries(path);
            if (entries != null) {
                children = new ServerNode[entries.length];
                for (int i = 0; i < entries.length; i++) {
                    children[i] = new ServerNode(entries[i]);
                }
            }
        }
        return children;
    }

    public int getFileType() {
        return fileType;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public FileEntry getFileEntry() {
        return fileEntry;
    }
}
