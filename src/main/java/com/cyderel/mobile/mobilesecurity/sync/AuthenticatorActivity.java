package com.cyderel.mobile.mobilesecurity.sync;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cyderel.mobile.mobilesecurity.CydeRelApp;
import com.cyderel.mobile.mobilesecurity.R;

/**
 * The Authenticator activity.
 *
 * Called by the Authenticator and in charge of identifing the user.
 *
 * It sends back to the Authenticator the result.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    public static final String PARAM_AUTHTOKEN_TYPE = "auth.token";

    public static final String PARAM_USER_PASS = "USER_PASS";

    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";

    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";

    public AccountManager accountManager;
    public String authType;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!CydeRelApp.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String accountName = getIntent().getStringExtra(ARG_ACCOUNT_NAME);

        authType = getIntent().getStringExtra(ARG_AUTH_TYPE);
        // Falls back to full access when no auth type is passed, so finishLogin always stores the
        // token under a non-null type.
        if (authType == null) {
            authType = AUTHTOKEN_TYPE_FULL_ACCESS;
        }

        accountManager = AccountManager.get(getBaseContext());
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // onClick never reads its view, so passing null is allowed. Running it from onResume means
        // the account check happens each time the activity comes to the front, without waiting for
        // a tap.
        onClick(null);
    }

    /**
     * Finishes right away if the sync account already exists, otherwise creates it.
     *
     * @param view view
     */
    public void onClick(View view) {
        Account[] account = accountManager.getAccountsByType(GenericAccountService.ACCOUNT_TYPE);
        // If any account of the sync type exists, the activity finishes with RESULT_OK and an
        // empty intent and adds nothing. At most one sync account is created through this path.
        if (account!=null && account.length > 0) {
            Toast.makeText(this, R.string.account_already_present, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent ());
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, GenericAccountService.ACCOUNT_NAME);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, GenericAccountService.ACCOUNT_TYPE);
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, "gigi_token");
            intent.putExtra(PARAM_USER_PASS, "pass");
            finishLogin(intent);
        }
    }

    public void onCancelClick(View view) {
        finish();
    }

    /**
     * Adds the account (or updates its password) from the given intent's extras and
     * returns the result to the caller.
     *
     * @param intent intent holding the account name, type, auth token and password
     */
    private void finishLogin(Intent intent) {
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accountPass = intent.getStringExtra(PARAM_USER_PASS);
        String accountType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);

        Account account =  new Account(accountName, accountType);

        // Only a caller that sets the adding flag gets the account created and its token stored
        // under authType. The flag defaults to false, and then only the password of the existing
        // account is set.
        if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            String authTokenType = authType;

            // Creating the account on the device and setting the auth token we got
            accountManager.addAccountExplicitly(account, accountPass, null);
            accountManager.setAuthToken(account, authTokenType, authToken);
        } else {
            accountManager.setPassword(account, accountPass);
        }

        // The result must be set before finish(), because AccountAuthenticatorActivity hands it to
        // the waiting authenticator response when finishing.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

}
