package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.ErrorCodesResponse;
import com.evernote.hello.R;

/**
 * Background reset request for ResetPasswordFragment. It shows progress dialog 141 first, then
 * turns the response into success or an error dialog.
 */
class ResetPasswordFragment$4 extends AsyncTask<Void, Void, ErrorCodesResponse>
{
    final ResetPasswordFragment fragment;
    final String username;
    final String email;

    ResetPasswordFragment$4(final ResetPasswordFragment fragment, final String username, final String email) {
        super();
        this.fragment = fragment;
        this.username = username;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        ResetPasswordFragment.logger.a("resetPassword() - onPreExecute()");
        this.fragment.errorType = 141;
        this.fragment.loginActivity.betterShowDialog(141);
        // Marks the reset active and clears notified, so onResume can tell a finished request from
        // a running one.
        this.fragment.accountState.setActive(true);
        this.fragment.accountState.clearNotified();
    }

    protected ErrorCodesResponse doInBackground(final Void... arg0) {
        ResetPasswordFragment.logger.a("resetPassword() - doInBackground()");
        return this.fragment.authClient.resetPassword2(this.username, this.email);
    }

    protected void onPostExecute(final ErrorCodesResponse response) {
        String postExecuteMessage = "resetPassword() - onPostExecute() response=" + response;
        ResetPasswordFragment.logger.a();
        // When the fragment is stopped or detached nothing is changed, and the shared state stays
        // active.
        if (!this.fragment.stopped && this.fragment.loginActivity != null) {
            this.fragment.errorType = null;
            this.fragment.loginActivity.betterRemoveDialog(141);
            this.fragment.accountState.setActive(false);

            // Cleanup above runs even for a cancelled task; only the result handling is skipped.
            if (this.isCancelled()) {
                return;
            }
            String handleResponseMessage = "resetPassword() handleResponse " + response;
            ResetPasswordFragment.logger.a();
            if (response != null && response.status) {
                this.fragment.onResetSuccess();
            } else {
                boolean invalidCredentials = false;
                if (response != null && response.errorCodes != null) {
                    final int[] errorCodes = response.errorCodes;

                    // Any code 3 or 4 in the list sets invalidCredentials. Other codes lead to the
                    // generic failure.
                    for (int length = errorCodes.length, i = 0; i < length; ++i) {
                        final int errorCode = errorCodes[i];
                        if (errorCode == 3 || errorCode == 4) {
                            invalidCredentials = true;
                            break;
                        }
                    }
                }
                if (invalidCredentials) {
                    // When the primary business is selected, dialog 143 adds the retry option.
                    if (this.fragment.loginActivity.isPrimaryBusinessSelected()) {
                        this.fragment.errorType = 143;
                        this.fragment.errorMessage = RegisterErrorMessages.buildResetPasswordMessage(this.fragment.loginActivity, response.errorCodes);
                        // Shown now if resumed; otherwise deferred to onResume through
                        // pendingErrorDialog.
                        if (this.fragment.resumed) {
                            this.fragment.loginActivity.betterShowDialog(143);
                        }
                        else {
                            this.fragment.pendingErrorDialog = true;
                        }
                    }
                    else {
                        this.fragment.errorType = 142;
                        String errorMessage = RegisterErrorMessages.buildResetPasswordMessage(this.fragment.loginActivity, response.errorCodes);
                        // Falls back to the generic failure text when no message can be built.
                        if (errorMessage != null) {
                            this.fragment.errorMessage = errorMessage;
                        }
                        else {
                            this.fragment.errorMessage = this.fragment.loginActivity.getString(R.string.password_reset_failure);
                        }
                        if (this.fragment.resumed) {
                            this.fragment.loginActivity.betterShowDialog(142);
                        }
                        else {
                            this.fragment.pendingErrorDialog = true;
                        }
                    }
                }
                else {
                    this.fragment.errorType = 142;
                    String errorMessage = null;
                    if (response != null) {
                        errorMessage = RegisterErrorMessages.buildResetPasswordMessage(this.fragment.loginActivity, response.errorCodes);
                    }
                    // This path always shows the generic failure text.
                    this.fragment.errorMessage = this.fragment.loginActivity.getString(R.string.password_reset_failure);
                    if (this.fragment.resumed) {
                        this.fragment.loginActivity.betterShowDialog(142);
                    }
                    else {
                        this.fragment.pendingErrorDialog = true;
                    }
                }
            }
        }
    }
}
