/*
 * Feeds the backup picker's ListView with one row per backup operation and records each checkbox
 * change in the manager that owns the operation. Rows come in three bands: the core manager's
 * operations, then the online drive's static ODBackupManager.operations, then one trailing row
 * that opens a file explorer. getItem maps a position onto a band by subtracting the core list's
 * size. Contacts, calendar and messages rows check the matching read permission before activating,
 * and they send requests through the host activity with the codes below so that its
 * onRequestPermissionsResult can finish the step. Every getView call inflates a fresh row and
 * ignores convertView, so no listener carries over between positions.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyderel.account.HTTPService.AccountWebServiceURL;
import com.cyderel.account.HTTPService.AccountWebServiceUtils;
import com.cyderel.account.LicenseTools;
import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimple2ButtonsDialog;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;

public class AddItemsListAdapter extends BaseAdapter {

    public Activity activity;
    public BackupManager backupManager;
    /**
     * These request codes are matched by the switch in
     * AddBackupItemActivity.onRequestPermissionsResult. They must stay distinct from each other
     * and from request code 1, which the file explorer row uses.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 122;
    public static final int PERMISSIONS_REQUEST_READ_CALENDAR = 123;
    public static final int PERMISSIONS_REQUEST_READ_SMS = 124;
    public static final int PERMISSIONS_REQUEST_READ_STORAGE = 125;

    public AddItemsListAdapter(Activity a, BackupManager bm) {
        this.activity = a;
        this.backupManager = bm;
    }

    /**
     * Same upgrade dialog as the activity's, except that the title is a plain string and the link
     * ends with AccountWebServiceUtils.PID.
     */
    private void createUpgradeDialog(String title, int message) {
        final BGSimple2ButtonsDialog upgradeDialog = new BGSimple2ButtonsDialog(activity);
        upgradeDialog.setIcon(R.drawable.at_risk_icon_big);
        upgradeDialog.setTitle(title);
        upgradeDialog.setText(message);
        upgradeDialog.setLeftButtonText(R.string.dialog_button_UPGRADE);
        upgradeDialog
                .setOnLeftButtonClickListener(v -> {
                    upgradeDialog.dismiss();
                    String useName = LicenseTools
                            .getUserNameStored(activity);
                    String url = AccountWebServiceURL.BACKEND_URL_BASE + "url=https%3A%2F%2Fwww.vendor.example%2Fshop%2Fcustomizeproduct%2F%3F%26upgrade%3D1%26email%3D"
                            + useName + "%26pid%3D" + AccountWebServiceUtils.PID;
                    Intent intentupdate = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    if (AccountWebServiceUtils.isISP) {
                        intentupdate = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(AccountWebServiceURL.shopRenewUpgradeUrl));
                    }
                    activity.startActivity(intentupdate);
                });
        upgradeDialog.setRightButtonText(R.string.dialog_button_NOT_NOW);
        upgradeDialog.show();
    }

    /**
     * A one-button dialog with the warning icon and an OK label; no action is attached to the
     * button here.
     */
    private void createWarningDialog(String title, int message) {
        final BGSimpleErrorDialog upgradeDialog = new BGSimpleErrorDialog(activity);
        upgradeDialog.setIcon(R.drawable.at_risk_icon_big);
        upgradeDialog.setTitle(title);
        upgradeDialog.setText(message);
        upgradeDialog.setButtonText(R.string.common_OK);
        upgradeDialog.show();
    }

    @Override
    public int getCount() {
        // A missing manager or core list yields no rows at all, not even the explorer row. For
        // example, 3 core operations and 2 drive operations give 3 + 2 + 1 = 6 rows; with a null
        // drive list, both the drive rows and the explorer row disappear, giving 3.
        if (backupManager == null || backupManager.operations == null)
            return 0;
        // Then the online drive's operations and a last row that opens the file explorer.
        return backupManager.operations.size() + (ODBackupManager.operations == null ? 0 : ODBackupManager.operations.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // With 3 core operations, position 4 gives od = 1, the second drive operation. Position 5
        // gives od = 2, past the drive list, so the empty string is returned and getView treats it
        // as the explorer row. This relies on positions staying below getCount, which counts drive
        // rows only when the drive list is non-null.
        int od = position - backupManager.operations.size();
        if (od >= 0)
            return od < ODBackupManager.operations.size() ? ODBackupManager.operations.get(od) : "";
        return backupManager.operations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever either list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.backup_add_item_row, parent, false);
        RelativeLayout rowlayout = (RelativeLayout) rowView.findViewById(R.id.whole_row);
        Object operation = getItem(position);
        // Only these three exact classes take this branch, compared by full name ignoring case. A
        // subclass or any other object goes on to the drive or explorer branch.
        if (operation.getClass().getName().equalsIgnoreCase("com.cyderel.mobile.backup.calendar.BackupOperationCalendar") ||
                operation.getClass().getName().equalsIgnoreCase("com.cyderel.mobile.backup.contacts.BackupOperationContacts") ||
                operation.getClass().getName().equalsIgnoreCase("com.cyderel.mobile.backup.sms.BackupOperationSMS")) {
            ImageView itemIcon = (ImageView) rowView.findViewById(R.id.backup_list_row_icon);

            final BackupOperation op = (BackupOperation) operation;
            String opTitle = op.getOperationTitle();
            // Icons, and later the permission steps, key off the title text. A title other than
            // "Contacts", "Calendar" or "Messages" gets no icon set here and no permission step.
            if (opTitle.equalsIgnoreCase("Contacts")) {
                itemIcon.setImageResource(R.drawable.backup_contacts_icon);
            } else if (opTitle.equalsIgnoreCase("Calendar")) {
                itemIcon.setImageResource(R.drawable.backup_calendar_icon);
            } else if (opTitle.equalsIgnoreCase("Messages")) {
                itemIcon.setImageResource(R.drawable.backup_messages_icon);
            }

            TextView lTextView = (TextView) rowView.findViewById(R.id.BKtextViewItemLabel);
            lTextView.setText(op.getOperationText());

            final CheckBox cb = (CheckBox) rowView.findViewById(R.id.BKcheckBoxItemSelectedd);
            // The box is set before its listener is attached, so showing the stored state adds or
            // removes nothing in the manager.
            cb.setChecked(backupManager.isOperationActive(op));

            // Operations that are not possible get a disabled box and a grey label. Their row is
            // not made clickable, so the user cannot toggle them.
            if (!BackupManager.isOperationPossible(op)) {
                cb.setEnabled(false);
                lTextView.setTextColor(Color.GRAY);

            } else {

                // Tapping anywhere on the row flips the box, which fires the change listener below
                // just as a direct tap on the box would.
                rowlayout.setOnClickListener(v -> {
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }
                });


            }

            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String nameselected = opTitle;
                if (isChecked == true) {
                    if (nameselected.equalsIgnoreCase("Calendar")) {
                        // Calendar: without the permission, only the request is sent. The
                        // activity's callback activates the operation later, on a grant.
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_CALENDAR},
                                    PERMISSIONS_REQUEST_READ_CALENDAR);
                        } else {
                            backupManager.addActiveOperation(op);
                        }
                    } else if (nameselected.equalsIgnoreCase("Contacts")) {
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // Contacts: a notice must be confirmed before the permission is
                            // requested. Cancel unchecks the box, which re-enters this listener
                            // with false and removes the operation. Confirm sends the request and
                            // activates the operation at once.
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.backup_contacts_notice_title)
                                    .setMessage(R.string.backup_contacts_notice_message)
                                    .setOnDismissListener(dialog -> buttonView.setChecked(false))
                                    .setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                                        buttonView.setChecked(false);
                                    })
                                    .setPositiveButton(R.string.common_I_confirm, (dialog, which) -> {
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.READ_CONTACTS},
                                                PERMISSIONS_REQUEST_READ_CONTACTS);
                                        backupManager.addActiveOperation(op);
                                    }).show();
                        } else {
                            backupManager.addActiveOperation(op);
                        }
                    } else if (nameselected.equalsIgnoreCase("Messages")) {
                        // Messages: the operation is activated only when READ_SMS is already held.
                        // Otherwise a request is sent with code 124.
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_SMS},
                                    PERMISSIONS_REQUEST_READ_SMS);
                        } else {
                            backupManager.addActiveOperation(op);
                        }
                    } else {
                        // Any other title is activated without a permission check.
                        backupManager.addActiveOperation(op);
                    }
                } else {
                    // Unchecking removes the operation whichever path checked the box.
                    backupManager.removeActiveOperation(op);
                }
            });
        } else if (operation instanceof ODBackupOperation) {
            final ODBackupOperation odOp = (ODBackupOperation) operation;
            ((TextView) rowView.findViewById(R.id.BKtextViewItemLabel)).setText(odOp.getOperationText());
            final CheckBox cb = (CheckBox) rowView.findViewById(R.id.BKcheckBoxItemSelectedd);
            // The getInstance manager answers isOperationActive and takes addActiveOperation,
            // while removal goes through the static ODBackupManager.removeActiveOperation.
            final ODBackupManager odManager = ODBackupManager.getInstance(activity);
            cb.setChecked(odManager.isOperationActive(odOp));
            rowlayout.setOnClickListener(v -> cb.setChecked(!cb.isChecked()));
            // Media and files need the storage permission; the activity redraws the rows on a grant.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    ODBackupManager.removeActiveOperation(odOp);
                    return;
                }
                // The drive operation is activated whether the storage permission is already held,
                // later granted or denied.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
                odManager.addActiveOperation(odOp);
            });
        } else {
            // The file explorer answers request code 1 with the chosen files and folders.
            ((ImageView) rowView.findViewById(R.id.backup_list_row_icon)).setImageResource(R.drawable.backup_folder_icon);
            ((TextView) rowView.findViewById(R.id.BKtextViewItemLabel)).setText(R.string.select_files);
            // The explorer row has no checkbox; the whole row acts as a button.
            rowView.findViewById(R.id.BKcheckBoxItemSelectedd).setVisibility(View.GONE);
            // The request goes through the host activity, so its result arrives in
            // AddBackupItemActivity.onActivityResult, which redraws the rows.
            rowlayout.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, FileExplorerActivity.class), 1));
        }

        return rowView;
    }
}
