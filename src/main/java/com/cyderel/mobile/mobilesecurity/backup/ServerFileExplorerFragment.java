/*
 * Browses the backup server's folder tree for the current device and starts a restore of the
 * chosen items. onActivityCreated launches ConnectTask, which authenticates a shared
 * OnlineDriveClient, builds the root ServerNode under the device name and starts LoadChildrenTask.
 * That task fetches children off the main thread and posts the result to the UI thread, where the
 * ServerFileExplorerAdapter is installed. OK runs RestoreTask, which saves the selection through
 * the adapter, asks ODBackupManager to download restore operations and then finishes the activity.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderel.common.DeviceInfo;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.backup.onlinedrive.OnlineDriveClient;
import com.cyderel.mobile.backup.onlinedrive.ServerNode;
import com.cyderel.mobile.mobilesecurity.R;

public class ServerFileExplorerFragment extends ListFragment {

    private String rootPath = "/";
    private ServerNode rootNode = null;
    private ServerNode currentNode = null;
    private boolean pendingLoad = false;
    private Button cancelButton;
    private Button okButton;
    private ImageButton backButton;
    public TextView currentPathTV;
    private Activity activity;
    /**
     * Static, so the client that ConnectTask authenticates is shared with every task and handed to
     * the adapter; it is null until ConnectTask has run.
     */
    static OnlineDriveClient client;
    /**
     * The spinner image, devices layout and tree layout are switched by LoadChildrenTask when a
     * load returns no children.
     */
    public ImageView rotationImage;
    public LinearLayout devicesLayout;
    public LinearLayout treeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.od_server_file_explorer, container, false);
        treeLayout = (LinearLayout) rootView.findViewById(R.id.od_fe_tree);
        devicesLayout = (LinearLayout) rootView.findViewById(R.id.layoutGetDevices);
        rotationImage = (ImageView) rootView.findViewById(R.id.rotation_image);
        // The rotation runs from creation; LoadChildrenTask clears it once a children load returns
        // null.
        Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate_indefinitely);
        rotationImage.setAnimation(rotation);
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
                // Runs on a separate thread so the restore request stays off the main thread.
                RestoreTask restoreTask = new RestoreTask();
                restoreTask.start();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Connecting and authenticating happen on a background thread, so this method returns at
        // once and the list appears only after LoadChildrenTask reports back.
        ConnectTask connectTask = new ConnectTask();
        connectTask.start();
    }

    private class ConnectTask extends Thread {

        private Integer placeholder = null;

        @Override
        public void run() {
            // Every later task reads the static client, so they are started only after it is
            // created and has authenticated.
            client = new OnlineDriveClient(activity);
            client.authenticate(ODBackupManager.authUsername, ODBackupManager.authPassword, ODBackupManager.authServerInstallId, ODBackupManager.authPreviousInstallId);
            BackupManager mBackupManager = BackupManager.getInstance(activity);
            // The tree is rooted at a folder named after this device; for a device named phone1
            // the root path is /phone1.
            rootNode = new ServerNode("/" + mBackupManager.deviceInfo.deviceName, client);
            rootNode.createChildren(client);
            currentNode = rootNode;
            LoadChildrenTask loadChildrenTask = new LoadChildrenTask(rootNode);
            loadChildrenTask.start();
        }
    }

    private class RestoreTask extends Thread {

        private Integer placeholder = null;

        @Override
        public void run() {
            // Without an adapter nothing is restored, but the activity still finishes with
            // RESULT_OK.
            ServerFileExplorerAdapter fileExplorerAdapter = (ServerFileExplorerAdapter) getListAdapter();
            if (fileExplorerAdapter != null) {
                // The selection is saved first, and then the restore operations for this device's
                // name and id are downloaded.
                fileExplorerAdapter.fillPathList();
                DeviceInfo info = BackupManager.getInstance(activity).deviceInfo;
                ODBackupManager.getInstance(activity).downloadRestoreOperations(info.deviceName, info.deviceId);
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "test result");
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();

        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Only a node whose getChildCount returns -1 starts a new load; any other node does
        // nothing here.
        ServerNode node = currentNode.getChildrenArray(client)[position];
        if (node == null) {
            return;
        }
        if (node.getChildCount() == -1) {
            LoadChildrenTask loadChildrenTask = new LoadChildrenTask(node);
            loadChildrenTask.start();
        }
    }

    /**
     * Returns true, letting the activity close, when no adapter is installed yet, for example
     * while the connection is still loading.
     */
    public boolean handleBackPressed() {
        ServerFileExplorerAdapter fileExplorerAdapter = (ServerFileExplorerAdapter) getListAdapter();
        if (fileExplorerAdapter != null) {
            // The adapter's own result decides whether the activity closes.
            return fileExplorerAdapter.onBackPressed();
        }
        return true;
    }

    private class LoadChildrenTask extends Thread {

        private ServerNode node;
        private Integer count = null;

        public LoadChildrenTask(ServerNode node) {
            this.node = node;
        }

        @Override
        public void run() {
            // The client fetch runs here, off the main thread; either null or the array's length
            // is passed on.
            ServerNode[] children = node.getChildrenArray(client);
            if (children == null) {
                showResult(null);
            } else {
                showResult(children.length);
            }
        }

        private void showResult(final Integer count0) {
            // A detached fragment has no activity, so a result that arrives after the screen has
            // closed is dropped.
            Activity activity0 = getActivity();
            if (activity0 == null) {
                return;
            }
            activity0.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null count stops the spinner, hides the devices layout and shows the tree
                    // layout without installing an adapter.
                    if (count0 == null) {
                        treeLayout.setVisibility(View.VISIBLE);
                        rotationImage.setAnimation(null);
                        devicesLayout.setVisibility(View.GONE);
                    } else {
                        // The adapter is built from rootNode and also receives the client and this
                        // fragment.
                        ServerFileExplorerAdapter fileExplorerAdapter = ServerFileExplorerAdapter.getInstance(activity, R.layout.od_file_explorer_rowlayout, rootNode, getActivity(), client, ServerFileExplorerFragment.this);
                        fileExplorerAdapter.curPathTV = currentPathTV;
                        fileExplorerAdapter.mListView = getListView();
                        setListAdapter(fileExplorerAdapter);
                    }
                }
            });
        }
    }
}
