/*
 * Shows one directory level of a Node tree as rows with tri-state checkboxes and saves the
 * selection. getInstance loads any saved tree from preferences into static state that every
 * instance shares. Tapping a row descends through progressOneLevel, and the back handler climbs
 * through regressOneLevel. Tapping a checkbox flips a node, and updateTree pushes the change up to
 * its ancestors. fillPathList walks the tree for checked entries and stores the paths and the
 * whole tree as JSON, which the next getInstance reads back.
 */
package com.cyderel.mobile.backup.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderel.mobile.backup.R;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class FileExplorerAdapter extends ArrayAdapter<Node> {
    public static final String      TAG         = "FileExplorerAdapter";
    /**
     * Name of the private preferences file that holds the saved tree under jsonTree and the path
     * set under pathList.
     */
    public static final String      FILES       = "FileExplorerPath";

    /**
     * Static, so all instances and the static helpers share the shown level, the tree and the
     * current folder; getCount, getView and sortNodes read visibleNodes.
     */
    public static Node[]            visibleNodes;
    public static Node              rootNode;
    public static Node              currentNode;
    public static int               layoutId;
    public static Context           mContext;

    /**
     * Checked paths from the last fillPathList call; null until that first call.
     */
    public Vector<String> pathList;
    /**
     * The first back press at the root sets this, so a second press there reports exit; descending
     * into a folder clears it.
     */
    public boolean exitPending;

    /**
     * Caches a row's title and checkbox views in the row's tag, so recycled rows skip
     * findViewById.
     */
    static class NodeHolder {
        public TextView            txtTitle;
        public ImageButton         checkboxButton;

        public NodeHolder() {}
    }

    public FileExplorerAdapter(Context c, int layoutId, int textViewResourceId, Node[] objects) {
        super(c, layoutId, textViewResourceId, objects);
    }

    public FileExplorerAdapter(Context c, int layoutId, Node[] objects) {
        super(c, layoutId, objects);
    }

    /**
     * Must run before any instance method, because it sets the static context, layout and tree. A
     * saved jsonTree replaces the given root, so earlier check states come back. The adapter
     * starts at the root level, sorted.
     */
    public static FileExplorerAdapter getInstance(Context c, int resId, Node root) {
        mContext = c;
        layoutId = resId;
        rootNode = root;

        SharedPreferences sp = mContext.getSharedPreferences(FILES, Activity.MODE_PRIVATE);
        sp.getStringSet("pathList", null);
        String jsonString = sp.getString("jsonTree", null);
        if (jsonString != null) updatedNodeStatesFromJson(jsonString);

        visibleNodes = rootNode.getChildrenArray();
        currentNode = rootNode;

        sortNodes();

        return new FileExplorerAdapter(mContext, resId, visibleNodes);
    }

    /**
     * Gson leaves out the transient parent field, so after loading a tree each child's parent is
     * set again, recursively down from node.
     */
    public static void fixParentLink(Node node) {
        if (node.getChildren() == null)
            return;

        for (String key: node.getChildren().keySet()) {
            Node child = node.getChildren().get(key);
            child.setParent(node);
            fixParentLink(child);
        }
    }

    /**
     * Collects the top-most selected entries. A checked child adds its own path and is not
     * descended into, a partial one is recursed into, and an unchecked one is skipped. Example: /a
     * checked, plus /b partial with only /b/x checked, gives [/a, /b/x].
     */
    private void fillPathList(Node node) {
        if (!node.getFile().isDirectory())
            return;

        Node childNodes[] = node.getChildrenArray();
        if (childNodes == null)
            return;

        for (int i=0; i<childNodes.length; i++) {
            Node childNode = childNodes[i];
            if (childNode.getState() == Node.CHECKBOX_STATE_UNCHECKED)
                continue;

            if (childNode.getState() == Node.CHECKBOX_STATE_CHECKED)
                pathList.add(childNode.getFile().getAbsolutePath());
            else
                fillPathList(childNode);
        }
    }

    /**
     * Each call refills the same Vector from the current tree. The HashSet written to preferences
     * holds each path once.
     */
    public Vector<String> fillPathList() {
        if (pathList == null)
            pathList = new Vector<String>();
        pathList.clear();

        fillPathList(rootNode);

        // parent is transient, so the JSON holds only downward links, and
        // updatedNodeStatesFromJson must relink them after parsing.
        String json = new Gson().toJson(rootNode);
        System.out.println("\n" + json);

        SharedPreferences.Editor ed = mContext.getSharedPreferences(FILES, Activity.MODE_PRIVATE).edit();
        ed.putStringSet("pathList", new HashSet<String>(pathList));
        ed.putString("jsonTree", json);
        // apply() writes the preferences asynchronously; the returned Vector is complete at once.
        ed.apply();

        return pathList;
    }

    @Override
    public int getCount() {
        // Counts the static visibleNodes rather than the array given to the constructor, so after
        // notifyDataSetChanged the list follows navigation.
        return visibleNodes.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        NodeHolder hold;

        if (v == null)
        {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(layoutId, parent, false);

            hold = new NodeHolder();
            hold.checkboxButton = (ImageButton) v.findViewById(R.id.imageButtonCheckbox);

            hold.txtTitle = (TextView) v.findViewById(R.id.name);

            v.setTag(hold);
        }
        else
            hold=(NodeHolder)v.getTag();

        // Listeners are set on every call, not only on inflation, because a recycled row may now
        // show a different position.
        hold.checkboxButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Node n = visibleNodes[position];
                updateNodeState(n);
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Node n = visibleNodes[position];
                progressOneLevel(n);
            }
        });

        Node n = visibleNodes[position];
        // Directories get a trailing slash, e.g. a folder named Music shows as "Music/".
        String nodeName = n.getName() + (n.getFile().isDirectory() ? "/" : "");
        hold.txtTitle.setText(nodeName);

        // Any state outside the three constants keeps the unchecked image.
        int imageId = R.drawable.checkbox_unchecked;
        switch(n.getState()) {
            case Node.CHECKBOX_STATE_UNCHECKED:
                imageId = R.drawable.checkbox_unchecked;
                break;
            case Node.CHECKBOX_STATE_CHECKED:
                imageId = R.drawable.checkbox_checked;
                break;
            case Node.CHECKBOX_STATE_PARTIAL:
                imageId = R.drawable.checkbox_partially;
                break;
            default:
                break;
        }
        hold.checkboxButton.setImageResource(imageId);

        return(v);
    }

    /**
     * Ignores files and unreadable folders, then makes the tapped folder current. getChildrenArray
     * returns null when nothing can be listed, and the empty array keeps getCount and sorting
     * working.
     */
    private void progressOneLevel(Node n) {
        if (!n.getFile().isDirectory() || !n.getFile().canRead())
            return;
        exitPending = false;

        currentNode = n;
        visibleNodes = n.getChildrenArray();
        if (visibleNodes == null) {
            visibleNodes = new Node[0];
        }
        if (currentNode.getState() != Node.CHECKBOX_STATE_PARTIAL) {
            // partial nodes are left as they are; otherwise the
            // current state is applied to the children
            for (int i=0; i<visibleNodes.length; i++) {
                // E.g. opening a checked folder shows all its entries checked. Only the immediate
                // children change here; deeper levels take the state when they are opened.
                visibleNodes[i].setState(currentNode.getState());
            }
        }

        sortNodes();
        notifyDataSetChanged();
    }

    /**
     * Shows n's parent level; at the root nothing changes.
     */
    private void regressOneLevel(Node n) {
        if (n.getParent() == null)
            return;

        currentNode = n.getParent();
        visibleNodes = currentNode.getChildrenArray();

        sortNodes();
        notifyDataSetChanged();
    }

    /**
     * Returns true only on a second back press at the root, telling the caller to leave; the first
     * press there shows a hint toast. Below the root it climbs one level and returns false.
     */
    public boolean onBackPressed() {
        if (currentNode.getParent() == null) {
            if (exitPending)
                return true;
            exitPending = true;
            Toast.makeText(mContext, R.string.exit_press_again, 3000).show();
        }
        regressOneLevel(currentNode);
        return false;
    }

    /**
     * Sorts visibleNodes in place by Node.compareTo: directories first, then by case-sensitive
     * name.
     */
    public static void sortNodes() {
        Arrays.sort(visibleNodes, new Comparator<Node>() {
            public int compare(final Node node1, Node node2) {
                return node1.compareTo(node2);
            }
        });
    }

    /**
     * Recomputes the ancestors' states after node changes, walking up to the root. A partial node,
     * or an only child, passes its state straight to its parent.
     */
    private void updateTree(Node node) {
        if (node.getParent() == null)
            return;

        if (node.getState() == Node.CHECKBOX_STATE_PARTIAL ||
            node.getParent().getChildren().size() == 1) {
            new StringBuilder("update tree node.parent.name: ").append(node.getParent().getName())
                    .append(" node.parent.state: ").append(node.getParent().getState()).toString();
            node.getParent().setState(node.getState());
            updateTree(node.getParent());
            return;
        }

        // Scans the siblings: a checked sibling clears allOneState, and an unchecked sibling
        // clears allChecked.
        boolean allOneState = true;
        boolean allChecked = true;
        Iterator<String> iterator = node.getParent().getChildren().keySet().iterator();
        while (iterator.hasNext()) {
            Node child = node.getParent().getChildren().get(iterator.next());
            if (node.equals(child))
                continue;

            int state = child.getState();
            // A partial sibling stops the walk here and leaves the parent and all higher ancestors
            // unchanged.
            if (state == Node.CHECKBOX_STATE_PARTIAL)
                return;

            if (state == Node.CHECKBOX_STATE_CHECKED)
                allOneState = false;
            else if (state == Node.CHECKBOX_STATE_UNCHECKED)
                allChecked = false;
        }

        // E.g. with siblings a and b checked, checking c makes the parent checked; if b were
        // unchecked, the parent would become partial.
        if (allChecked && node.getState() == Node.CHECKBOX_STATE_CHECKED)
            node.getParent().setState(Node.CHECKBOX_STATE_CHECKED);
        else if (allOneState && node.getState() == Node.CHECKBOX_STATE_UNCHECKED)
            node.getParent().setState(Node.CHECKBOX_STATE_UNCHECKED);
        else
            node.getParent().setState(Node.CHECKBOX_STATE_PARTIAL);

        updateTree(node.getParent());
    }

    /**
     * Cycles unchecked to checked, checked to unchecked, and partial to checked. Descendants are
     * not touched here: fillPathList treats a checked folder as a whole, and progressOneLevel
     * copies the state down when the folder is opened.
     */
    private void updateNodeState(Node n) {
        switch (n.getState()) {
            case Node.CHECKBOX_STATE_UNCHECKED:
                n.setState(Node.CHECKBOX_STATE_CHECKED);
                break;
            case Node.CHECKBOX_STATE_CHECKED:
                n.setState(Node.CHECKBOX_STATE_UNCHECKED);
                break;
            case Node.CHECKBOX_STATE_PARTIAL:
                n.setState(Node.CHECKBOX_STATE_CHECKED);
                break;
        }

        updateTree(n);
        notifyDataSetChanged();
    }

    /**
     * Replaces the static root with the parsed tree, then restores the parent links that the JSON
     * lacks.
     */
    public static void updatedNodeStatesFromJson(String json) {
        rootNode = new Gson().fromJson(json, Node.class);
        fixParentLink(rootNode);
    }

    /**
     * Marks children from the saved paths. An exact path match becomes checked, and a child whose
     * path begins any saved path becomes partial. Any other child of a partial parent becomes
     * unchecked, and the rest keep their state. Example: a saved /a/b/c.txt makes /a/b partial.
     */
    private void updateNodeStatesFromPrefs(Node[] childrenArray) {
        if (pathList == null || pathList.size() <= 0)
            return;

        for (int i=0; i<childrenArray.length; i++) {
            if (pathList.contains(childrenArray[i].getFile().getAbsolutePath())) {
                childrenArray[i].setState(Node.CHECKBOX_STATE_CHECKED);
                continue;
            }

            boolean childFound = false;
            Iterator<String> iterator = pathList.iterator();
            while (iterator.hasNext()) {
                String listItem = iterator.next();
                if (listItem.startsWith(childrenArray[i].getFile().getAbsolutePath())) {
                    // some of its children is checked
                    childFound = true;
                    break;
                }
            }
            if (childFound) {
                childrenArray[i].setState(Node.CHECKBOX_STATE_PARTIAL);
                continue;
            }
            if (childrenArray[i].getParent().getState() == Node.CHECKBOX_STATE_PARTIAL) {
                childrenArray[i].setState(Node.CHECKBOX_STATE_UNCHECKED);
            }
        }
    }
}
