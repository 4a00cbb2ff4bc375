/*
 * Feeds the restore picker's ListView and records each checkbox change as an active restore
 * operation in the owning manager. Positions run through the core manager's restoreOperations,
 * then the static ODBackupManager.restoreOperations, then a trailing row that opens
 * ServerFileExplorerActivity. getItem maps a position by subtracting the core list's size and
 * returns an empty string for the trailing row. Contacts and calendar rows ask the host activity
 * for write permissions with the codes below. Messages rows are always refused, and drive rows
 * toggle with no permission check.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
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

import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.mobilesecurity.R;

import java.util.ArrayList;

public class AddRestoreItemListAdapter extends BaseAdapter {

    public Activity activity;
    public BackupManager backupManager;
    /**
     * These codes are handled by AddRestoreItemActivity.onRequestPermissionsResult. They are kept
     * apart from the backup adapter's 122 to 125 and from request code 1.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_CONTACTS = 1222;
    public static final int PERMISSIONS_REQUEST_WRITE_CALENDAR = 1233;

    public AddRestoreItemListAdapter(Activity a, BackupManager bm, ODBackupManager obm) {
        this.activity = a;
        this.backupManager = bm;
    }

    /**
     * Shown when a messages row is ticked. Its OK button only closes it, and a touch outside the
     * dialog does not close it.
     */
    private void showNotAvailableDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.backup_restore_sms_unavailable_title);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.backup_restore_sms_unavailable)
                .setPositiveButton(activity.getResources().getString(R.string.dialog_button_OK),
                        (dialog, id) -> {
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public int getCount() {
        if (backupManager == null)
            return 0;
        // A null restore list is replaced by an empty one, so getCount has a side effect, and
        // getItem, called after it, reads the list without a null check.
        if (backupManager.restoreOperations == null)
            backupManager.restoreOperations = new ArrayList<BackupOperation>();
        // Then the online drive's restore operations and a last row that browses the drive.
        return backupManager.restoreOperations.size() + (ODBackupManager.restoreOperations == null ? 0 : ODBackupManager.restoreOperations.size() + 1);
    }

    @Override
    public boolean isEmpty() {
        // Discounts the drive browser row so that it alone does not count as content. For example,
        // 0 core and 0 drive restore operations with a non-null drive list give 1 - 1 = 0, which
        // is empty; 2 core and 1 drive give 4 - 1 = 3, which is not. With a null drive list
        // nothing is subtracted, because no browser row exists.
        return getCount() - (ODBackupManager.restoreOperations == null ? 0 : 1) <= 0;
    }

    @Override
    public Object getItem(int position) {
        // With 2 core operations, position 2 gives od = 0, the first drive operation. A position
        // past the drive list yields "", which getView draws as the browser row.
        int od = position - backupManager.restoreOperations.size();
        if (od >= 0)
            return od < ODBackupManager.restoreOperations.size() ? ODBackupManager.restoreOperations.get(od) : "";
        return backupManager.restoreOperations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.backup_add_item_row, parent, false);
        RelativeLayout rowlayout = (RelativeLayout) rowView.findViewById(R.id.whole_row);
        Object operation = getItem(position);
        // Only these three exact classes take this branch, compared by full name ignoring case.
        // Anything else goes on to the drive or browser branch.
        if (operation.getClass().getName().equalsIgnoreCase("com.cyderel.mobile.backup.calendar.BackupOperationCalendar") ||
                operation.getClass().getName().equalsIgnoreCase("com.cyderel.mobile.backup.contacts.BackupOperationContacts") ||
                operation.getClass().getName().equalsIgnoreCase("com.cyderel.mobile.backup.sms.BackupOperationSMS")) {
            ImageView itemIcon = (ImageView) rowView.findViewById(R.id.backup_list_row_icon);

            final BackupOperation op = (BackupOperation) operation;
            String opTitle = op.getOperationTitle();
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
            // The box shows the restore state and is set before its listener is attached, so
            // drawing the row changes nothing in the manager.
            cb.setChecked(backupManager.isRestoreOperationActive(op));

            // Operations that are not possible get a disabled box and a grey label, with no row
            // click handler.
            if (!BackupManager.isOperationPossible(op)) {
                cb.setEnabled(false);
                lTextView.setTextColor(Color.GRAY);

            } else {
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

                    // Messages can never be restored here. The dialog says so and the box is
                    // unchecked, which re-enters this listener with false and removes the
                    // operation from the active restore list.
                    if (operation.getClass().getName().equalsIgnoreCase("com.cyderel.mobile.backup.sms.BackupOperationSMS")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        }
                        showNotAvailableDialog();
                        cb.setChecked(false);
                    } else if (nameselected.equalsIgnoreCase("Contacts")) {
                        int permissionCheck1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
                        int permissionCheck2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
                        // Restoring contacts needs both write and read. If either is missing, one
                        // request asks for both, and the activity activates the operation on a
                        // grant.
                        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                                    PERMISSIONS_REQUEST_WRITE_CONTACTS);
                        } else {
                            backupManager.addActiveRestoreOperation(op);
                        }
                    } else if (nameselected.equalsIgnoreCase("Calendar")) {
                        // Calendar restore checks only WRITE_CALENDAR.
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_CALENDAR},
                                    PERMISSIONS_REQUEST_WRITE_CALENDAR);
                        } else {
                            backupManager.addActiveRestoreOperation(op);
                        }
                    } else {
                        // Any other title is activated without a permission check.
                        backupManager.addActiveRestoreOperation(op);
                    }
                } else {
                    backupManager.removeActiveRestoreOperation(op);

                }
            });
        } else if (operation instanceof ODBackupOperation) {
            final ODBackupOperation odOp = (ODBackupOperation) operation;
            ((TextView) rowView.findViewById(R.id.BKtextViewItemLabel)).setText(odOp.getOperationText());
            final CheckBox cb = (CheckBox) rowView.findViewById(R.id.BKcheckBoxItemSelectedd);
            final ODBackupManager odManager = ODBackupManager.getInstance(activity);
            // Drive rows use the getInstance manager both to read their state and to add or
            // remove.
            cb.setChecked(odManager.isRestoreOperationActive(odOp));
            rowlayout.setOnClickListener(v -> cb.setChecked(!cb.isChecked()));
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    odManager.addActiveRestoreOperation(odOp);
                else
                    odManager.removeActiveRestoreOperation(odOp);
            });
        } else {
            // The drive's explorer answers request code 1 with the chosen restore operations.
            ((ImageView) rowView.findViewById(R.id.backup_list_row_icon)).setImageResource(R.drawable.backup_folder_icon);
            ((TextView) rowView.findViewById(R.id.BKtextViewItemLabel)).setText(R.string.od_browse_drive);
            // The browser row has no checkbox; the whole row acts as a button.
            rowView.findViewById(R.id.BKcheckBoxItemSelectedd).setVisibility(View.GONE);
            // The result arrives in AddRestoreItemActivity.onActivityResult, which redraws the
            // rows and rechecks the empty view.
            rowlayout.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, ServerFileExplorerActivity.class), 1));
        }

        return rowView;
    }
}
