/*
 * Models a local file or folder as a node in a checkbox selection tree, whose checked, unchecked
 * or partial states are saved to JSON with Gson and read back. Children are built lazily from the
 * directory listing and keyed by absolute path, and each new child takes its parent's state.
 * getChildrenArray drops entries whose files no longer exist before returning them. The parent
 * link is not serialized, so after loading, fixParentLink must walk the tree to restore it and
 * rebuild each File. getInfo caches a label: "folder" for directories, otherwise the file size as
 * readable text.
 */
package com.cyderel.mobile.backup.onlinedrive;

import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Node implements Comparable<Node> {

	/**
	 * Replaced by setFile, which fixParentLink calls on every node after a JSON load.
	 */
	private File file;
	/**
	 * Values held in state; PARTIAL marks a folder where only some descendants are chosen, and
	 * ODBackupManager.AddNodeOp descends into such nodes instead of backing them up whole.
	 */
	public static final int CHECKBOX_STATE_UNCHECKED = 0;
	public static final int CHECKBOX_STATE_CHECKED = 1 ;
	public static final int CHECKBOX_STATE_PARTIAL = 2;
	private int state;
	/**
	 * Transient, so Gson neither writes nor reads it, which keeps the parent-child cycle out of
	 * the JSON; it is null after loading until fixParentLink runs.
	 */
	private transient Node parent = null;

	/**
	 * Name of the preferences file from which ODBackupManager reads the saved tree under the key
	 * "jsonTree".
	 */
	public static final String FILES = "FileExplorerPath";

	/**
	 * Null until createChildren or a JSON load fills it, and it stays null for plain files and for
	 * directories that cannot be listed.
	 */
	private HashMap<String, Node> children;
	/**
	 * Running totals filled by ParseNode and reset at the start of each BuildNodeInfo.
	 */
	private long mSizeOfItems;
	private long mNumberOfItems;

    public File getFile() {
		return file;
	}

	/**
	 * Computed on first call to getInfo and never reset, so later changes to the file are not
	 * reflected; it is not transient, so a computed value is saved with the node.
	 */
	private String info;
    public String getInfo() {
        if(info==null) {
            info = BuildNodeInfo();
        }
        return info;
    }

    /**
     * Recurses through directories via getChildrenArray, which builds and prunes children as a
     * side effect, and adds each plain file's length to the totals.
     */
    private void ParseNode(Node node){

        if(node.getFile().isDirectory()){
            Node[] children = node.getChildrenArray();
            if (children != null) {
                for (int j = 0; j < children.length; j++) {
                    ParseNode(children[j]);
                }
            }
        } else {
            mNumberOfItems++;
            mSizeOfItems+=node.getFile().length();
        }
    }

    /**
     * Counters are zeroed first so repeated calls do not accumulate; a plain file of 1536 bytes
     * yields "1.5 KB".
     */
    private String BuildNodeInfo(){
        mNumberOfItems = 0;
        mSizeOfItems = 0;
        String info = "";
        if(this.getFile().isDirectory()){
            info = "folder";
        }else {
            ParseNode(this);
            info = info + getSizeAsString(mSizeOfItems);
        }
        return info;
    }

    public Node(File file2) {
		file = file2;
        state = CHECKBOX_STATE_UNCHECKED;
	}

	public Node(String path) {
        File file2 = new File(path);
		file = file2;
        state = CHECKBOX_STATE_UNCHECKED;
	}


	/**
	 * Picks the largest power-of-1024 unit not above the size, with at most two fraction digits in
	 * the default locale's format: 1536 gives "1.5 KB", 500 gives "500 bytes". Sizes of 1024 PB or
	 * more match no branch and return an empty string.
	 */
	private String getSizeAsString(long sizeOfItems)
	{
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		
		String sizeStr = "";
		long kilobyte = 1024;
		long megabyte = kilobyte * 1024;
		long gigabyte = megabyte * 1024;
		long terabyte = gigabyte * 1024;
		
		if (sizeOfItems < kilobyte)
			sizeStr = sizeOfItems + " bytes";
		else if ((sizeOfItems >= kilobyte) && (sizeOfItems < megabyte))
			sizeStr = df.format((double)sizeOfItems / kilobyte) + " KB";
		else if ((sizeOfItems >= megabyte) && (sizeOfItems < gigabyte))
			sizeStr = df.format((double)sizeOfItems / megabyte) + " MB";
		else if ((sizeOfItems >= gigabyte) && (sizeOfItems < terabyte))
			sizeStr = df.format((double)sizeOfItems / gigabyte) + " GB";
		else if ((sizeOfItems >= terabyte) && (sizeOfItems < terabyte*kilobyte))
			sizeStr = df.format((double)sizeOfItems / terabyte) + " TB";
		else if ((sizeOfItems >= terabyte*kilobyte) && (sizeOfItems < terabyte*megabyte))
			sizeStr = df.format((double)sizeOfItems / (terabyte*kilobyte)) + " PB";
		
		return sizeStr;
	}

	public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public void setFile(File parent) {
        this.file = parent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public HashMap<String, Node> getChildren() {
        return children;
    }

    public void setChildren(HashMap<String, Node> children) {
        this.children = children;
    }

    /**
     * Builds children on first use, then removes entries whose files were deleted since they were
     * listed or loaded from JSON. Keys are collected first and removed after the loop, because
     * removing while iterating the entry set would throw ConcurrentModificationException. The
     * returned order follows HashMap iteration, not compareTo.
     */
    public Node[] getChildrenArray() {
		if(children==null) {
            createChildren();
        }
        if(children == null) {
			return null;
		}
		Iterator<Map.Entry<String, Node>> it = children.entrySet().iterator();
		ArrayList<String> childrenToPurge = new ArrayList<String>();
		
	    while (it.hasNext()) {
	        Map.Entry<String, Node> pairs = (Map.Entry<String, Node>)it.next();
	        System.out.println(pairs.getKey() + " = " + pairs.getValue());
	        if(!children.get(pairs.getKey()).getFile().exists()){
	        	childrenToPurge.add(pairs.getKey());
	        }
	    }
		for(int i=0; i<childrenToPurge.size(); i++){
			children.remove(childrenToPurge.get(i));

		}

		Node[] array = new Node[children.size()];
        return children.values().toArray(array);
	}

    /**
     * Runs at most once per node; a non-null map, including one restored from JSON, is never
     * re-listed, so files added to the folder later do not appear.
     */
    public void createChildren() {
		if(children!=null){
			return; // just once
		}
		File[] fList = file.listFiles();
		if(!file.isDirectory() || fList==null) return;
        children = new HashMap<String, Node>(file.listFiles().length);

        for (int i = 0; i < file.listFiles().length; i++) {
            Node child = new Node(file.listFiles()[i]);

            child.setParent(this);
            // Copying the parent's state means children of a checked folder start checked and
            // children of an unchecked folder start unchecked.
            child.setState(this.getState());
            children.put(child.getFile().getAbsolutePath(), child);
        }
	}


    /**
     * Orders directories before files and otherwise compares names case-sensitively; a directory
     * "b" sorts before a file "a", giving -1.
     */
    @Override
    public int compareTo(Node another) {
        if ((this.getFile().isDirectory() && another.getFile().isDirectory())
                || (!this.getFile().isDirectory() && !another.getFile().isDirectory())) {

            return this.getFile().getName().compareTo(another.getFile().getName());
        }

        if(this.getFile().isDirectory())
            return -1;
        else return 1;

    }

    /**
     * Gson fills file, state, children and cached info from the JSON, then fixParentLink restores
     * the transient parent links down the whole tree.
     */
    public static Node getNodeStatesFromJson(String jsonTree){
        Node rt = new Gson().fromJson(jsonTree, Node.class);
        fixParentLink(rt);

        return rt;
    }

    //recreate parent links after json load
    public static void fixParentLink(Node node) {
        // Gson does not restore a File's transient prefix length, so the file is made anew.
        node.setFile(new File(node.getFile().getPath()));
        // Leaf nodes have a null map and end the recursion; every child gets this node as parent
        // before its own subtree is fixed.
        HashMap<String, Node> myChildren = node.getChildren();
        if(myChildren==null)
            return;
        for (String key : node.getChildren().keySet()) {
            Node child = node.getChildren().get(key);
            child.setParent(node);
            fixParentLink(child);
        }
    }

}
