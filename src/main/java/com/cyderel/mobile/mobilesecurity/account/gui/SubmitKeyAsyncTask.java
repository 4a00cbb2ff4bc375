/*
 * An AsyncTask whose background step does no work and returns a null Integer.
 */
package com.cyderel.mobile.mobilesecurity.account.gui;

import android.os.AsyncTask;

public class SubmitKeyAsyncTask extends AsyncTask<String, Void, Integer> {

    @Override
    public Integer doInBackground(String... arg0) {
        return null;
    }
}
