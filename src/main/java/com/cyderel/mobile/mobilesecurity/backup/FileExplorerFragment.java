/*
 * Lists the external storage tree so the user can tick files and folders for backup.
 * onActivityCreated builds a root Node from the storage directory and hands it to
 * FileExplorerAdapter, which handles navigation and check states. The fragment wires in the path
 * label and the list view that the adapter writes to. OK saves the selection through the adapter
 * and refreshes the backup operations before finishing with RESULT_OK; Cancel finishes with the
 * same result code but saves nothing.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderel.logging.AppLogger;
import com.cyderel.mobile.backup.onlinedrive.Node;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.mobilesecurity.R;

public class FileExplorerFragment extends ListFragment {

    /**
     * Browsing starts at the primary external storage directory.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private Node rootNode = null;
    private Node currentNode = null;
    private boolean pendingLoad = false;
    private Button cancelButton;
    private Button okButton;
    private ImageButton backButton;
    public TextView currentPathTV;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.od_file_explorer, container, false);

        currentPathTV = (TextView) rootView.findViewById(R.id.od_fe_current_path);
        backButton = (ImageButton) rootView.findViewById(R.id.od_fe_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        cancelButton = (Button) rootView.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "test result");
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        });
        okButton = (Button) rootView.findViewById(R.id.buttonOK);
        if (com.cyderel.common.config.AppConfig.useGreenButtons) {
            okButton.setBackgroundResource(R.drawable.bckg_buttons_green);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an adapter (the root had no child array), OK does nothing and the
                // activity stays open.
                FileExplorerAdapter fileExplorerAdapter = (FileExplorerAdapter) getListAdapter();
                if (fileExplorerAdapter == null) {
                    return;
                }
                // Saving comes first so the tree stored in preferences is up to date before the
                // backup operations are refreshed and the screen closes.
                fileExplorerAdapter.fillPathList();
                ODBackupManager.refreshOperations();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "test result");
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The root must exist before showDirectory, which builds the adapter from it; the path
        // label starts at the root's path.
        createRootNode();
        if ((this.currentPathTV != null) && (this.currentNode != null)) {
            this.currentPathTV.setText(this.currentNode.getPath());
        }
        this.showDirectory(this.rootNode);
    }

    private void createRootNode() {
        rootNode = new Node(rootPath);
        rootNode.createChildren();
        currentNode = rootNode;
    }

    private void showDirectory(Node node) {
        node.getChildrenArray();
        // The adapter may come from a saved tree rather than from rootNode. It is null when that
        // root has no child array, and then no list is shown.
        FileExplorerAdapter fileExplorerAdapter = FileExplorerAdapter.getInstance(activity, R.layout.od_file_explorer_rowlayout, rootNode);
        if (fileExplorerAdapter == null) {
            return;
        }
        // Both must be set before rows are tapped, because the adapter writes the path and scrolls
        // the list when it changes level.
        fileExplorerAdapter.curPathTV = this.currentPathTV;
        fileExplorerAdapter.mListView = getListView();
        setListAdapter(fileExplorerAdapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes currentNode's children. A readable folder rebuilds the list, while
        // an unreadable folder or a plain file only shows a dialog titled with its name.
        Node node = currentNode.getChildrenArray()[position];
        if (node == null) {
            return;
        }
        if (node.getFile().isDirectory()) {
            if (node.getFile().canRead()) {
                showDirectory(node);
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("[" + node.getName() + "] folder can't be read!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The button only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("[" + node.getName() + "]")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    /**
     * The adapter moves up one level when one is set, and its result decides whether the activity
     * closes.
     */
    public boolean handleBackPressed() {
        AppLogger.log("FileExplorerFragment", "onBackPressed called in fragment", 3);
        FileExplorerAdapter fileExplorerAdapter = (FileExplorerAdapter) getListAdapter();
        if (fileExplorerAdapter != null) {
            return fileExplorerAdapter.onBackPressed();
        }
        // With no adapter there is nothing to go back through, so the activity may close.
        return true;
    }
}
