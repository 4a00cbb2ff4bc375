/*
 * Backs the local folder list with a tree of Node objects whose check states the user toggles and
 * whose selection is saved. getInstance restores the last saved tree from shared preferences, or
 * else takes the given root, and shows its sorted children. Row taps descend into folders,
 * onBackPressed climbs back up, and checkbox taps change a node's state and push the change up
 * through its ancestors. fillPathList then gathers the checked paths and writes the whole tree
 * back as JSON. The node array, current node, root and context are static, so every instance
 * shares one browsing position.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderel.logging.AppLogger;
import com.cyderel.mobile.backup.onlinedrive.Node;
import com.cyderel.mobile.mobilesecurity.R;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class FileExplorerAdapter extends ArrayAdapter<Node> {

    public static final String TAG = "FileExplorerAdapter";
    /**
     * Children of currentNode in sorted order; row positions index into this array, and getCount
     * returns its length.
     */
    private static Node[] nodes;
    private static Node currentNode;
    private static Node root;
    private Vector<String> pathList;
    /**
     * Set by getInstance; getView casts it to Activity to inflate rows, and it is also used to
     * open the preferences.
     */
    static Context mContext;
    /**
     * The owner must set both before any row is tapped, because changing level writes the path
     * into curPathTV and progressOneLevel scrolls mListView.
     */
    public ListView mListView;
    public TextView curPathTV;

    public FileExplorerAdapter(Context context, int afc_rid, int tvrid, Node[] objects) {
        super(context, afc_rid, tvrid, objects);
    }

    public FileExplorerAdapter(Context context, int afc_rid, Node[] objects) {
        super(context, afc_rid, objects);
    }

    /**
     * A saved tree, when present, replaces onlyRoot, so earlier check states come back. The method
     * returns null when the root has no child array; sorting first does no harm because sortNodes
     * skips a null array.
     */
    public static FileExplorerAdapter getInstance(Context context, int activity_fragment_res_id, Node onlyRoot) {
        mContext = context;
        root = onlyRoot;
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("FileExplorerPath", Context.MODE_PRIVATE);
        String json = sharedPrefs.getString("jsonTree", null);
        if (json != null) {
            updatedNodeStatesFromJson(json);
        }
        nodes = root.getChildrenArray();
        currentNode = root;
        sortNodes();
        if (nodes == null) {
            return null;
        }
        return new FileExplorerAdapter(context, activity_fragment_res_id, nodes);
    }

    private static void updatedNodeStatesFromJson(String json) {
        Gson gson = new Gson();
        root = gson.fromJson(json, Node.class);
        // Parent links are rebuilt after parsing, because updateTree and back navigation walk
        // upward through getParent.
        Node.fixParentLink(root);
    }

    private void updateNodeStatesFromPrefs(Node[] nodes0) {
        if ((pathList == null) || (pathList.size() <= 0)) {
            return;
        }
        boolean found;
        for (int i = 0; i < nodes0.length; i++) {
            if (pathList.contains(nodes0[i].getFile().getAbsolutePath())) {
                nodes0[i].setState(1);
                continue;
            }
            found = false;
            // a stored path below this node marks it as partially checked
            for (String s : pathList) {
                if (s.startsWith(nodes0[i].getFile().getAbsolutePath())) {
                    nodes0[i].setState(2);
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (nodes0[i].getParent().getState() == 2) {
                    nodes0[i].setState(0);
                }
            }
        }
        return;
    }

    @Override
    public int getCount() {
        return nodes.length;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;
        if (convertView == null) {
            rowView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.od_file_explorer_rowlayout, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (ImageButton) rowView.findViewById(R.id.BKODcheckBoxItemSelected);
            viewHolder.label = (TextView) rowView.findViewById(R.id.BKODtextViewItemLabel);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.ODbackup_list_row_icon);
            viewHolder.infoText = (TextView) rowView.findViewById(R.id.ODtextView2);
            viewHolder.arrowButton = (ImageButton) rowView.findViewById(R.id.BKODarrowright);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Listeners are reattached on every bind because a recycled row keeps its old ones, whose
        // captured position would point at another node.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Node node = nodes[position];
                FileExplorerAdapter.this.updateNodeState(node);
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0) {
                    Node node = FileExplorerAdapter.nodes[position];
                    FileExplorerAdapter.this.progressOneLevel(node);
                }
            }
        });

        Node curNode = nodes[position];
        viewHolder.label.setText(curNode.getName());
        if (curNode.getFile().isDirectory()) {
            viewHolder.arrowButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowButton.setVisibility(View.GONE);
        }
        viewHolder.infoText.setText(curNode.getInfo());
        int stateImage;
        int defaultImage;
        // State 1 draws the checked box, 2 the partial box and 0 the default drawable; any other
        // value falls to the unchecked drawable.
        switch (curNode.getState()) {
            case 1:
                stateImage = R.drawable.checkbox_checked;
                break;
            case 2:
                stateImage = R.drawable.checkbox_partially;
                break;
            case 0:
                stateImage = R.drawable.checkbox_radio_default;
                break;
            default:
                stateImage = R.drawable.checkbox_unchecked;
                break;
        }
        if (curNode.getFile().isDirectory()) {
            defaultImage = R.drawable.backup_folder_icon;

        } else {
            defaultImage = R.drawable.backup_file_icon;

        }
        viewHolder.checkBox.setBackgroundResource(stateImage);
        viewHolder.icon.setImageResource(defaultImage);

        return rowView;
    }

    /**
     * Does nothing at the top of the tree; otherwise it shows the parent's path and its re-sorted
     * children without touching any check state.
     */
    private void regressOneLevel(Node currentNode) {
        if (currentNode.getParent() == null) {
            return;
        }
        FileExplorerAdapter.currentNode = currentNode.getParent();
        curPathTV.setText(FileExplorerAdapter.currentNode.getPath());
        nodes = FileExplorerAdapter.currentNode.getChildrenArray();
        sortNodes();
        FileExplorerAdapter.this.notifyDataSetChanged();
    }

    private void progressOneLevel(Node currentNode) {
        // Files and unreadable folders are ignored, so tapping them leaves the list unchanged.
        if (!currentNode.getFile().isDirectory()) {
            return;
        }
        if (!currentNode.getFile().canRead()) {
            return;
        }
        FileExplorerAdapter.this.curPathTV.setText(currentNode.getPath());
        FileExplorerAdapter.currentNode = currentNode;
        nodes = currentNode.getChildrenArray();
        // A folder without a child array becomes an empty list, so getCount and getView never read
        // a null array.
        if (nodes == null) {
            nodes = new Node[0];
        }

        // children inherit a fully checked or unchecked state of the opened folder
        if (currentNode.getState() != 2) {
            // For example, opening a checked folder marks every child checked, while opening a
            // partial folder leaves its children as they were.
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].setState(currentNode.getState());
            }
        }
        sortNodes();
        FileExplorerAdapter.this.notifyDataSetChanged();
        // Scrolls back to the first row so the new level opens at its top.
        FileExplorerAdapter.this.mListView.setSelectionAfterHeaderView();
    }

    private static void sortNodes() {
        if (nodes == null) {
            return;
        }
        Arrays.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node node, Node node2) {
                return node.compareTo(node2);
            }
        });
    }

    /**
     * Returns true only at the root, telling the caller it may close; otherwise it climbs one
     * level and returns false so the back press is consumed.
     */
    public boolean onBackPressed() {
        AppLogger.log(TAG, "onBackPressed called in fragment", 3);
        if (currentNode.getParent() == null) {
            return true;
        }
        regressOneLevel(currentNode);
        return false;
    }

    /**
     * Toggles 1 to 0 and 0 to 1, and turns a partial node (2) into a checked one; other values
     * stay as they are, but the ancestors are still recomputed. The children of a toggled folder
     * are not changed here; they take the folder's state when it is next opened.
     */
    private void updateNodeState(Node node) {
        switch (node.getState()) {
            case 1:
                node.setState(0);
                break;
            case 0:
                node.setState(1);
                break;
            case 2:
                node.setState(1);
                break;
        }
        updateTree(node);
        FileExplorerAdapter.this.notifyDataSetChanged();
    }

    // propagates the state of a node up to its ancestors
    private void updateTree(Node node) {
        if (node.getParent() == null) {
            return;
        }
        boolean allChecked = true;
        boolean allUnchecked = true;
        Node childNode;
        // A partial node makes its parent partial, and an only child decides its parent's state
        // alone, so the parent copies the state and the walk continues upward.
        if (node.getState() == 2 || node.getParent().getChildren().size() == 1) {
            AppLogger.log(TAG,
                    "update tree " + "node.parent.name: " + node.getParent().getName() + " node.parent.state: " + node.getParent().getState(),
                    3);
            node.getParent().setState(node.getState());
            updateTree(node.getParent());
            return;
        }
        // Each sibling of the changed node is checked; a partial sibling ends the walk and leaves
        // the parent and everything above it as they were.
        for (String key : node.getParent().getChildren().keySet()) {
            childNode = node.getParent().getChildren().get(key);
            if (node.equals(childNode)) {
                continue;
            }
            if (childNode.getState() == 2) {
                return;
            } else if (childNode.getState() == 1) {
                allUnchecked = false;
            } else if (childNode.getState() == 0) {
                allChecked = false;
            }
        }
        // Example: the node becomes 1 and its siblings are 1 and 1, so the parent turns 1; with
        // siblings 1 and 0, neither flag holds and the parent turns 2.
        if (allChecked && node.getState() == 1) {
            node.getParent().setState(1);
        } else if (allUnchecked && node.getState() == 0) {
            node.getParent().setState(0);
        } else {
            node.getParent().setState(2);
        }
        // Recursion carries the result up to the root, whose null parent ends the walk.
        updateTree(node.getParent());
    }

    static class ViewHolder {

        ImageButton checkBox;
        TextView label;
        ImageView icon;
        TextView infoText;
        ImageButton arrowButton;
    }

    /**
     * Adds to any paths already in the list. It then saves the whole tree, states included, under
     * jsonTree so the next getInstance restores it; apply writes asynchronously.
     */
    public Vector<String> fillPathList() {
        if (pathList == null) {
            pathList = new Vector();
        }
        fillPathList(root);
        Gson gson = new Gson();
        String json = gson.toJson(root);
        AppLogger.log(TAG, "root json:\n" + json, 3);
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("FileExplorerPath", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPrefs.edit();
        ed.putString("jsonTree", json);
        ed.apply();
        return pathList;
    }

    /**
     * A checked node adds its own path and stops there, so a checked folder stands for everything
     * beneath it. An unchecked node is skipped, and a node in any other state is searched for
     * checked descendants.
     */
    private void fillPathList(Node apl_root) {
        if (!apl_root.getFile().isDirectory()) {
            return;
        }
        Node[] currentNodes = apl_root.getChildrenArray();
        if (currentNodes == null) {
            return;
        }
        Node node_i;
        for (int i = 0; i < currentNodes.length; i++) {
            node_i = currentNodes[i];
            switch (node_i.getState()) {
                case 1:
                    pathList.add(node_i.getFile().getAbsolutePath());
                    break;
                case 0:
                    break;
                default:
                    fillPathList(node_i);
                    break;
            }
        }
    }
}
