package com.cyderel.mobile.mobilesecurity.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * SyncUtils class.
 *
 */
public class SyncUtils {

    /**
     * CreateSyncAccount
     *
     * @param context Context
     */
    public static void CreateSyncAccount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean newAccount = false;
        boolean setupComplete = prefs.getBoolean("setup_complete", false);

        // Create account, if it's missing. (Either first run, or user has deleted account.)
        Account account = GenericAccountService.GetAccount();
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so syncable and
        // auto-sync are set only on first creation.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, "com.cyderel.mobile.mobilesecurity.db.contentprovider", 1);
            ContentResolver.setSyncAutomatically(account, "com.cyderel.mobile.mobilesecurity.db.contentprovider", true);

            newAccount = true;
        }

        // Schedule an initial sync if we detect problems with either our account or our local
        // data has been deleted. (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so we need to check both.)
        if (newAccount || !setupComplete) {
            TriggerRefresh();
            // The flag is written after the sync request, and commit() writes it synchronously. If
            // app data is cleared, the flag is lost and another initial sync runs.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                    "setup_complete", true).commit();
        }
    }

    /**
     * Enables automatic sync when freq is 0, otherwise schedules a periodic sync.
     *
     * @param freq period in seconds
     */
    public static void SyncAccountFrequency(int freq) {
        Account account = GenericAccountService.GetAccount();

        // A freq of 0 only turns automatic sync on and leaves any periodic sync in place. A repeat
        // call with the same account, authority and empty extras replaces the earlier period.
        if (freq == 0)
            ContentResolver.setSyncAutomatically(account, "com.cyderel.mobile.mobilesecurity.db.contentprovider", true);
        else
            ContentResolver.addPeriodicSync(account, "com.cyderel.mobile.mobilesecurity.db.contentprovider", new Bundle(), freq);
    }

    /**
     * Sets whether the sync account is syncable.
     *
     * @param syncable syncable state
     */
    public static void SyncAccountSyncable(int syncable) {
        Account account = GenericAccountService.GetAccount();
        // Per ContentResolver, a value above 0 means syncable, 0 means not syncable and a value
        // below 0 means unknown.
        ContentResolver.setIsSyncable(account, "com.cyderel.mobile.mobilesecurity.db.contentprovider", syncable);
    }

    /**
     * Requests an immediate sync.
     */
    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The authority must match the one used in CreateSyncAccount, or the request targets a
        // different sync setting.
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(),      // Sync account
                "com.cyderel.mobile.mobilesecurity.db.contentprovider", // Content authority
                b);                                             // Extras
    }

}
