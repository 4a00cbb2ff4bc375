/*
 * Robolectric tests of the spam-filter blacklist. Each test opens SpamfilterActivity, walks one
 * add path and checks the rows of the blacklist adapter. The add path is the FAB, then the chooser
 * overlay, then the form, contacts or the call log. Robolectric only records started activities,
 * so choose and submit build each one by hand and hand its result back with receiveResult. The
 * order must be kept: take the started intent, build it, click, deliver the result, then read the
 * next intent. Contacts and the call log are SqlProvider tables that the tests create.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpamfilterActivityTest {

    private SpamfilterActivity activity;
    private ShadowActivity shadow;

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    @Before
    public void openFromTile() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through resume, so blacklistFragment and its adapter exist
        // before any test touches them.
        activity = Robolectric.buildActivity(SpamfilterActivity.class, new Intent(app, SpamfilterActivity.class)).setup().get();
        shadow = shadowOf(activity);
    }

    /** FAB, then the chooser's pick; returns what the blacklist started next. */
    private Intent choose(int fabId) {
        activity.blacklistFragment.fab.performClick();
        // getNextStartedActivity removes the intent it returns, so the later call reads whatever
        // the blacklist started after the result.
        Intent overlayIntent = shadow.getNextStartedActivity();
        SpamfilterOverlayActivity overlay = Robolectric.buildActivity(SpamfilterOverlayActivity.class, overlayIntent).setup().get();
        overlay.findViewById(fabId).performClick();
        // Delivers the overlay's result code and data to SpamfilterActivity as if the overlay had
        // finished.
        shadow.receiveResult(overlayIntent, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
        // Returns null when the pick started nothing, as the call-log choice does; that choice
        // shows a dialog instead.
        return shadow.getNextStartedActivity();
    }

    /** Opens the form for the intent, lets edit fill it, submits it with Up and returns its result. */
    private BlockNumberActivity submit(Intent blockIntent, java.util.function.Consumer<AddNumberDialogFragment> edit) {
        BlockNumberActivity block = Robolectric.buildActivity(BlockNumberActivity.class, blockIntent).setup().get();
        // The form is the fragment in block_number_container. edit fills its fields before the
        // form is submitted.
        edit.accept((AddNumberDialogFragment) block.getSupportFragmentManager().findFragmentById(R.id.block_number_container));
        // Up submits the form. A refused form keeps the activity open, so a result is delivered
        // only when the activity is finishing.
        shadowOf(block).clickMenuItem(android.R.id.home);
        if (block.isFinishing())
            shadow.receiveResult(blockIntent, shadowOf(block).getResultCode(), shadowOf(block).getResultIntent());
        return block;
    }

    private String row(int position) {
        BlacklistCursorAdapter adapter = activity.blacklistFragment.adapter;
        // Builds a fresh row view and reads its label_conectivity text, which shows the number or
        // the name.
        return ((TextView) adapter.getView(position, null, activity.blacklistFragment.getListView()).findViewById(R.id.label_conectivity)).getText().toString();
    }

    @Test
    public void addsNumberByHandAndRefusesAnEmptyOne() {
        Intent blockIntent = choose(R.id.fab_expanded);
        assertEquals(BlockNumberActivity.class.getName(), blockIntent.getComponent().getClassName());

        // An empty form: the test expects it to stay open, show a dialog, and add no row.
        BlockNumberActivity empty = submit(blockIntent, form -> { });
        assertFalse(empty.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.blacklistFragment.adapter.getCount());

        // The same intent is reused; submit builds a new form from it each time.
        submit(blockIntent, form -> {
            form.editTextPhone.setText("0711 222 333");
            form.checkBoxCallsIncoming.setChecked(true);
        });
        assertEquals(1, activity.blacklistFragment.adapter.getCount());
        assertEquals("0711 222 333", row(0));
    }

    @Test
    public void addsEveryNumberOfAPickedContact() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Serves the contacts authority. Tables are named after the URI's first path segment, here
        // contacts and data.
        SqlProvider contacts = Robolectric.setupContentProvider(SqlProvider.class, ContactsContract.AUTHORITY);
        contacts.db.execSQL("create table contacts (_id integer, has_phone_number text, display_name text)");
        contacts.db.execSQL("insert into contacts values (5, '1', 'Spam Co')");
        contacts.db.execSQL("create table data (contact_id integer, data1 text)");
        // Contact 5 has two numbers, and the test expects two blacklist rows from the single pick.
        contacts.db.execSQL("insert into data values (5, '0711 222 333'), (5, '0711 222 444')");

        Intent pick = choose(R.id.fab_expanded_contacts);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI ends in contacts/5. It maps to the contacts table, with id 5 matching the
        // inserted row.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
        submit(shadow.getNextStartedActivity(), form -> form.checkBoxCallsIncoming.setChecked(true));

        assertEquals(2, activity.blacklistFragment.adapter.getCount());
        // Only row 1 is checked; a contact entry is expected to show the display name.
        assertEquals("Spam Co", row(1));
    }

    @Test
    public void addsANumberFromTheCallLog() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        SqlProvider callLog = Robolectric.setupContentProvider(SqlProvider.class, CallLog.AUTHORITY);
        callLog.db.execSQL("create table calls (_id integer, number text, name text, date integer)");
        callLog.db.execSQL("insert into calls values (1, '0711 999', 'Old', 1), (2, '0711 222 333', 'Spam Co', 2)");

        // The call-log choice starts no activity; a list dialog appears instead.
        assertEquals(null, choose(R.id.fab_expanded_logs));
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks item 0. The test expects this to be the call with the later date (2), so the list
        // is expected to show the newest call first.
        history.getListView().performItemClick(null, 0, 0);
        Intent blockIntent = shadow.getNextStartedActivity();
        // The form arrives already filled with the chosen call's number.
        submit(blockIntent, form -> assertEquals("0711 222 333", form.editTextPhone.getText().toString()));

        assertEquals("Spam Co", row(0));
    }

    @Test
    public void editsAndDeletesAnEntry() {
        submit(choose(R.id.fab_expanded), form -> form.editTextPhone.setText("0711 222 333"));
        BlacklistFragment list = activity.blacklistFragment;
        // The row click passes the entry's id, so the form opens for that entry.
        list.getListView().performItemClick(null, 0, list.adapter.getItemId(0));
        submit(shadow.getNextStartedActivity(), form -> {
            assertEquals("0711 222 333", form.editTextPhone.getText().toString());
            form.editTextName.setText("Spam Co");
        });
        // Still one row: the edit updated the entry rather than adding another.
        assertEquals(1, list.adapter.getCount());
        assertEquals("Spam Co", row(0));

        // Checking the row starts the action mode, and its delete item removes the checked rows.
        list.getListView().setItemChecked(0, true);
        list.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals(0, list.adapter.getCount());
    }

    @Test
    public void aRowUntickedAfterScrollingIsNoLongerSelected() {
        submit(choose(R.id.fab_expanded), form -> form.editTextPhone.setText("0711 222 333"));
        submit(choose(R.id.fab_expanded), form -> form.editTextPhone.setText("0800 111"));
        BlacklistFragment list = activity.blacklistFragment;
        View first = list.adapter.getView(0, null, list.getListView());
        // Two views built without recycling. Ticking the second view's checkbox selects row 1.
        View second = list.adapter.getView(1, null, list.getListView());
        ((CheckBox) second.findViewById(R.id.blacklist_selected_item_checkbox)).setChecked(true);

        // Scrolling hands the first row's view to the second row, then the user unticks it.
        View recycled = list.adapter.getView(1, first, list.getListView());
        ((CheckBox) recycled.findViewById(R.id.blacklist_selected_item_checkbox)).setChecked(false);
        // Once the first view is rebound to row 1, its checkbox must act for row 1. Unticking it
        // therefore has to drop row 1's id from selectedIds.
        assertFalse(list.selectedIds.contains(list.adapter.getItemId(1)));
    }
}
