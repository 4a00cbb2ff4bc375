/*
 * Hosts the file picker as a list. When the activity is created, it builds a Node tree from
 * rootPath, expands its first level and installs a FileExplorerAdapter. The OK button has the
 * adapter store the checked paths and the tree. Back presses go to the adapter, whose return value
 * tells the caller whether to exit.
 */
package com.cyderel.mobile.backup.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.cyderel.mobile.backup.R;

public class FileExplorerFragment extends ListFragment {
	public static final String TAG = "FileExplorerFragment";

	/**
	 * Root of the browsed tree; a saved tree loaded by the adapter replaces it inside the adapter.
	 */
	public String rootPath = "/";
    public Activity activity;
    public Node rootNode = null;
    public Node currentNode = null;

    public Button cancelButton;
    public Button okButton;

    /**
     * Expands node's children, but each call builds a new adapter from rootNode, so the root
     * level, or the saved tree, is what gets shown.
     */
    private void getDir(Node node)
    {
        node.getChildrenArray();
        FileExplorerAdapter listadaptor = FileExplorerAdapter.getInstance(activity, R.layout.file_explorer_rowlayout, rootNode);
        FileExplorerFragment.this.setListAdapter(listadaptor);
    }

    /**
     * Must run before getDir, which needs rootNode; the root's children inherit its unchecked
     * state.
     */
    private void initFileExplorer() {
        rootNode = new Node(rootPath);
        rootNode.createChildren();
        currentNode = rootNode;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        initFileExplorer();
        getDir(rootNode);
	}

    public boolean onBackPressed() {
        return ((FileExplorerAdapter)getListAdapter()).onBackPressed();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cached here because getDir and the dialogs use it later.
        activity = getActivity();
		View viewFileExplorer = inflater.inflate(R.layout.file_explorer, container, false);

        cancelButton = ((Button)viewFileExplorer.findViewById(R.id.buttonCancel));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            }
        });

        okButton = ((Button)viewFileExplorer.findViewById(R.id.buttonOK));

        // fillPathList stores the selection in preferences; its returned list is not used here.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                ((FileExplorerAdapter)getListAdapter()).fillPathList();
            }
        });

        return viewFileExplorer;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// currentNode stays rootNode in this class, so the position is looked up among the root's
		// children.
		Node n = currentNode.getChildrenArray()[position];
		if(n == null) {
            return;
        }

		if(n.getFile().isDirectory()) {
            if(n.getFile().canRead()) {
				getDir(n);
			} else {
				// An unreadable folder gets an alert titled with its name in brackets; the OK
				// button only closes the alert.
				new AlertDialog.Builder(activity)
				.setTitle("[" + n.getName() + "] " + getResources().getString(R.string.folder_not_found))
				.setPositiveButton(getResources().getString(R.string.common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
				}).show();
			}
		} else {
			
			new AlertDialog.Builder(activity)
			.setTitle("[" + n.getName() + "]")
			.setPositiveButton(getResources().getString(R.string.common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
			}).show();
		}
	}
}
