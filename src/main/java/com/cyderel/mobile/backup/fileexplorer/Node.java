/*
 * Wraps a File as a node of a lazily built directory tree with a tri-state checkbox. Children are
 * created on first request, keyed by absolute path in a HashMap, and start with their parent's
 * state. parent is transient, so Gson writes only the downward structure, and the adapter relinks
 * it after loading.
 */
package com.cyderel.mobile.backup.fileexplorer;

import java.io.File;
import java.util.HashMap;

public class Node implements Comparable<Node> {
    /**
     * These ints are the values stored in state and written to JSON.
     */
    public static final int CHECKBOX_STATE_UNCHECKED = 0;
    public static final int CHECKBOX_STATE_CHECKED   = 1;
    public static final int CHECKBOX_STATE_PARTIAL   = 2;

    public HashMap<String, Node> children;
    public File                  file;
    public transient Node        parent    = null;
    public int                   state;

    public Node(File f) {
        this.file = f;
        this.state = CHECKBOX_STATE_UNCHECKED;
    }

    public Node(String path) {
        this.file = new File(path);
        this.state = CHECKBOX_STATE_UNCHECKED;
    }

    @Override
    public int compareTo(Node that) {
        // Two nodes of the same kind compare by name with String.compareTo, so "Zeta" sorts before
        // "alpha". Otherwise the directory comes first, e.g. folder b before file a.
        if ((this.file.isDirectory() && that.getFile().isDirectory()) ||
                (!this.file.isDirectory() && !that.getFile().isDirectory()))
            return this.file.getName().compareTo(that.getFile().getName());

        if (this.getFile().isDirectory())
            return -1;
        else
            return 1;
    }

    /**
     * Does nothing once children exist, so states already set on the children survive later calls.
     * Leaves children null for files, and for folders where listFiles returns null.
     */
    public void createChildren() {
        if (children != null)
            return;

        if (!this.file.isDirectory() || this.file.listFiles() == null)
            return;

        children = new HashMap<String, Node>(this.file.listFiles().length);
        for (int i=0; i<this.file.listFiles().length; i++)
        {
            Node node_tmp = new Node(this.file.listFiles()[i]);
            node_tmp.setParent(this);
            node_tmp.setState(this.getState());
            children.put(node_tmp.getFile().getAbsolutePath(), node_tmp);
        }
    }

    public HashMap<String, Node> getChildren()   { return children;  }

    /**
     * Returns null, not an empty array, when no children can be created. The array comes in
     * HashMap order, so callers sort it.
     */
    public Node[] getChildrenArray()
    {
        if (children == null)
            createChildren();
        if (children == null)
            return null;

        return children.values().toArray(new Node[children.size()]);
    }

    public File getFile()        { return file;    }
    public String getName()      { return file.getName(); }
    public Node getParent()      { return parent;  }
    public String getPath()      { return file.getAbsolutePath(); }
    public int getState()        { return state;   }

    public void setChildren(HashMap<String, Node> children) { this.children = children;  }
    public void setFile(File file)                          { this.file = file;   }
    public void setParent(Node parent)                      { this.parent = parent;    }
    public void setState(int state)                         { this.state = state;    }
}
