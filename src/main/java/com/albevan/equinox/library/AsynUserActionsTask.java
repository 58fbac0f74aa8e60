/*
 * Base task that checks network connectivity before a user action. onPreExecute shows a progress
 * dialog built on contextPassed, doInBackground asks ConnectivityManager for the active network,
 * and onPostExecute passes the result on to delegate.
 */
package com.albevan.equinox.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.albevan.equinox.R;

/**
 * Checks the network before a user action; the subclass sets contextPassed and delegate, and gets
 * the answer through delegate.processFinish, with nDialog still showing.
 */
public class AsynUserActionsTask extends AsyncTask<String, String, Boolean> {

    /**
     * Must be set before execute, because both the dialog and the connectivity lookup use it.
     */
    protected Context contextPassed;
    public AsyncResponse delegate = null;
    protected ProgressDialog nDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        nDialog = new ProgressDialog(contextPassed, R.style.MyAlertDialogStyle);
        nDialog.setTitle("Checking Network");
        nDialog.setMessage("Loading ...");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        ConnectivityManager cm = (ConnectivityManager) contextPassed.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and is connected; this says nothing about
        // whether the game server itself answers.
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread; delegate has to be set before the task finishes, and it is left
        // to close nDialog.
        delegate.processFinish(result);
    }
}
