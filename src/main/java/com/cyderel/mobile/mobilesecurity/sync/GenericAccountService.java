/*
 * Exposes an account authenticator to the Android account framework through onBind. onCreate
 * builds the inner Authenticator, whose constructor stores the context in the outer service's
 * context field that addAccount and getAuthToken later read. addAccount always answers with an
 * intent that opens AuthenticatorActivity in adding mode. getAuthToken answers with a cached
 * token, or a fixed token when a password is stored, and otherwise with an intent to the same
 * activity. GetAccount builds the one name and type pair that SyncUtils uses to register and
 * schedule the sync account.
 */
package com.cyderel.mobile.mobilesecurity.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * <p>
 * GenericAccountService class.
 * </p>
 *
 */
public class GenericAccountService extends Service {
    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "com.cyderel.mobile.mobilesecurity.sync.basicsyncadapter";

    /**
     * Account name
     */
    public static final String ACCOUNT_NAME = "Cyderel Sync";

    /**
     * Authenticator object
     */
    public Authenticator authenticator;
    /**
     * Stays null until the Authenticator constructor runs in onCreate, and both addAccount and
     * getAuthToken build their intents and AccountManager from it.
     */
    public Context context;

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having already created authenticator, which the Android service
        // lifecycle guarantees before any onBind call.
        return authenticator.getIBinder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        // Create a new authenticator object
        authenticator = new Authenticator(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
    }

    /**
     * Returns a fresh Account on every call, but Account equality is by name and type, so every
     * instance refers to the same device account.
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    /**
     * Account authenticator for the sync account.
     */
    public class Authenticator extends AbstractAccountAuthenticator {

        /**
         * Constructor
         *
         * @param context Context
         */
        public Authenticator(Context context) {
            super(context);
            // Because Authenticator is an inner class, this writes the enclosing service's field,
            // which is what the authenticator methods read.
            GenericAccountService.this.context = context;
        }

        /** {@inheritDoc} */
        @Override
        public Bundle addAccount(
                AccountAuthenticatorResponse response,
                String accountType,
                String authTokenType,
                String[] requiredFeatures,
                Bundle options) throws NetworkErrorException {
            // Adds nothing itself: the KEY_INTENT bundle makes the framework start the activity.
            // The true ARG_IS_ADDING_NEW_ACCOUNT flag steers finishLogin to addAccountExplicitly
            // instead of setPassword. The passed response lets the activity return its result to
            // the framework.
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, accountType);
            intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
            intent.putExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, true);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        /** {@inheritDoc} */
        @Override
        public Bundle confirmCredentials(
                AccountAuthenticatorResponse response,
                Account account,
                Bundle options) throws NetworkErrorException {
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String s) {
            // Callers of this method get an UnsupportedOperationException, as do callers of
            // getAuthTokenLabel, hasFeatures and updateCredentials.
            throw new UnsupportedOperationException();
        }

        /** {@inheritDoc} */
        @Override
        public Bundle getAuthToken(
                AccountAuthenticatorResponse response,
                Account account,
                String authTokenType,
                Bundle options) throws NetworkErrorException {
            final AccountManager am = AccountManager.get(context);
            // peekAuthToken reads only the token cached under this exact token type, so a request
            // for a type other than the one finishLogin stored yields null.
            String pwd = am.peekAuthToken(account, authTokenType);

            // For example, an account made by AuthenticatorActivity has its token cached and
            // returns it here. An account made by SyncUtils has neither token nor password, so it
            // reaches the intent branch below.
            if (TextUtils.isEmpty(pwd)) {
                final String password = am.getPassword(account);
                if (password != null) {
                    pwd = "gigi token";
                }
            }

            // If we get an authToken - we return it
            if (!TextUtils.isEmpty(pwd)) {
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, pwd);
                return result;
            }

            // If we get here, then we couldn't access the user's password - so we
            // need to re-prompt them for their credentials. We do that by creating
            // an intent to display our AuthenticatorActivity.
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            // This intent omits ARG_IS_ADDING_NEW_ACCOUNT, so the activity's finishLogin only sets
            // the password on the existing account.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, account.type);
            intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        /** {@inheritDoc} */
        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        /** {@inheritDoc} */
        @Override
        public Bundle hasFeatures(
                AccountAuthenticatorResponse response,
                Account account,
                String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        /** {@inheritDoc} */
        @Override
        public Bundle updateCredentials(
                AccountAuthenticatorResponse response,
                Account account,
                String authTokenType,
                Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }

}
