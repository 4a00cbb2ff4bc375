/*
 * Feeds a ListView with backup progress rows: a spacer row at position 0, then each active
 * operation of backupManager, then each active operation of odBackupManager. getCount, getItem and
 * getView all depend on this order, so they must agree on the offsets. Each row shows an icon, a
 * state text and a status image chosen from the operation's state code. Its remove button drops
 * the operation and refreshes the list. Its row button sends message code 8 to one of the
 * fragment's services; for online drive rows this happens only after a background connectivity
 * check.
 */
package com.cyderel.mobile.mobilesecurity.backup;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderel.mobile.backup.BackupManager;
import com.cyderel.mobile.backup.onlinedrive.ODBackupManager;
import com.cyderel.mobile.backup.BackupOperation;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.utils.ConnectionSettings;
import com.cyderel.utils.logging.ExceptionManager;

public class BackupProgressListAdapter extends BaseAdapter {

	/**
	 * Supplies the regular operations, which come right after the spacer row; getCount and getItem
	 * read it on every call, so it must be set before the adapter is attached.
	 */
	public BackupManager backupManager;

	public Context context;

	/**
	 * Holds the two service messengers that row buttons send to, and its hideShowListView is
	 * called after each removal.
	 */
	public BackupFragment backupFragment;

	/**
	 * Used only to host the warning dialog; when it is null, the dialog is skipped.
	 */
	public Activity activity;

	public ODBackupManager odBackupManager;

	public BackupProgressListAdapter(Context c, BackupManager backupManager,
			ODBackupManager mGDBackupManager, BackupFragment BUfragment,
			Activity activity) {
		
		this.context = c;
		this.backupManager = backupManager;
		this.odBackupManager = mGDBackupManager;
		this.backupFragment = BUfragment;
		this.activity = activity;
	}

	/**
	 * Shows a warning dialog whose body is the given string resource and whose title is the
	 * warning string plus a trailing space; it returns without showing anything if there is no
	 * activity to build the dialog on.
	 */
	private void createErrorDialog(int message_id) {
		BGSimpleErrorDialog errDialog;
		if (activity != null)
			errDialog = new BGSimpleErrorDialog(activity);
		else
			return;
		errDialog.setIcon(R.drawable.at_risk_icon_big);
		errDialog
				.setTitle(context.getResources().getString(
						R.string.dialog_warning)
						+ " ");

		errDialog.setText(message_id);
		errDialog.setButtonText(R.string.dialog_button_OK);
		errDialog.show();
	}

	@Override
	public int getCount() {
		// One row per active operation in each manager, plus the spacer row at position 0; for
		// example, 2 regular and 3 online drive operations give 6 rows.
		return backupManager.getActiveOperationCount()
				+ odBackupManager.getActiveOperationCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0)
			return ""; /* used to add empty item at the head of the list */

		// Positions from 1 map to the regular list at position - 1; with 2 regular operations,
		// position 2 gives index 1 and position 3 falls through to the online drive list.
		if (position - 1 < backupManager.getActiveOperationCount())
			return backupManager.getActiveOperation(position - 1);

		// The remaining positions skip the spacer and the regular operations: with 2 regular
		// operations, position 4 gives index 4 - 1 - 2 = 1.
		return odBackupManager.getActiveOperation(position - 1
				- backupManager.getActiveOperationCount());
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an operation's id shifts when an earlier row is removed.
		return position;
	}

	@Override
	public boolean isEmpty() {
		return getCount() <= 1; /* first item is an empty item. */
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*
		 * used to provide additional space between header and first item in the
		 * list
		 */
		if (position == 0)
			return inflater.inflate(R.layout.backup_progress_row0, parent,
					false);

		// Each non-spacer row is inflated fresh and convertView is not reused, so the listeners
		// set below always belong to this position's operation.
		View rowView = inflater.inflate(R.layout.backup_progress_row, parent,
				false);
		ImageView image = (ImageView) rowView
				.findViewById(R.id.backup_row_icon_progress);

		// Resolved through getItem, so the same offsets as getCount apply; position 0 has already
		// returned above.
		final Object item = getItem(position);

		TextView textViewState = (TextView) rowView
				.findViewById(R.id.BKtextViewState);

		// Only the three named classes, compared by fully qualified name ignoring case, take this
		// branch; every other item goes to the else branch and is cast to ODBackupOperation there.
		if (item.getClass().getName()
				.equalsIgnoreCase("com.cyderel.mobile.backup.calendar.BackupOperationCalendar")
				|| item.getClass().getName()
						.equalsIgnoreCase(
								"com.cyderel.mobile.backup.contacts.BackupOperationContacts")
				|| item.getClass().getName()
						.equalsIgnoreCase("com.cyderel.mobile.backup.sms.BackupOperationSMS")) {
			// item is a BackupOperation
			final BackupOperation operation = (BackupOperation) item;

			// The title picks the icon and the noun in the count text; any other title leaves both
			// at their layout defaults. State 0 shows the last uploaded quantity, with the
			// singular string only for exactly 1 (1 contact versus 5 contacts); state 1 shows the
			// in-progress text and state 4 the error text. Other states keep the layout's text.
			if (operation.getOperationTitle().equalsIgnoreCase("Contacts")) {
				image.setImageResource(R.drawable.backup_contacts_icon);
				if (operation.getState() == 0) {
					if (operation.getLastOperationQuantity() == 1)
						textViewState.setText("1 "
								+ context.getResources().getString(
										R.string.contact_singular_uploaded));
					else
						textViewState.setText(operation
								.getLastOperationQuantity()
								+ " "
								+ context.getResources().getString(
										R.string.contact_plural_uploaded));
				} else if (operation.getState() == 1)
					textViewState.setText(R.string.common_in_progress);
				else if (operation.getState() == 4)
					textViewState.setText(R.string.common_error_occurred);
			} else if (operation.getOperationTitle().equalsIgnoreCase(
					"Calendar")) {
				image.setImageResource(R.drawable.backup_calendar_icon);
				if (operation.getState() == 0) {
					if (operation.getLastOperationQuantity() == 1)
						textViewState.setText("1 "
								+ context.getResources().getString(
										R.string.event_singular_uploaded));
					else
						textViewState.setText(operation
								.getLastOperationQuantity()
								+ " "
								+ context.getResources().getString(
										R.string.event_plural_uploaded));
				} else if (operation.getState() == 1)
					textViewState.setText(R.string.common_in_progress);
				else if (operation.getState() == 4)
					textViewState.setText(R.string.common_error_occurred);
			} else if (operation.getOperationTitle()
					.equalsIgnoreCase("Messages")) {
				image.setImageResource(R.drawable.backup_messages_icon);
				if (operation.getState() == 0) {
					if (operation.getLastOperationQuantity() == 1)
						textViewState.setText("1 "
								+ context.getResources().getString(
										R.string.message_singular_uploaded));
					else
						textViewState.setText(operation
								.getLastOperationQuantity()
								+ " "
								+ context.getResources().getString(
										R.string.message_plural_uploaded));
				} else if (operation.getState() == 1)
					textViewState.setText(R.string.common_in_progress);
				else if (operation.getState() == 4)
					textViewState.setText(R.string.common_error_occurred);
			}

			// The variable is reused here for the label view, which shows the operation's own
			// text.
			textViewState = (TextView) rowView
					.findViewById(R.id.BKtextViewProgressItemLabel);

			textViewState.setText(operation.getOperationText());

			ImageButton buttonRemove = (ImageButton) rowView
					.findViewById(R.id.remove_button);
			buttonRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removes the operation from the regular manager, then notifies the adapter so
					// getCount and getView run again before hideShowListView is called.
					if (backupManager != null && operation != null) {
						backupManager.removeActiveOperation(operation);
						notifyDataSetChanged();
						backupFragment.hideShowListView();
					}

				}
			});

			ImageButton buttonPauseResume = (ImageButton) rowView
					.findViewById(R.id.row_button);
			// Index into backupManager's list, because regular operations follow the spacer row
			// directly; it is sent as arg1.
			final int newPosition = position - 1;

			// A row in state 1 gets no listener, so clicking its button does nothing.
			if (operation.getState() != 1) {

				buttonPauseResume.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Message code 8 with the index as arg1 and no target handler; it goes out
						// through the fragment's mService messenger, and any failure is only
						// logged.
						Message msg = Message.obtain(null,
								8,
								newPosition, 0);
						if (msg == null)
							return;

						try {
							backupFragment.mService.send(msg);
						} catch (Exception e) {
							ExceptionManager.LogErrorH(e);
						}
					}
				});
			}

			ImageView image_status = (ImageView) rowView
					.findViewById(R.id.backup_row_icon_status);

			// The status image follows the same state codes as the text; any other state keeps the
			// layout's default image.
			if (operation.getState() == 0) {
				image_status.setImageResource(R.drawable.backup_item_status_ok);
				
			} else if (operation.getState() == 1) {
				image_status
						.setImageResource(R.drawable.backup_item_status_syncing);
				
			} else if (operation.getState() == 4) {
				image_status
						.setImageResource(R.drawable.backup_item_status_issues);
				
			}

		} else {
			// an online drive operation: its row button runs it after the connection check
			final ODBackupOperation odOperation = (ODBackupOperation) item;
			((TextView) rowView.findViewById(R.id.BKtextViewProgressItemLabel)).setText(odOperation.getOperationText());
			ImageView image_status = (ImageView) rowView.findViewById(R.id.backup_row_icon_status);
			// Codes here follow ODBackupOperation: 0 (stopped) shows the subtitle, 1 running, 4
			// errors; paused (2) and pending (3) leave both the text and the image unchanged.
			if (odOperation.getState() == 0) {
				textViewState.setText(odOperation.getOperationSubTitle());
				image_status.setImageResource(R.drawable.backup_item_status_ok);
			} else if (odOperation.getState() == 1) {
				textViewState.setText(R.string.common_in_progress);
				image_status.setImageResource(R.drawable.backup_item_status_syncing);
			} else if (odOperation.getState() == 4) {
				textViewState.setText(R.string.common_error_occurred);
				image_status.setImageResource(R.drawable.backup_item_status_issues);
			}
			// Removal goes through the static removeActiveOperation of the online drive manager
			// class; the list and the fragment are then refreshed in the same order as for regular
			// rows.
			rowView.findViewById(R.id.remove_button).setOnClickListener(v -> {
				ODBackupManager.removeActiveOperation(odOperation);
				notifyDataSetChanged();
				backupFragment.hideShowListView();
			});
			// Index within the online drive list; with 2 regular operations, position 4 gives 1.
			// It is fixed when the row is built, so this value is sent even if the list changes
			// before the click.
			final int odIndex = position - 1 - backupManager.getActiveOperationCount();
			// As with regular rows, a running operation gets no click handler; otherwise each
			// click starts a new connectivity-check task.
			if (odOperation.getState() != 1)
				rowView.findViewById(R.id.row_button).setOnClickListener(v -> new TestInternetConnection(odIndex).execute());
		}

		return rowView;
	}

	/**
	 * Checks connectivity off the main thread and, on success, sends message code 8 for one online
	 * drive operation. Each click creates a new instance, because an AsyncTask can run only once.
	 */
	private class TestInternetConnection extends
			AsyncTask<Void, Void, Boolean> {

		public int itemIndex = 0;

		public TestInternetConnection(int itemIndex) {
			super();
			this.itemIndex = itemIndex;
		}

		@Override
		public Boolean doInBackground(Void... params) {

			// Runs on a background thread so the network check does not block the UI.
			return ConnectionSettings.isInternetLinkAlive();

		}

		@Override
		public void onPostExecute(Boolean bRemoteServiceState) {

			// onPostExecute runs on the UI thread, which is why it can show the dialog directly.
			if (bRemoteServiceState.equals(true)) {
				// Internet is active
				Message msg = Message.obtain(null,
						8, itemIndex, 0);
				if (msg == null)
					return;

				try {
					// Sent to the online drive messenger mODService, not to the mService used by
					// regular rows.
					backupFragment.mODService.send(msg);
				} catch (Exception e) {
					ExceptionManager.LogErrorH(e);
				}

			} else {
				// Internet is not active

				// show alert
				createErrorDialog(R.string.err_nointernet_link_active);
			}

		}
	}

}
