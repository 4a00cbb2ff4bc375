/*
 * Browses an online drive tree one folder at a time, keeping the tree, the current folder, the
 * rows shown, the activity and the client in static fields. Because that state is static, a new
 * adapter for the same root opens where the last one left off, and only one tree can be browsed at
 * a time. Tapping a folder lists it on a worker thread, then showLevel swaps the rows on the UI
 * thread; tapping a check box updates the node and updateTree carries the change up to the root.
 * curPathTV must be assigned before any navigation, since showLevel and onBackPressed write to it,
 * and fillPathList saves the whole tree as JSON.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderel.mobile.backup.onlinedrive.Node;
import com.cyderel.mobile.backup.onlinedrive.OnlineDriveClient;
import com.cyderel.mobile.backup.onlinedrive.ServerNode;
import com.cyderel.mobile.mobilesecurity.R;
import com.google.gson.Gson;

/**
 * Adapter for one folder level of the online drive tree, the ServerNode twin of
 * FileExplorerAdapter: rows open folders (listing them off the main thread the first time), the
 * check box marks a node for restore, and fillPathList saves the tree for ODBackupManager.
 */
public class ServerFileExplorerAdapter extends ArrayAdapter<ServerNode> {

    /**
     * The rows on screen; getCount and getView read this rather than the array given to the
     * superclass, so replacing it and calling notifyDataSetChanged switches the level.
     */
    private static ServerNode[] nodes;
    private static ServerNode currentNode;
    private static ServerNode root;
    private static Activity activity;
    private static OnlineDriveClient client;
    public ListView mListView;
    public TextView curPathTV;

    private ServerFileExplorerAdapter(Context context, int rowLayout, ServerNode[] objects) {
        super(context, rowLayout, objects);
    }

    /** A new root starts at its own level; the same root keeps the level shown. */
    public static ServerFileExplorerAdapter getInstance(Context context, int rowLayout, ServerNode onlyRoot, Activity activity0,
                                                        OnlineDriveClient client0, ServerFileExplorerFragment fragment) {
        // Compared by identity, so a different object holding the same tree still resets to its
        // top.
        if (root != onlyRoot) {
            root = onlyRoot;
            currentNode = onlyRoot;
        }
        activity = activity0;
        client = client0;
        // May be null, in which case the list is empty.
        nodes = currentNode.getChildrenArray(client);
        return new ServerFileExplorerAdapter(context, rowLayout, nodes == null ? new ServerNode[0] : nodes);
    }

    @Override
    public int getCount() {
        return nodes == null ? 0 : nodes.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view and listener below is set on every call, leaving
        // nothing from the row's previous node.
        View rowView = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.od_file_explorer_rowlayout, parent, false);
        final ServerNode node = nodes[position];
        ((TextView) rowView.findViewById(R.id.BKODtextViewItemLabel)).setText(node.getName());
        ((TextView) rowView.findViewById(R.id.ODtextView2)).setText(node.getFileType() == 0
                ? ODBackupOperation.getSizeAsString(node.getFileEntry().size) : "folder");
        // Only folders get the arrow, since only folders open on a tap.
        rowView.findViewById(R.id.BKODarrowright).setVisibility(node.getFileType() == 0 ? View.GONE : View.VISIBLE);
        ((ImageView) rowView.findViewById(R.id.ODbackup_list_row_icon)).setImageResource(node.getFileType() == 0
                ? R.drawable.backup_file_icon : R.drawable.backup_folder_icon);
        int state = node.getState();
        rowView.findViewById(R.id.BKODcheckBoxItemSelected).setBackgroundResource(state == Node.CHECKBOX_STATE_CHECKED ? R.drawable.checkbox_checked
                : state == Node.CHECKBOX_STATE_PARTIAL ? R.drawable.checkbox_partially : R.drawable.checkbox_radio_default);
        ((ImageButton) rowView.findViewById(R.id.BKODcheckBoxItemSelected)).setOnClickListener(v -> {
            // Unchecked and partial both become checked; checked becomes unchecked. Children are
            // not touched here; they take the folder's state when it is next opened in showLevel.
            node.setState(node.getState() == Node.CHECKBOX_STATE_CHECKED ? Node.CHECKBOX_STATE_UNCHECKED : Node.CHECKBOX_STATE_CHECKED);
            updateTree(node);
            notifyDataSetChanged();
        });
        rowView.setOnClickListener(v -> {
            if (node.getFileType() == 0) {
                return;
            }
            // Listing runs on a worker thread, and the views are changed back on the UI thread
            // through runOnUiThread.
            new Thread(() -> {
                node.getChildrenArray(client);
                activity.runOnUiThread(() -> showLevel(node));
            }).start();
        });
        return rowView;
    }

    /** Shows a listed folder; its children take its state unless it is partial. */
    private void showLevel(ServerNode node) {
        ServerNode[] children = node.getChildrenArray(client);
        // If listing failed, the current level stays on screen.
        if (children == null) {
            return;
        }
        // Example: opening a checked folder checks all its children, while a partial folder leaves
        // each child's own state as it is.
        if (node.getState() != Node.CHECKBOX_STATE_PARTIAL) {
            for (ServerNode child : children) {
                child.setState(node.getState());
            }
        }
        currentNode = node;
        nodes = children;
        curPathTV.setText(node.getPath());
        notifyDataSetChanged();
    }

    /** Returns true at the root, meaning the screen may close; otherwise moves up one level. */
    public boolean onBackPressed() {
        // A node without a parent is the root.
        if (currentNode.getParent() == null) {
            return true;
        }
        currentNode = currentNode.getParent();
        nodes = currentNode.getChildrenArray(client);
        curPathTV.setText(currentNode.getPath());
        notifyDataSetChanged();
        return false;
    }

    /** The parent becomes checked or unchecked when all its children are, partial otherwise. */
    private static void updateTree(ServerNode node) {
        ServerNode parent = node.getParent();
        if (parent == null) {
            return;
        }
        // Example: if the siblings are checked, checked and unchecked, the parent becomes partial;
        // if all are checked, so is the parent. The recursion repeats this up to the root.
        int state = node.getState();
        for (ServerNode sibling : parent.getChildrenArray(client)) {
            if (sibling.getState() != state) {
                state = Node.CHECKBOX_STATE_PARTIAL;
            }
        }
        parent.setState(state);
        updateTree(parent);
    }

    /** Saves the tree with its states, which ODBackupManager.downloadRestoreOperations reads. */
    public void fillPathList() {
        // commit writes synchronously, so the saved JSON is in place before this returns.
        activity.getSharedPreferences("ServerFileExplorerPath", Context.MODE_PRIVATE).edit()
                .putString("jsonTree", new Gson().toJson(root)).commit();
    }
}
