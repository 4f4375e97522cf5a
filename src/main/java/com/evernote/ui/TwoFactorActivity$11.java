package com.evernote.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.evernote.client.auth.LoginResult;

/**
 * Runs the two-factor login off the main thread and reports the result to TwoFactorActivity.
 */
class TwoFactorActivity$11 extends AsyncTask<Void, Void, LoginResult>
{
    final TwoFactorActivity activity;
    final String code;

    TwoFactorActivity$11(final TwoFactorActivity activity, final String code) {
        super();
        this.activity = activity;
        this.code = code;
    }

    @Override
    protected void onPreExecute() {
        Log.i("TwoFactorActivity", "completeTwoFactor() - onPreExecute()");
        this.activity.accountState.setActive(true);
    }

    protected LoginResult doInBackground(final Void... arg0) {
        if (this.isCancelled()) {
            return null;
        }
        Log.i("TwoFactorActivity", "completeTwoFactor() - doInBackground()");
        Log.i("TwoFactorActivity", "completeTwoFactor()::usernameOrEmail=" + this.activity.username);
        return this.activity.authClient.loginWithProfile(this.activity.host, this.activity.username, this.code);
    }

    protected void onPostExecute(final LoginResult response) {
        Log.i("TwoFactorActivity", "login() - onPostExecute() response=" + response);
        // Cleared before the destroyed check, so the flag never stays set.
        this.activity.accountState.setActive(false);
        // After destroy, no dialogs or results are touched.
        if (this.activity.destroyed) {
            return;
        }
        // Progress is removed before the cancel check, so a cancelled attempt does not leave it
        // showing.
        this.activity.betterRemoveDialog(501);
        if (this.isCancelled()) {
            return;
        }
        this.activity.dismissAllDialogs();
        if (response.status) {
            final Intent data = new Intent();
            data.putExtra("EXTRA_USERNAME", this.activity.username);
            data.putExtra("EXTRA_HOST", this.activity.host);
            // -1 is RESULT_OK. Username and host go back to the caller.
            this.activity.setResult(-1, data);
            this.activity.finish();
        }
        else {
            this.activity.showErrorForCode(response.errorCode);
        }
    }
}
