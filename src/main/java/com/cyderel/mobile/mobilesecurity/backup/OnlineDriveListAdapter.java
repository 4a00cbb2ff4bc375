/*
 * Shows the restore operations of two managers as one list: the backup manager's come first, then
 * the online drive manager's. Every position is mapped back to an index within its own manager.
 * Each row's buttons act on that operation alone. The restore button sends message 9 to the
 * fragment's messenger for that kind of operation. The remove button drops the operation from its
 * manager and redraws.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.utils.logging.ExceptionManager;

/**
 * The restore tab's list: the chosen restore operations of the backup manager, then those of the
 * online drive manager, with their state. A row's button restores that operation alone (message 9
 * with its index to the service that runs it).
 */
public class OnlineDriveListAdapter extends BaseAdapter {

	public Context context;
	public BackupManager backupManager;
	public ODBackupManager odBackupManager;
	public OnlineDriveFragment fragment;

	public OnlineDriveListAdapter(Context context, BackupManager backupManager, ODBackupManager odBackupManager,
			OnlineDriveFragment fragment) {
		this.context = context;
		this.backupManager = backupManager;
		this.odBackupManager = odBackupManager;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// Example: 2 backup-manager operations and 3 online drive operations give 5 rows,
		// positions 0–1 and 2–4.
		return backupManager.getActiveRestoreOperationCount() + odBackupManager.getActiveRestoreOperationCount();
	}

	@Override
	public Object getItem(int position) {
		int count = backupManager.getActiveRestoreOperationCount();
		// With count 2, position 3 becomes online drive operation 1.
		return position < count ? backupManager.getActiveRestoreOperation(position)
				: odBackupManager.getActiveRestoreOperation(position - count);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a fresh row, so listeners never carry
		// another position's item or index.
		View rowView = LayoutInflater.from(context).inflate(R.layout.backup_progress_row, parent, false);
		TextView label = rowView.findViewById(R.id.BKtextViewProgressItemLabel);
		TextView stateText = rowView.findViewById(R.id.BKtextViewState);
		ImageView status = rowView.findViewById(R.id.backup_row_icon_status);
		Object item = getItem(position);
		final boolean isBackupOperation = item instanceof BackupOperation;
		// The index is within the operation's own manager: position 3 with a count of 2 gives 1.
		// It is fixed when the row is built.
		final int index = isBackupOperation ? position : position - backupManager.getActiveRestoreOperationCount();
		int state;
		if (isBackupOperation) {
			BackupOperation operation = (BackupOperation) item;
			label.setText(operation.getOperationText());
			state = operation.getState();
			// Quantity 1 picks the singular element name; 0, 2 or more pick the plural, for
			// example "5 " plus the plural.
			if (state == 0) {
				int quantity = operation.getLastOperationQuantity();
				stateText.setText(quantity + " " + context.getString(quantity == 1
						? operation.getElementSingular() : operation.getElementPlural()));
			}
		} else {
			ODBackupOperation operation = (ODBackupOperation) item;
			label.setText(operation.getOperationText());
			state = operation.getState();
			if (state == 0) {
				stateText.setText(operation.getOperationSubTitle());
			}
		}
		// Shared by both kinds of operation; any state other than 0, 1 or 4 keeps the layout's
		// default text and icon.
		if (state == 1) {
			stateText.setText(R.string.common_in_progress);
			status.setImageResource(R.drawable.backup_item_status_syncing);
		} else if (state == 4) {
			stateText.setText(R.string.common_error_occurred);
			status.setImageResource(R.drawable.backup_item_status_issues);
		} else if (state == 0) {
			status.setImageResource(R.drawable.backup_item_status_ok);
		}

		rowView.findViewById(R.id.row_button).setOnClickListener(v -> {
			// Each kind of operation goes to its own messenger on the fragment, with what 9, arg1
			// the index and arg2 0.
			Messenger service = isBackupOperation ? fragment.mService : fragment.mODService;
			try {
				// Any failure, including a messenger the fragment has not yet received, is caught
				// and logged instead of crashing the click.
				service.send(Message.obtain(null, 9, index, 0));
			} catch (Exception e) {
				ExceptionManager.LogErrorH(e);
			}
		});
		rowView.findViewById(R.id.remove_button).setOnClickListener(v -> {
			if (isBackupOperation) {
				backupManager.removeActiveRestoreOperation((BackupOperation) item);
			} else {
				odBackupManager.removeActiveRestoreOperation((ODBackupOperation) item);
			}
			// Removing shifts later positions, so the redraw rebuilds rows with fresh indexes.
			notifyDataSetChanged();
		});
		return rowView;
	}
}
