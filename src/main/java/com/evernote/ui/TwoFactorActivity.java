/*
 * Second-step login screen: it takes a verification code for a session whose first step is done
 * and finishes the login in CompleteTwoFactorTask. Username, host and an optional hint come from
 * the launch intent or saved state. They look the session up through SessionManager and go back to
 * the caller with RESULT_OK on success. Failures go through showErrorForCode, which writes inline
 * text to errorText or shows dialog 502 with dialogMessage. The help link opens WebActivity with
 * the session's auth token, and coming back from it switches the prompt wording.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.LoginResult;
import com.evernote.client.network.DeviceUtils;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.hello.R;
import com.evernote.market.AccountUrls;
import com.evernote.market.StringUtils;
import com.evernote.ui.state.StateFlags;

public class TwoFactorActivity extends BetterActivity {
    AuthRequestManager authClient;
    StateFlags accountState;
    String username;
    String host;
    /**
     * Text for dialogs 502 and 503 and for inline errors; it must be set before those dialogs are
     * built, since buildDialog returns null for them while it is null.
     */
    String dialogMessage;
    private String twoFactorHint;
    private EditText codeInput;
    private TextView twoFactorText;
    private TextView errorText;
    private EvernoteSession session = null;
    /**
     * The running login request, if any; completeTwoFactor replaces it and clearLoginTask cancels
     * it.
     */
    private AsyncTask loginTask;

    {
        // Instance initializer, so the shared flags are in place before onCreate runs.
        accountState = StateFlags.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to cancelled, so every early finish or back press reports RESULT_CANCELED
        // unless the success path sets another result.
        setResult(RESULT_CANCELED);

        // A fresh launch reads the intent, a recreated activity reads what onSaveInstanceState
        // stored under the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            username = intent.getStringExtra("EXTRA_USERNAME");
            host = intent.getStringExtra("EXTRA_HOST");
            twoFactorHint = intent.getStringExtra("EXTRA_TWO_FACTOR_HINT");
        } else {
            username = savedInstanceState.getString("EXTRA_USERNAME");
            host = savedInstanceState.getString("EXTRA_HOST");
            twoFactorHint = savedInstanceState.getString("EXTRA_TWO_FACTOR_HINT");
        }

        // Only username and host identify the session here; the other fields are left empty.
        LoginInfo loginInfo = new LoginInfo(false, username, null, host, null, null, null);
        try {
            session = SessionManager.getInstance().getSession(loginInfo);
            // isAuthenticated is true while the second factor is pending. Any other session has
            // nothing left to complete, so the activity reports OK and closes.
            if (!session.isAuthenticated()) {
                Log.e("TwoFactorActivity", "Session two factor is not in progress, so must be logged in");
                setResult(RESULT_OK);
                finish();
                return;
            }
        } catch (Exception ex) {
            // Any failure while fetching or checking the session, including a null session, closes
            // with the cancelled result.
            Log.e("TwoFactorActivity", "Error getting active session!", ex);
            finish();
            return;
        }

        // Reached only while the second factor is still pending.
        authClient = AuthRequestManager.getInstance(this);

        setTitle(R.string.two_factor_title);
        setContentView(R.layout.two_factor_activity);

        codeInput = (EditText) findViewById(R.id.code);
        codeInput.setOnKeyListener(new TwoFactorEnterKeyListener(this));
        codeInput.setOnEditorActionListener(new TwoFactorEditorActionListener(this));

        TextView needHelp = (TextView) findViewById(R.id.need_help);
        needHelp.setOnClickListener(new TwoFactorHelpClickListener(this));
        // ORs the underline bit into the existing flags so other paint flags are kept.
        needHelp.setPaintFlags(needHelp.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        twoFactorText = (TextView) findViewById(R.id.two_factor_text);
        errorText = (TextView) findViewById(R.id.error_message);

        // With a hint the prompt embeds it; an empty or missing hint keeps the layout's default
        // text.
        if (!TextUtils.isEmpty(twoFactorHint)) {
            twoFactorText.setText(getString(R.string.two_factor_text_sms,
                    twoFactorHint));
        }

        findViewById(R.id.negative_button).setOnClickListener(new TwoFactorCloseClickListener(this));

        findViewById(R.id.positive_button).setOnClickListener(new TwoFactorSubmitClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        // Keys match the intent extras so onCreate reads either source the same way.
        args.putString("EXTRA_USERNAME", username);
        args.putString("EXTRA_HOST", host);
        args.putString("EXTRA_TWO_FACTOR_HINT", twoFactorHint);
        super.onSaveInstanceState(args);
    }

    // //////
    // DIALOGS
    // //////

    @Override
    public final Dialog buildDialog(int id) {
        // Null for unknown ids, and for 502 and 503 while dialogMessage is null.
        Dialog dialog = null;
        switch (id) {
            case 501: {
                ProgressDialog progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(getString(R.string.please_wait));
                progressDlg.setIndeterminate(true);
                // Not cancelable by the user; it stays until CompleteTwoFactorTask removes it.
                progressDlg.setCancelable(false);
                dialog = progressDlg;
                break;
            }
            case 503:
                if (dialogMessage != null) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.two_factor_auth_invalid_title)
                            .setMessage(Html.fromHtml(dialogMessage))
                            .setPositiveButton(R.string.ok, new TwoFactorRetryDialogListener(this))
                            .setNeutralButton(R.string.two_factor_need_help, new TwoFactorHelpDialogListener(this))
                            .setOnCancelListener(new TwoFactorDialogCancelListener(this))
                            .create();
                }
                break;
            case 502:
                if (dialogMessage != null) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.two_factor_auth_invalid_title)
                            .setMessage(Html.fromHtml(dialogMessage))
                            .setPositiveButton(R.string.close, new TwoFactorOkFinishListener(this))
                            .setOnCancelListener(new TwoFactorCancelFinishListener(this))
                            .create();
                }
                break;
        }
        return dialog;
    }

    final void submitCode() {
        // Hides the keyboard before checking, so an inline error is not covered by it.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        String code = codeInput.getText().toString().trim();
        // A blank code or an offline device only sets inline error text and starts no request;
        // otherwise the error is cleared and the progress dialog shows before the task starts.
        if (StringUtils.isBlank(code)) {
            errorText.setText(getString(R.string.two_factor_blank_security_code));
        } else if (DeviceUtils.isOffline(this)) {
            errorText.setText(getString(R.string.network_is_unreachable));
        } else {
            errorText.setText(null);
            betterShowDialog(501);
            completeTwoFactor(code);
        }
    }

    final void openAuthPage() {
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        String token = session.getAuthToken();
        // A token whose expiration time is still ahead is URL-encoded into the help URL's auth
        // parameter and opened for request 494; otherwise the time-out text is shown in dialog
        // 502.
        if (token != null && session != null
                && session.getAuthExpirationTime() > System.currentTimeMillis()) {
            intent.setData(Uri.parse(AccountUrls.getTwoStepHelpUrl(host) + "?auth=" + Uri.encode(token)));
            startActivityForResult(intent, 494);
        } else {
            dialogMessage = getString(R.string.two_factor_time_out_text);
            betterShowDialog(502);
        }
    }

    /**
     * Codes 4, 21 and any unlisted code show modal dialog 502; codes 20 and 8 show inline text
     * only. Example: 20 puts the invalid-code text in errorText and no dialog appears.
     */
    public final void showErrorForCode(int errorCode) {
        boolean dialog = false;
        // Any earlier inline error is cleared even when a dialog follows.
        errorText.setText(null);
        switch (errorCode) {
            case 4:
                dialogMessage = getString(R.string.two_factor_perm_denied_text);
                dialog = true;
                break;
            case 20:
                dialogMessage = getString(R.string.two_factor_invalid_code_text);
                break;
            case 21:
                dialogMessage = getString(R.string.two_factor_time_out_text);
                dialog = true;
                break;
            case 8:
                dialogMessage = getString(R.string.network_is_unreachable);
                break;
            default:
                dialogMessage = getString(R.string.please_try_again);
                dialog = true;
                break;
        }
        if (dialog) {
            betterShowDialog(502);
        } else {
            errorText.setText(dialogMessage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any return from the help page switches the prompt and hint to the post-web wording,
        // whatever the result code; an AUTH_EXPIRED extra is then reported as code 21, the
        // time-out error.
        if (requestCode == 494) {
            twoFactorText.setText(getString(R.string.two_factor_text_after_webview));
            codeInput.setHint(getString(R.string.two_factor_verification_code));
            if (intent != null && intent.getBooleanExtra("AUTH_EXPIRED", false)) {
                showErrorForCode(21);
            }
        }
    }

    final void clearLoginTask() {
        // Does nothing when no task is running.
        if (null != loginTask) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    private void completeTwoFactor(final String code) {
        // An earlier request is cancelled before one starts for this code.
        if (null != loginTask) {
            loginTask.cancel(true);
        }
        loginTask = new CompleteTwoFactorTask(this, code);
        loginTask.execute(new Void[0]);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the shrink-fade exit animation on every finish, including the early ones in
        // onCreate.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    static class CompleteTwoFactorTask extends AsyncTask<Void, Void, LoginResult>
    {
        final TwoFactorActivity activity;
        final String code;

        CompleteTwoFactorTask(final TwoFactorActivity activity, final String code) {
            super();
            this.activity = activity;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            Log.i("TwoFactorActivity", "completeTwoFactor() - onPreExecute()");
            // Active stays raised until onPostExecute lowers it.
            this.activity.accountState.setActive(true);
        }

        protected LoginResult doInBackground(final Void... params) {
            // A task cancelled before it starts returns null without calling loginWithProfile.
            if (this.isCancelled()) {
                return null;
            }
            Log.i("TwoFactorActivity", "completeTwoFactor() - doInBackground()");
            Log.i("TwoFactorActivity", "completeTwoFactor()::usernameOrEmail=" + this.activity.username);
            // Completes the login with the stored host and username plus the typed code.
            return this.activity.authClient.loginWithProfile(this.activity.host, this.activity.username, this.code);
        }

        protected void onPostExecute(final LoginResult response) {
            Log.i("TwoFactorActivity", "login() - onPostExecute() response=" + response);
            // Active is lowered before the destroyed check, so it is reset even when the activity
            // is gone.
            this.activity.accountState.setActive(false);
            if (this.activity.destroyed) {
                return;
            }
            // The progress dialog is removed even for a cancelled task; everything after needs a
            // live task that was not cancelled.
            this.activity.betterRemoveDialog(501);
            if (this.isCancelled()) {
                return;
            }
            this.activity.dismissAllDialogs();
            // Success sends username and host back with result -1, which is RESULT_OK; failure
            // passes response.errorCode to showErrorForCode.
            if (response.status) {
                final Intent data = new Intent();
                data.putExtra("EXTRA_USERNAME", this.activity.username);
                data.putExtra("EXTRA_HOST", this.activity.host);
                this.activity.setResult(-1, data);
                this.activity.finish();
            }
            else {
                this.activity.showErrorForCode(response.errorCode);
            }
        }
    }
}
