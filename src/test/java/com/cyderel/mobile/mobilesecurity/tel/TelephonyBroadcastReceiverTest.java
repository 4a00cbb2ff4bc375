/*
 * Robolectric tests of the call-blocking path. setUp enables the spam filter, grants call-log,
 * answer-calls and contacts permissions, and turns on the telephony feature. It also serves a
 * contacts phone_lookup table that names every number and blacklists one number for incoming and
 * outgoing calls. Tests send phone-state or outgoing-call broadcasts and then poll, because the
 * receiver's work finishes after the broadcast returns. The outcome is read from three places: the
 * blocked tab's adapter, the preference holding a pending blocked number, and the app's
 * calls-and-SMS log.
 */
package com.cyderel.mobile.mobilesecurity.tel;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;
import com.cyderel.mobile.mobilesecurity.db.BGContentProvider;
import com.cyderel.mobile.mobilesecurity.db.LogsContract;
import com.cyderel.mobile.mobilesecurity.settings.ParentalControllSettings;
import com.cyderel.mobile.mobilesecurity.settings.SpamfilterSettings;
import com.cyderel.mobile.mobilesecurity.spamfilter.BlockedItemsFragment;
import com.cyderel.mobile.mobilesecurity.spamfilter.SFEntityBlacklist;
import com.cyderel.mobile.mobilesecurity.spamfilter.SpamfilterActivity;
import com.cyderel.mobile.mobilesecurity.spamfilter.SqlProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelephonyBroadcastReceiverTest {

    private Application app;

    @After
    public void stopKoin() {
        KoinContextHandler.INSTANCE.stop();
    }

    @Before
    public void blacklistOneNumber() {
        app = RuntimeEnvironment.getApplication();
        // The static settings instances are cleared so that getInstance builds new ones for this
        // test's application.
        SpamfilterSettings.instance = null;
        SpamfilterSettings.getInstance(app).setEnable(true);
        ParentalControllSettings.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SqlProvider contacts = Robolectric.setupContentProvider(SqlProvider.class, ContactsContract.AUTHORITY);
        // The table has no number column; any query on phone_lookup without a selection returns
        // this one name.
        contacts.db.execSQL("create table phone_lookup (display_name text)");
        contacts.db.execSQL("insert into phone_lookup values ('Spam Co')");
        SFEntityBlacklist entry = new SFEntityBlacklist();
        entry.setSender("0711 222 333");
        entry.setBlockCall(true);
        entry.setIncomming(true);
        entry.setOutgoing(true);
        CydeRelApp.getDBManager().insertSpamfilterBlacklist(entry);
    }

    /** A device where ending a call succeeds (Robolectric's endCall returns false). */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            return true;
        }
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Sends the broadcast, then runs everything it posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Tries at most 100 times, 50 ms apart, which is about 5 seconds, idling the main looper
        // each time. The final assertTrue fails the test if done never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String pendingBlocked() {
        // The number of a blocked call that has not yet been logged; null when none is pending.
        return app.getSharedPreferences("lastCallLogDate", 0).getString("incommingBlockedNumber", null);
    }

    private int count(android.net.Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void endsABlacklistedCallAndListsItInTheBlockedTab() throws Exception {
        SpamfilterActivity activity = Robolectric.buildActivity(SpamfilterActivity.class, new Intent(app, SpamfilterActivity.class)).setup().get();
        BlockedItemsFragment blocked = activity.blockedItemsFragment;

        // The ringing number has brackets and a dash while the blacklisted one has spaces, so the
        // block relies on matching that ignores this formatting.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "(0711) 222-333");
        // The pending number is kept exactly as it arrived, formatting included.
        assertEquals("(0711) 222-333", pendingBlocked());
        await(() -> blocked.blockedListAdapter.getCount() == 1);
        TextView name = blocked.blockedListAdapter.getView(0, null, blocked.getListView()).findViewById(R.id.label_conectivity);
        assertEquals("Spam Co", name.getText().toString());

        // The next IDLE records the blocked call for upload.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // IDLE should log the pending call and clear the preference.
        await(() -> pendingBlocked() == null);
        try (Cursor c = app.getContentResolver().query(LogsContract.CallsAndSms.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("(0711) 222-333", c.getString(c.getColumnIndex("callerNumber")));
            assertEquals(1, c.getInt(c.getColumnIndex("blocked")));
        }
    }

    @Test
    @Config(shadows = EndingTelecom.class)
    public void endsAnOutgoingCallToABlacklistedNumberAndListsItAsOutgoing() throws Exception {
        SpamfilterActivity activity = Robolectric.buildActivity(SpamfilterActivity.class, new Intent(app, SpamfilterActivity.class)).setup().get();
        BlockedItemsFragment blocked = activity.blockedItemsFragment;
        // Puts the telephony shadow in the OFFHOOK call state before the outgoing-call broadcast.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        // Sent as an ordered broadcast with no receiver permission.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0711 222 333"), null);
        await(() -> blocked.blockedListAdapter.getCount() == 1);
        TextView reason = blocked.blockedListAdapter.getView(0, null, blocked.getListView()).findViewById(R.id.reasonLabel);
        assertEquals("Outgoing call", reason.getText().toString());
    }

    @Test
    public void letsWhitelistedAndUnknownNumbersRingAndAllWithTheFilterOff() throws Exception {
        // The first ring happens with the filter off and must not block. The filter is switched on
        // again before the whitelist case.
        SpamfilterSettings.getInstance(app).setEnable(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0711 222 333");
        SpamfilterSettings.getInstance(app).setEnable(true);
        android.content.ContentValues white = new android.content.ContentValues();
        // The whitelist holds the number without spaces, and the ringing number with spaces must
        // still match it.
        white.put("Sender", "0711222333");
        app.getContentResolver().insert(BGContentProvider.CONTENT_URI_WHITELIST, white);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0711 222 333");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0800 555 666");
        // There is no condition to await when nothing should happen, so the test waits a fixed 700
        // ms before checking that no block was recorded.
        Thread.sleep(700);
        assertEquals(null, pendingBlocked());
        assertEquals(0, count(BGContentProvider.CONTENT_URI_BLOCKED));
    }

    @Test
    public void copiesNewCallLogRowsAndRemovesBlockedOnes() throws Exception {
        // Both settings packs are stored before the IDLE broadcast. spamfilter_settings 2 is the
        // value SettingsActivityTest reads back after turning the call manager on.
        app.getSharedPreferences("appSettings", 0).edit()
                .putInt("spamfilter_settings", 2).putInt("parentalControl_settings", 0x22).commit();
        SqlProvider callLog = Robolectric.setupContentProvider(SqlProvider.class, CallLog.AUTHORITY);
        callLog.db.execSQL("create table calls (number text, type integer, date integer, duration integer, name text)");
        // One row per call type, 1 and 2. The test expects the type-2 row to be logged with
        // callDirection OUT.
        callLog.db.execSQL("insert into calls values ('0711 222 333', 1, 1000, 0, null), ('0800 555 666', 2, 2000, 60, null)");

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Polls until one call-log row is left, which happens once the blacklisted row has been
        // deleted through SqlProvider.delete.
        await(() -> count(CallLog.Calls.CONTENT_URI) == 1);

        // Sorted by date, so the first row is the call dated 1000 and the second the call dated
        // 2000.
        try (Cursor c = app.getContentResolver().query(LogsContract.CallsAndSms.CONTENT_URI, null, null, null, "date")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("0711 222 333", c.getString(c.getColumnIndex("callerNumber")));
            assertEquals(1, c.getInt(c.getColumnIndex("blocked")));
            c.moveToNext();
            assertEquals("OUT", c.getString(c.getColumnIndex("callDirection")));
            assertEquals(0, c.getInt(c.getColumnIndex("blocked")));
        }
        try (Cursor c = callLog.db.rawQuery("select number from calls", null)) {
            c.moveToFirst();
            // The row left in the call log is the number that is not blacklisted.
            assertEquals("0800 555 666", c.getString(0));
        }
    }
}
