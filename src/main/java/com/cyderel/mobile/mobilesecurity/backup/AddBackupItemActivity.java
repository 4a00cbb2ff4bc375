/*
 * Shows the list of items a user can pick for backup and hands control back to the caller once the
 * user starts the backup. AddItemsListAdapter draws the rows from the shared static
 * BackupFragment.bkManager and records each choice there, so this activity keeps no selection
 * state of its own. It only redraws the list at certain points: when it resumes, when the file
 * explorer row's request code 1 returns, and when a permission the adapter asked for is granted.
 * Those permission requests land in this activity because the adapter passes this activity to
 * ActivityCompat.requestPermissions.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimple2ButtonsDialog;
import com.cyderel.mobile.mobilesecurity.R;

public class AddBackupItemActivity extends AppCompatActivity {

    public ListView itemsListView;
    public AddItemsListAdapter adapter;

    public Button backupButton;

    /**
     * Builds a two-button dialog whose upgrade button opens a shop page in a browser, with the
     * stored user name placed in the link's email parameter. When AccountWebServiceUtils.isISP is
     * set, shopRenewUpgradeUrl replaces that link. The right button only gets its label here, with
     * no listener.
     */
    private void createUpgradeDialog(int message) {
        final BGSimple2ButtonsDialog upgradeDialog = new BGSimple2ButtonsDialog(AddBackupItemActivity.this);
        upgradeDialog.setIcon(R.drawable.at_risk_icon_big);
        upgradeDialog.setTitle(R.string.main_av_warnning_title_popup);
        upgradeDialog.setText(message);
        upgradeDialog.setLeftButtonText(R.string.dialog_button_UPGRADE);
        upgradeDialog
                .setOnLeftButtonClickListener(v -> {
                    upgradeDialog.dismiss();
                    String useName = LicenseTools
                            .getUserNameStored(AddBackupItemActivity.this);
                    String url = AccountWebServiceURL.BACKEND_URL_BASE + "url=https%3A%2F%2Fwww.vendor.example%2Fshop%2Fcustomizeproduct%2F%3F%26upgrade%3D1%26email%3D"
                            + useName + "%26pid%3D" + "32";
                    Intent intentupdate = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    if (AccountWebServiceUtils.isISP) {
                        intentupdate = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(AccountWebServiceURL.shopRenewUpgradeUrl));
                    }
                    startActivity(intentupdate);
                });
        upgradeDialog.setRightButtonText(R.string.dialog_button_NOT_NOW);
        upgradeDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_bakup_item, menu);
        return true;
    }

    /**
     * Returns RESULT_OK with a fixed "result" extra and closes. The chosen items are not carried
     * in the Intent; they stay in BackupFragment.bkManager, where the adapter put them.
     */
    private void startBackup() {
        Intent intent = new Intent();
        intent.putExtra("result", "test result");
        setResult(RESULT_OK, intent);

        // finish activity
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Request code 1 is the one the adapter's last row uses to open FileExplorerActivity. Only
        // a successful return redraws the rows; a cancelled one leaves the list as it was.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            String message = data.getStringExtra("result");
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets keep free rotation.
        if (!CydeRelApp.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.backup_add_backup_item);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        itemsListView = (ListView) findViewById(R.id.BKlistViewItemsToBackup);

        // BackupFragment.bkManager must already be set. If it is null, the adapter reports zero
        // rows and the list stays empty.
        adapter = new AddItemsListAdapter(this, BackupFragment.bkManager);
        itemsListView.setAdapter(adapter);

        backupButton = (Button) findViewById(R.id.BKbuttonBackup);
        backupButton.setBackgroundResource(CydeRelApp.C.BACKUP_PRIMARY_BOTTOM_BUTTON_BACKGROUND_RED);
        backupButton.setOnClickListener(backupButtonListenerView -> {
                    startBackup();
            }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both menu entries start the backup the same way as the bottom button, and the item
            // is still passed to super afterwards.
            case R.id.cloud_backup_menu:
                startBackup();
                break;
            case R.id.cloud_backup_menu_start:
                startBackup();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The manager may have changed while another screen was on top, so the rows are rebuilt.
        // invalidateViews forces rows already on screen to be redrawn too.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            itemsListView.invalidateViews();
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case AddItemsListAdapter.PERMISSIONS_REQUEST_READ_CONTACTS:
                // Each request asks for a single permission, so only grantResults[0] is read. An
                // empty array, which the platform delivers when a request is cancelled, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BackupFragment.bkManager.addActiveOperation(BackupFragment.bkManager.operations.get(BackupManager.ID_CONTACTS));
                    adapter.notifyDataSetChanged();
                }
                break;
            case AddItemsListAdapter.PERMISSIONS_REQUEST_READ_CALENDAR:
                // The calendar operation is activated only here, on a grant, because the adapter
                // skips adding it while the permission is missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BackupFragment.bkManager.addActiveOperation(BackupFragment.bkManager.operations.get(BackupManager.ID_CALENDAR));
                    adapter.notifyDataSetChanged();
                }
                break;
            case AddItemsListAdapter.PERMISSIONS_REQUEST_READ_STORAGE:
                // The storage row activated its operation before asking, so a grant needs only a
                // redraw.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    adapter.notifyDataSetChanged();
                break;
            // Other codes, including the messages request code 124, are not acted on here.
            default:
                break;
        }
    }

}
