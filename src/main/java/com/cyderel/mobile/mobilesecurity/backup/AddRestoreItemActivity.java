/*
 * Shows which backed-up items can be restored and returns to the caller once the user starts the
 * restore. It reuses the backup picker's layout, relabelling the header and the bottom button. The
 * list is filled through AddRestoreItemListAdapter over the shared BackupFragment.bkManager, whose
 * active restore operations hold the user's choices. An empty-state view is toggled from the
 * adapter's isEmpty, which ignores the drive browser row. This happens each time the list may have
 * changed: on create, on resume, and when the drive explorer returns.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.calendar.BackupOperationCalendar;
import com.cyderel.mobile.backup.contacts.BackupOperationContacts;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.customviews.HeaderView;

public class AddRestoreItemActivity extends AppCompatActivity {

    public AddRestoreItemListAdapter adapter;
    public Button restoreButton;
    public LinearLayout emptyView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the adapter's browse-drive row. A successful return may have
        // changed the restore operations, so the rows and the empty view are refreshed.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {

            adapter.notifyDataSetChanged();
            if (adapter.isEmpty()) emptyView.setVisibility(View.VISIBLE);
            else emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets RESULT_OK with a fixed extra and closes. The choices travel in the shared manager, not
     * in the Intent.
     */
    private void startRestore() {
        Intent intent = new Intent();
        intent.putExtra("result", "test result");
        setResult(RESULT_OK, intent);

        // finish activity
        finish();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CydeRelApp.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Uses the same layout as the backup picker, so the list and button are found under their
        // backup ids.
        setContentView(R.layout.backup_add_backup_item);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        HeaderView headerView = (HeaderView) findViewById(R.id.action_backup_over_items);

        emptyView = (LinearLayout) findViewById(R.id.backup_list_empty_view);

        headerView.setTitle(getString(R.string.restore_add_item_label));
        ListView listview = (ListView) findViewById(R.id.BKlistViewItemsToBackup);
        adapter = new AddRestoreItemListAdapter(this, BackupFragment.bkManager, BackupFragment.odbkManager);

        listview.setAdapter(adapter);
        // With nothing to restore, the header is hidden and the empty view is shown in place of
        // rows.
        if (adapter.isEmpty()) {
            headerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        restoreButton = (Button) findViewById(R.id.BKbuttonBackup);
        // Only isMBK builds get this background; other builds keep the layout's own.
        if (AccountWebServiceUtils.isMBK)
            restoreButton.setBackgroundResource(CydeRelApp.C.BACKUP_PRIMARY_BOTTOM_BUTTON_BACKGROUND);
        restoreButton.setText(R.string.common_restore);
        restoreButton.setOnClickListener(backupButtonListenerView -> startRestore());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The start entry is added only if the list had items when the menu was built. It starts
        // the same restore as the bottom button.
        if (!adapter.isEmpty()) {
            MenuItem item = menu.add(this.getString(R.string.start));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuListenerItem) {
                    startRestore();
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case AddRestoreItemListAdapter.PERMISSIONS_REQUEST_WRITE_CONTACTS:
                // WRITE_CONTACTS is first in the adapter's request, so grantResults[0] reflects
                // only that permission. On a grant, every restore operation that is a
                // BackupOperationContacts is activated, matched with instanceof rather than by
                // class name.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BackupManager bkManager = BackupFragment.bkManager;
                    for (BackupOperation op : bkManager.restoreOperations)
                        if (op instanceof BackupOperationContacts) bkManager.addActiveRestoreOperation(op);
                    adapter.notifyDataSetChanged();
                }
                break;
            case AddRestoreItemListAdapter.PERMISSIONS_REQUEST_WRITE_CALENDAR:
                // Same as contacts, but for calendar operations and the single WRITE_CALENDAR
                // result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BackupManager bkManager = BackupFragment.bkManager;
                    for (BackupOperation op : bkManager.restoreOperations)
                        if (op instanceof BackupOperationCalendar) bkManager.addActiveRestoreOperation(op);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The list may have changed while another screen was on top, so the rows and the empty
        // view are refreshed after super.
        super.onResume();
        adapter.notifyDataSetChanged();
        if (adapter.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }
}
