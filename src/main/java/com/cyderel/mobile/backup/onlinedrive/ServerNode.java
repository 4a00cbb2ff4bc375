/*
 * A node is built either from a listed FileEntry or, for a root, from a bare path treated as a
 * folder; listChildren then fills children on demand. parent is transient, so Gson neither writes
 * nor reads it. parseJson rebuilds the links after loading; without that step, getParent would
 * return null on every restored node.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.cyderel.mobile.backup.onlinedrive.FileListing.FileEntry;
import com.google.gson.Gson;

/**
 * A node of the online drive tree, the server twin of Node: children are listed once, on first
 * use, and inherit the node's state. The restore selection is saved as JSON of the whole tree.
 */
public class ServerNode {

    public String path;
    public String name;
    /** 0 = file, otherwise a folder. */
    public int fileType;
    public int state = Node.CHECKBOX_STATE_UNCHECKED;
    /** Null until listed. */
    public ServerNode[] children;
    public FileEntry fileEntry;
    public transient ServerNode parent;

    public ServerNode(FileEntry entry) {
        fileEntry = entry;
        // E.g. entry path "/AB12/photos" and name "x.jpg" give "/AB12/photos/x.jpg", the path
        // listed later for this node's children.
        path = entry.path + "/" + entry.name;
        name = entry.name;
        fileType = entry.type;
    }

    public ServerNode(String path, OnlineDriveClient client) {
        this.path = path;
        // E.g. "/AB12/photos" gives name "photos"; a path with no slash is its own name.
        name = path.substring(path.lastIndexOf('/') + 1);
        // -1 marks a folder, so a root built this way can always be listed.
        fileType = -1;
    }

    public static ServerNode parseJson(String json) {
        ServerNode root = new Gson().fromJson(json, ServerNode.class);
        fixParentLink(root);
        return root;
    }

    /**
     * Depth-first; stops at nodes whose children were never listed.
     */
    private static void fixParentLink(ServerNode node) {
        if (node.children == null) {
            return;
        }
        for (ServerNode child : node.children) {
            child.parent = node;
            fixParentLink(child);
        }
    }

    public void createChildren(OnlineDriveClient client) {
        listChildren(client);
    }

    public ServerNode[] getChildrenArray(OnlineDriveClient client) {
        return listChildren(client);
    }

    /** The children, listed from the server the first time; null when they cannot be listed. */
    public ServerNode[] listChildren(FileUtil client) {
        // Files (fileType 0) are never listed. A failed listing leaves children null, so a later
        // call tries again.
        if (children == null && fileType != 0) {
            FileEntry[] entries = client.listEntries(path);
            if (entries != null) {
                ServerNode[] listed = new ServerNode[entries.length];
                for (int i = 0; i < entries.length; i++) {
                    listed[i] = new ServerNode(entries[i]);
                    listed[i].parent = this;
                    // Children copy the state the parent has now, so a folder checked before
                    // expanding yields checked children.
                    listed[i].state = state;
                }
                children = listed;
            }
        }
        return children;
    }

    /** -1 while the children are not listed. */
    public int getChildCount() {
        return children == null ? -1 : children.length;
    }

    public ServerNode getParent() {
        return parent;
    }

    public int getFileType() {
        return fileType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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
