/*
 * Shows the spam filter blacklist as a multi-select list over a database cursor and handles
 * adding, editing and deleting its entries. Adding starts at the floating button, which opens an
 * overlay activity. The overlay's result code chooses manual entry, a contact picker or a call-log
 * dialog, and each of these paths ends in BlockNumberActivity launched with BLOCK_REQUEST_CODE.
 * That activity's result bundle reaches handleBlockResponse, which inserts or updates rows
 * according to its "type" value; onDialogPositiveClick does the same using
 * AddNumberDialogFragment's widgets. contactName and contactNumbers carry a picked contact from
 * the PICK_CONTACT result to the later type 1 insert, so that pick must happen first.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.customviews.HeaderView;
import com.cyderel.mobile.mobilesecurity.db.BGContentProvider;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class BlacklistFragment extends ListFragment implements AddNumberDialogFragment.AddNumberDialogListener {

    /**
     * Request code for the add-method overlay; its result code (12, 13 or 14) selects the add path
     * in onActivityResult.
     */
    public final static int REQUEST_CODE_OVERLAY = 12345;
    /**
     * Request code for every BlockNumberActivity launch here; the returned extras are passed to
     * handleBlockResponse.
     */
    public final static int BLOCK_REQUEST_CODE = 20000;
    public BlacklistCursorAdapter adapter;
    /**
     * Row ids checked in action mode; the same list is shared with the adapter and consumed by
     * deleteSelected.
     */
    public ArrayList<Long> selectedIds;
    public String contactName;
    /**
     * Every phone number of the last picked contact; it is reset to null before each pick so that
     * a contact without numbers is not blocked under an earlier contact's numbers.
     */
    public String[] contactNumbers;
    public FloatingActionButton fab;
    /**
     * Non-null only while the multi-select action bar is shown; ModeCallback sets and clears it.
     */
    public ActionMode actionMode = null;

    /* Activity results request codes */
    public static final int PICK_CONTACT = 1;
    public static final int PICK_HISTORY = 2;

    /* data for HISTORY manage */
    public String historyName;
    /**
     * historyName and this field hold the call-log row the user picked, passed on to
     * BlockNumberActivity as type 2.
     */
    public String historyPhone;

    public BlacklistFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // From here on the adapter owns this cursor, and it is closed in onDestroyView.
        Cursor cBlacklist = CydeRelApp.getDBManager().getSpamfilterBlacklist();
        // The row count is only a capacity hint. The same list instance goes to the adapter, so it
        // is cleared in place; replacing it would leave the adapter holding a stale list.
        this.selectedIds = new ArrayList<>(cBlacklist.getCount());
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes.
        this.adapter = new BlacklistCursorAdapter(getActivity(), cBlacklist, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, this.selectedIds);

        setListAdapter(this.adapter);
        // In modal multi-choice mode a long press starts the action mode that ModeCallback
        // handles.
        this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.getListView().setMultiChoiceModeListener(new ModeCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spamfilter_blacklist, container, false);
        HeaderView hShort = (HeaderView) view.findViewById(R.id.layoutBlockedShooortLabel);

        RelativeLayout rlShort = (RelativeLayout) view.findViewById(R.id.layoutShort);

        int apiVersion = Build.VERSION.SDK_INT;

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Finishing any running action mode first clears the selection through
        // onDestroyActionMode; the overlay's answer then returns under REQUEST_CODE_OVERLAY.
        fab.setOnClickListener(view1 -> {
            if (actionMode != null)
                actionMode.finish();
            startActivityForResult(new Intent(getActivity(), SpamfilterOverlayActivity.class), REQUEST_CODE_OVERLAY);
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter was created over this cursor in onActivityCreated, so it is closed here; the
        // null checks cover a view destroyed before the adapter existed.
        if (adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        ContentResolver cr = getActivity().getContentResolver();
        // Builds a single-row URI by appending the clicked row id as the last path segment, e.g.
        // id 7 becomes ".../7".
        Uri bgUri = Uri.withAppendedPath(BGContentProvider.CONTENT_URI_BLACKLIST, String.valueOf(id));
        Cursor query = cr.query(bgUri, null, null, null, null);

        String number = null;
        String contactDisplayName =null;
        String reason = null;
        boolean incommingBlock = false;
        boolean outgoingBlock = false;
        boolean blockCall = false, blocksms = false;

        // Columns 1 to 3 are read by position and the rest by name, so reordering the table's
        // columns would break the positional reads.
        if (query.moveToFirst()) {
            //In order to get the value, you need to know the column number (index) of each returned column.
            number = query.getString(1);
            // Flags are stored as integers, and any non-zero value counts as true.
            blockCall = query.getInt(2) != 0;
            blocksms = query.getInt(3) != 0;
            incommingBlock = query.getInt(query.getColumnIndex("incomming")) != 0;
            outgoingBlock = query.getInt(query.getColumnIndex("outgoing")) != 0;
            contactDisplayName = query.getString(query.getColumnIndex("name"));
            reason = query.getString(query.getColumnIndex("reason"));
        }
        query.close();

        // If no row was found, number stays null and nothing opens.
        if (number!=null) {
            CydeRelApp app = (CydeRelApp) getActivity().getApplication();
            Tracker tracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);
            CydeRelApp.trackEvent(tracker,
                    "Call manager",
                    "CM.BlackList",
                    "CM.BlackList.List.EditContacts");

            // Type 3 marks an edit of an existing row; the current values and the row id are
            // prefilled so that the result can update that row in handleBlockResponse.
            Intent blockIntent = new Intent(getActivity(), BlockNumberActivity.class);
            blockIntent.putExtra("type", 3);
            blockIntent.putExtra("contactDisplayName", contactDisplayName);
            blockIntent.putExtra("historyPhone", number);
            blockIntent.putExtra("id", id);
            blockIntent.putExtra("reason", reason);
            blockIntent.putExtra("incoming", incommingBlock);
            blockIntent.putExtra("outgoing", outgoingBlock);
            blockIntent.putExtra("blockcall", blockCall);
            blockIntent.putExtra("blocksms", blocksms);
            startActivityForResult(blockIntent, BLOCK_REQUEST_CODE);
        }
    }

    /**
     * Drives the action bar shown while rows are checked and mirrors the checked rows into
     * selectedIds.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.blacklist, menu);
            actionMode = mode;
            mode.setSubtitle(null);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every action item deletes; the clicked item is not inspected.
            deleteSelected();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The list drops its checks when the mode ends, so clearing here keeps selectedIds in
            // step with it.
            selectedIds.clear();
            actionMode = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,long id, boolean checked) {
            // The title shows the number of checked rows, e.g. three checked rows give "3"; zero
            // removes the title.
            int checkedCount = getListView().getCheckedItemCount();
            if (checkedCount != 0)
                mode.setTitle("" + checkedCount);
            else
                mode.setTitle(null);

            long idAtPosition = adapter.getItemId(position);

            // idAtPosition is a long, so remove() boxes it and resolves to remove(Object): the id
            // value is removed, not the element at that index.
            if (checked)
                selectedIds.add(idAtPosition);
            else
                selectedIds.remove(idAtPosition);
        }

    }

    /**
     * Deletes all checked ids through the database manager, refreshes the list so the deleted rows
     * disappear, then empties the selection.
     */
    private void deleteSelected() {
        CydeRelApp app = (CydeRelApp) getActivity().getApplication();
        Tracker tracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);
        CydeRelApp.trackEvent(tracker,
                "Call manager",
                "CM.BlackList",
                "CM.BlackList.List.Delete");
        CydeRelApp.getDBManager().deleteFromSpamfilter(selectedIds, BGContentProvider.CONTENT_URI_BLACKLIST);
        // requery() refreshes the same cursor object in place, so the adapter needs only
        // notifyDataSetChanged and not a new cursor.
        adapter.getCursor().requery();
        adapter.notifyDataSetChanged();
        selectedIds.clear();
    }

    /**
     * Routes results by request code: a picked contact, the overlay's chosen add method, or
     * BlockNumberActivity's answer.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        CydeRelApp app = (CydeRelApp) getActivity().getApplication();
        Tracker tracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);

        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled pick does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);

                    // An empty cursor means no contact row could be read, so the user is told to
                    // check permissions.
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is read as a string and compared to "1"; a contact
                        // without numbers leaves contactNumbers null, as reset in
                        // startContactsActivity.
                        if (hasNumber.equalsIgnoreCase("1")) {
                            // Fetches every phone row belonging to this contact's id.
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                    null, null);
                            // The array is sized to the row count and filled in cursor order, e.g.
                            // two phone rows fill indices 0 and 1.
                            if (phones.getCount() > 0) {
                                contactNumbers = new String[phones.getCount()];
                                int i = 0;
                                while (phones.moveToNext()) {

                                    contactNumbers[i++] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                }
                            }
                            phones.close();
                        }

                        // The name is read before c is closed and kept in contactName for the
                        // later type 1 insert.
                        contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        c.close();

                        // Only the name is passed with type 1; the numbers stay in contactNumbers
                        // until handleBlockResponse reads them.
                        if (contactNumbers!=null && contactNumbers.length>0) {
                            Intent blockIntent = new Intent(getActivity(), BlockNumberActivity.class);
                            blockIntent.putExtra("type", 1);
                            blockIntent.putExtra("contactDisplayName", contactName);
                            startActivityForResult(blockIntent, BLOCK_REQUEST_CODE);
                        } else {
                            // A contact with no numbers is reported, and no activity opens.
                            Toast.makeText(getActivity(), R.string.spamfilter_empty_contact, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

                        builder.setMessage(R.string.contact_not_selected_check_permissions)
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                } break;
            case (PICK_HISTORY):

                break;
            case REQUEST_CODE_OVERLAY:
                switch (resultCode) {
                    // Manual entry opens BlockNumberActivity without a type extra.
                    case 12: // add manually
                        CydeRelApp.trackEvent(tracker,
                                "Call manager",
                                "CM.BlackList",
                                "CM.BlackList.Add.Manually");
                        Intent intent = new Intent(getActivity(), BlockNumberActivity.class);
                        startActivityForResult(intent, BLOCK_REQUEST_CODE);
                        break;
                    case 13: { // add from contacts
                        // Without READ_CONTACTS the permission is requested first with code 111,
                        // and onRequestPermissionsResult starts the picker once it is granted.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 111);
                        } else {
                            CydeRelApp.trackEvent(tracker, "Call manager", "CM.BlackList", "CM.BlackList.Add.Contacts");
                            startContactsActivity();
                        }
                        break;
                    }
                    case 14: { // add from call history
                        // Same pattern for READ_CALL_LOG, using code 1112.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 1112);
                        } else {
                            pickContactFromCallHistory(tracker);
                        }
                        break;
                    }
                }
                break;
            // A result without an intent or without extras changes nothing.
            case BLOCK_REQUEST_CODE:
                if (data != null) {
                    final Bundle extras = data.getExtras();

                    if (extras != null)
                        handleBlockResponse(extras);
                }
        }
    }

    /**
     * Opens the system contact picker; contactNumbers is cleared first so a previous contact's
     * numbers cannot be reused.
     */
    private void startContactsActivity() {
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactNumbers = null;
        startActivityForResult(contactIntent, PICK_CONTACT);
    }

    /**
     * Applies AddNumberDialogFragment's widgets using the same type meanings as
     * handleBlockResponse, but SMS blocking is always stored as off and call blocking is derived
     * from the two checkboxes.
     */
    @Override
    public void onDialogPositiveClick(AddNumberDialogFragment dialog) {
        SFEntityBlacklist bl = new SFEntityBlacklist();
        // Timestamps are written in UTC with the pattern yyyy-MM-dd'T'HH:mm:ss and no zone suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Unknown types only refresh the list.
        switch (dialog.getDialogType()) {
            default:
                //Nothing
                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
                break;
            case 0:
            case 2:
                String number = dialog.editTextPhone.getText().toString();
                bl.setName(dialog.editTextName.getText().toString());
                bl.setSender(number);
                // Call blocking is on if either direction is checked, e.g. incoming only gives
                // blockCall true, incomming true and outgoing false.
                bl.setBlockCall(dialog.checkBoxCallsIncoming.isChecked() || dialog.checkBoxCallsOutgoing.isChecked());
                bl.setBlockSMS(false);
                bl.setIncomming(dialog.checkBoxCallsIncoming.isChecked());
                bl.setOutgoing(dialog.checkBoxCallsOutgoing.isChecked());
                bl.setReason(dialog.editTextReason.getText().toString());
                bl.setDate(sdf.format(System.currentTimeMillis()));
                // A result of -1 from the insert is treated as a duplicate number and reported;
                // the list is refreshed either way.
                if (CydeRelApp.getDBManager().insertSpamfilterBlacklist(bl) == -1) {
                    showDuplicateError(number);
                }

                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
                break;
            case 1:
                //Contact
                if (contactNumbers != null && contactNumbers.length > 0) {
                    // The same entity is refilled for each number and inserted once per number,
                    // e.g. a contact with two numbers yields two rows, and each duplicate shows
                    // its own dialog.
                    for (int i = 0; i < contactNumbers.length; i++) {
                        bl.setName(contactName);
                        bl.setSender(contactNumbers[i]);
                        bl.setBlockCall(dialog.checkBoxCallsIncoming.isChecked() || dialog.checkBoxCallsOutgoing.isChecked());
                        bl.setBlockSMS(false);
                        bl.setIncomming(dialog.checkBoxCallsIncoming.isChecked());
                        bl.setOutgoing(dialog.checkBoxCallsOutgoing.isChecked());
                        bl.setReason(dialog.editTextReason.getText().toString());
                        bl.setDate(sdf.format(System.currentTimeMillis()));
                        if (CydeRelApp.getDBManager().insertSpamfilterBlacklist(bl) == -1) {
                            showDuplicateError(contactNumbers[i]);
                        }
                    }
                }
                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
                break;
            case 3:
                number = dialog.editTextPhone.getText().toString();
                // dialog.id is the row being edited; passing it to the duplicate check lets the
                // row keep its own number.
                long idBlacklist = dialog.id;
                if (isPhoneNumberAlreaduPresent(number, idBlacklist)) {
                    showDuplicateError(number);
                    adapter.getCursor().requery();
                    adapter.notifyDataSetChanged();
                } else {
                    // Column names are written directly and must match the table, including the
                    // spelling "incomming"; booleans are stored as 1 or 0.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Sender", number);
                    contentValues.put("blockcall", dialog.checkBoxCallsIncoming.isChecked() || dialog.checkBoxCallsOutgoing.isChecked() ? 1 : 0);
                    contentValues.put("blocksms", 0);
                    contentValues.put("incomming", dialog.checkBoxCallsIncoming.isChecked() ? 1 : 0);
                    contentValues.put("outgoing", dialog.checkBoxCallsOutgoing.isChecked() ? 1 : 0);
                    contentValues.put("name", dialog.editTextName.getText().toString());
                    contentValues.put("reason", dialog.editTextReason.getText().toString());
                    contentValues.put("date", sdf.format(System.currentTimeMillis()));

                    // Only the edited row is updated, by appending its id to the blacklist URI.
                    Uri uri = ContentUris.withAppendedId(BGContentProvider.CONTENT_URI_BLACKLIST, idBlacklist);
                    getActivity().getContentResolver().update(uri, contentValues, null, null);
                    adapter.getCursor().requery();
                    adapter.notifyDataSetChanged();
                }
                break;
        }//end of switch
    }

    /**
     * Shows an error dialog with the number formatted into the duplicate message; it is skipped
     * when the fragment has no activity, e.g. after detaching.
     */
    private void showDuplicateError(String number) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            BGSimpleErrorDialog dg = new BGSimpleErrorDialog(activity);
            dg.setIcon(R.drawable.at_risk_icon_big);
            dg.setTitle(R.string.spamfilter_duplicate_title);
            dg.setText(String.format(getResources().getString(R.string.spamfilter_duplicate_error), number));
            dg.setButtonText(R.string.common_OK);
            dg.show();
        }
    }

    /**
     * Cancel needs no action because nothing has been written yet.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Each request code retries the action that asked for the permission; a denial or an empty
     * result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startContactsActivity();
                }
                break;
            }
            case 1112: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CydeRelApp app = (CydeRelApp) getActivity().getApplication();
                    Tracker tracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);
                    pickContactFromCallHistory(tracker);
                }
                break;
            }
            // Code 1113 reopens the add-method overlay once the permission is granted.
            case 1113: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CydeRelApp app = (CydeRelApp) getActivity().getApplication();
                    Tracker tracker = app.getTracker(CydeRelApp.TrackerName.APP_TRACKER);
                    startActivityForResult(new Intent(getActivity(), SpamfilterOverlayActivity.class), REQUEST_CODE_OVERLAY);
                }
                break;
            }
        }
    }

    /**
     * Lists the call log, newest first, in a dialog; picking a row opens BlockNumberActivity as
     * type 2 with that row's number and cached name.
     */
    private void pickContactFromCallHistory(Tracker tracker) {
        final String[] projection = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME};
        final Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.call_manager_add_number_from_history_call_title_dialog));
        final DialogInterface.OnClickListener callbackListener = (dialog, which) -> {
            // which is the list position, and the adapter's positions match the cursor's rows, so
            // moving to it selects the picked call.
            cursor.moveToPosition(which);
            historyPhone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            historyName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            // The cursor is closed once the values are copied out.
            cursor.close();
            Intent intent = new Intent(getActivity(), BlockNumberActivity.class);
            intent.putExtra("type", 2); //contact based
            intent.putExtra("contactDisplayName", historyName);
            intent.putExtra("historyPhone", historyPhone);
            startActivityForResult(intent, BLOCK_REQUEST_CODE);
        };
        // Only the cached name column is mapped, but bindView is overridden so it can fall back to
        // the number.
        SimpleCursorAdapter simpleCursorAdapter =
                new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor, new String[]{CallLog.Calls.CACHED_NAME}, new int[]{android.R.id.text1}) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        if (view instanceof TextView) {
                            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                            // A null or empty cached name falls back to the number, e.g. an
                            // unsaved caller shows its number.
                            if (name == null || name.length() == 0)
                                name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                            // The text colour is set explicitly; if both name and number are
                            // empty, the view is left unchanged.
                            if (name != null && name.length() > 0) {
                                ((TextView) view).setTextColor(Color.BLACK);
                                ((TextView) view).setText(name);
                            }
                        }
                    }
                };
        dialogBuilder.setAdapter(simpleCursorAdapter, callbackListener);
        CydeRelApp.trackEvent(tracker, "Call manager", "CM.BlackList", "CM.BlackList.Add.CallLogs");
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns true if any row other than id already has exactly this Sender, with column 0 read as
     * the row id. E.g. editing row 5 to a number stored only in row 5 returns false, while the
     * same number in row 7 returns true.
     */
    private boolean isPhoneNumberAlreaduPresent(String number, long id) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = BGContentProvider.CONTENT_URI_BLACKLIST;
        Cursor cursor = cr.query(uri, null, " Sender = ? ", new String[]{number}, null);
        while (cursor.moveToNext()) {
            if (cursor.getLong(0) != id)
                return true;
        }
        return false;
    }

    /**
     * Applies BlockNumberActivity's result bundle by its "type": 0 or 2 inserts one number, 1
     * inserts every number of the picked contact, 3 updates row "id", and anything else only
     * refreshes. Bundle.getInt returns 0 for a missing key, so a bundle without "type" is inserted
     * as a single number.
     */
    public void handleBlockResponse(Bundle data) {
        SFEntityBlacklist bl = new SFEntityBlacklist();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        switch (data.getInt("type")) {
            default:
                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
                break;
            case 0:
            case 2:
                // Bundle keys differ from column names, e.g. "incoming" here versus the
                // "incomming" column.
                String number = data.getString("number");
                bl.setName(data.getString("name"));
                bl.setSender(number);
                bl.setBlockCall(data.getBoolean("blockcall") );
                bl.setBlockSMS( data.getBoolean("blocksms"));
                bl.setIncomming(data.getBoolean("incoming") );
                bl.setOutgoing(data.getBoolean("outgoing"));
                bl.setReason(data.getString("reason"));
                bl.setDate(sdf.format(System.currentTimeMillis()));
                if (CydeRelApp.getDBManager().insertSpamfilterBlacklist(bl) == -1) {
                    showDuplicateError(number);
                }

                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
                break;
            case 1:
                //Contact
                if (contactNumbers != null && contactNumbers.length > 0) {
                    for (int i = 0; i < contactNumbers.length; i++) {
                        bl.setName(contactName);
                        bl.setSender(contactNumbers[i]);
                        bl.setBlockCall(data.getBoolean("blockcall") );
                        bl.setBlockSMS( data.getBoolean("blocksms"));
                        bl.setIncomming(data.getBoolean("incoming") );
                        bl.setOutgoing(data.getBoolean("outgoing"));
                        bl.setReason(data.getString("reason"));
                        bl.setDate(sdf.format(System.currentTimeMillis()));
                        if (CydeRelApp.getDBManager().insertSpamfilterBlacklist(bl) == -1) {
                            showDuplicateError(contactNumbers[i]);
                        }
                    }
                }
                adapter.getCursor().requery();
                adapter.notifyDataSetChanged();
                break;
            case 3:
                // Edit path: the duplicate check skips the row's own id, then the row is updated
                // in place.
                long idBlacklist = data.getLong("id");
                number = data.getString("number");
                if (isPhoneNumberAlreaduPresent(number, idBlacklist)) {
                    showDuplicateError(number);
                    adapter.getCursor().requery();
                    adapter.notifyDataSetChanged();
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Sender", number);
                    contentValues.put("blockcall", data.getBoolean("blockcall") ? 1 : 0);
                    // Unlike in onDialogPositiveClick, SMS blocking here follows the bundle.
                    contentValues.put("blocksms", data.getBoolean("blocksms") ? 1 : 0);
                    contentValues.put("incomming", data.getBoolean("incoming") ? 1 : 0);
                    contentValues.put("outgoing", data.getBoolean("outgoing") ? 1 : 0);
                    contentValues.put("name", data.getString("name"));
                    contentValues.put("reason", data.getString("reason"));
                    contentValues.put("date", sdf.format(System.currentTimeMillis()));

                    Uri uri = ContentUris.withAppendedId(BGContentProvider.CONTENT_URI_BLACKLIST, idBlacklist);
                    getActivity().getContentResolver().update(uri, contentValues, null, null);
                    adapter.getCursor().requery();
                    adapter.notifyDataSetChanged();
                }
                break;
        }//end of switch
    }
}
