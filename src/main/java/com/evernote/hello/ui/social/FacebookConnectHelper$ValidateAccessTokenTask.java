package com.evernote.hello.ui.social;

import android.os.AsyncTask;

/**
 * Checks for a stored token off the main thread and reports 1 if one exists, 2 otherwise.
 */
class FacebookConnectHelper$ValidateAccessTokenTask extends AsyncTask<Void, Void, Boolean> {
    final FacebookConnectHelper helper;

    private FacebookConnectHelper$ValidateAccessTokenTask(FacebookConnectHelper facebookConnectHelper) {
        helper = facebookConnectHelper;
    }

    @Override
    protected Boolean doInBackground(Void... aVoid) {
        // A blank stored value counts as no token.
        return helper.hasStoredToken();
    }

    @Override
    protected void onPostExecute(Boolean boolean1) {
        if (boolean1) {
            helper.resultHandler.sendEmptyMessage(1);
            return;
        } else {
            helper.resultHandler.sendEmptyMessage(2);
            return;
        }
    }
}
