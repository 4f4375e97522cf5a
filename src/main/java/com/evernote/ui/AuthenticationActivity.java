/*
 * Sign-in screen that re-authenticates one stored account by password. onCreate reads the host and
 * username from the intent extras and looks up the matching AccountInfo; if none is found, the
 * screen closes itself, so every later method can rely on accountInfo being set. signIn checks
 * connectivity and password length, then startLoginTask runs the login off the main thread. The
 * task hands its result to handleLoginStatus, which shows an error dialog, opens the
 * password-expired screen, starts two-factor sign-in (finished in onActivityResult) or opens home.
 * The static sInstanceActive flag, set in onCreate and cleared in onStop, keeps a single instance
 * open.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.api.type.Business;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.PasswordLoginResult;
import com.evernote.client.network.DeviceUtils;
import com.evernote.client.session.LoginInfo;
import com.evernote.common.util.ActivityNavigator;
import com.evernote.hello.R;
import com.evernote.market.AccountUrls;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.util.StringUtils;

public class AuthenticationActivity extends BetterActivity {
    /**
     * Shared by every instance. It is set in onCreate and cleared in onStop once the activity
     * is finishing, or in onCreate when the screen closes itself for a missing account.
     */
    private static boolean sInstanceActive = false;
    /**
     * Set after super.onDestroy. The login task's onPostExecute checks it, so no dialog work or
     * result handling happens on a destroyed screen.
     */
    boolean destroyed2;
    private Button signInButton;
    Button signInDiffButton;
    TextView usernameView;
    private EditText passwordField;
    String errorMessage;
    /**
     * Taken from EXTRA_LOGIN_USERNAME. Used for the account lookup, the change-password URL, the
     * username label and the password-expired screen.
     */
    private String loginUsername;
    AuthRequestManager accountManager;
    private AccountInfo accountInfo;
    /**
     * The running login. Each startLoginTask call replaces it, and onDestroy cancels it.
     */
    private AsyncTask loginTask;
    /**
     * Taken from EXTRA_LOGIN_HOST. When set, it is preferred over the profile's host when routing
     * to the password-expired screen.
     */
    private String loginHost;

    /**
     * One listener instance serves both sign-in buttons; bindListeners attaches it to each.
     */
    View.OnClickListener clickListener = new AuthSignInClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only one instance may be open at a time; a second one closes itself.
        if (sInstanceActive) {
            finish();
            return;
        }

        sInstanceActive = true;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                loginHost = extras.getString("EXTRA_LOGIN_HOST");
                loginUsername = extras.getString("EXTRA_LOGIN_USERNAME");
                // Both extras are needed for the lookup. If either is missing, accountInfo stays
                // null and the null check below closes the screen.
                if (loginHost != null && loginUsername != null) {
                    try {
                        accountInfo = AccountStore.getInstance().getAccount(loginUsername,
                                loginHost);
                    } catch (Exception e) {
                        // A lookup failure is only logged. accountInfo then stays null and leads
                        // to the same close.
                        Log.e("AuthenticationActivity",
                                "Error - couldn't get AccountInfo", e);
                    }
                }
                // A reset request opens the change-password page in WebActivity. This runs before
                // the null check, so it happens even when no account was found and the screen then
                // closes.
                if(extras.getBoolean("EXTRA_HAVE_TO_RESET", false)) {
                    openLoginPage(accountInfo);
                }
            }
        }

        if (accountInfo == null) {
            // This instance set the flag above and is closing without becoming the open instance,
            // so it clears the flag itself.
            sInstanceActive = false;
            finish();
            return;
        }

        // Views are set up only after an account is found, so signIn can always read
        // accountInfo.getLoginInfo().
        accountManager = AuthRequestManager.getInstance(this);
        initViews();
    }

    private void openLoginPage(AccountInfo accountInfo) {
        // Default host, used when there is no account or its login info has no service host.
        String host = "https://www.evernote.com";
        if (accountInfo != null && accountInfo.getLoginInfo().getServiceHost() != null) {
            host = accountInfo.getLoginInfo().getServiceHost();
        }
        // The URL is built from the chosen host and loginUsername; with no account found, it uses
        // the default host above.
        String url = AccountUrls.getChangePasswordUrl(host, loginUsername);
        Intent i = new Intent();
        i.setClass(this, WebActivity.class);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Log.i("AuthenticationActivity", "onDestroy()");
        super.onDestroy();
        destroyed2 = true;

        // cancel(true) may interrupt the background login; nulling the field drops the reference.
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A stop without finishing, such as moving to the background, leaves the flag set, so a
        // second instance still closes itself.
        if (isFinishing()) {
            sInstanceActive = false;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs for the platform showDialog ids 1 to 3. The ids 41 and 42 that this class shows
        // are built by buildDialog instead.
        switch (id) {
            case 1:
                ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(com.evernote.hello.R.string.authenticating));
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                return pDialog;
            case 2:
                return new AlertDialog.Builder(this).setTitle(
                        com.evernote.hello.R.string.login_error).setMessage(
                        errorMessage).setPositiveButton(com.evernote.hello.R.string.ok,
                        new AuthDialogOkListener(this)).setOnCancelListener(
                        new AuthDialogCancelListener(this)).create();
            case 3:
                return new AlertDialog.Builder(this).setTitle(
                        com.evernote.hello.R.string.login_error).setMessage(
                        com.evernote.hello.R.string.authenticate_error_username).setPositiveButton(
                        com.evernote.hello.R.string.ok,
                        new AuthenticationDialogClickListener(this)).setOnCancelListener(
                        new FinishOnCancelListener(this)).create();
            default:
                return null;
        }
    }

    private void initViews() {
        setContentView(com.evernote.hello.R.layout.authentication_layout);
        signInButton = (Button) findViewById(com.evernote.hello.R.id.btn_sign_in);
        signInDiffButton = (Button) findViewById(com.evernote.hello.R.id.btn_sign_in_diff);
        usernameView = (TextView) findViewById(com.evernote.hello.R.id.username);
        passwordField = (EditText) findViewById(com.evernote.hello.R.id.password);

        bindListeners();

        // The label reads as the localized username string, a colon and loginUsername.
        usernameView.setText(getString(com.evernote.hello.R.string.username) + ": "
                + loginUsername);
    }

    private void bindListeners() {
        signInButton.setOnClickListener(clickListener);
        signInDiffButton.setOnClickListener(clickListener);
        passwordField.setOnKeyListener(new AuthKeyListener(this));
        passwordField.addTextChangedListener(new AuthTextWatcher(this));
        passwordField.setOnEditorActionListener(new AuthEditorActionListener(this, (byte) 0));
    }

    /**
     * Called on the main thread from the login task's onPostExecute. A null response counts as a
     * failure with error code 0, so it reaches the default branch with errorMessage null, and
     * buildDialog then shows the sign_in_issue text. Codes 1 and 2 replace the message and append
     * the please-try-again text. Codes not listed keep the errorMessage from the response.
     */
    final void handleLoginStatus(PasswordLoginResult response) {
        Log.i("AuthenticationActivity", "handleLoginStatus()::response=" + response);
        if (response == null || !response.status) {
            errorMessage = response != null ? response.errorMessage : null;

            switch (response != null ? response.errorCode : 0) {
                case 1:
                    errorMessage = getString(com.evernote.hello.R.string.invalid_username);
                    errorMessage += " "
                            + getString(com.evernote.hello.R.string.please_try_again);
                    break;
                case 2:
                    errorMessage = getString(com.evernote.hello.R.string.invalid_password);
                    errorMessage += " "
                            + getString(com.evernote.hello.R.string.please_try_again);
                    break;
                case 3:
                    errorMessage
                            = getString(com.evernote.hello.R.string.username_deactivated);
                    break;
                case 4:
                    errorMessage
                            = getString(com.evernote.hello.R.string.too_many_logins);
                    break;
                // Code 7 closes this screen and opens PasswordExpiredActivity instead of showing
                // an error. The host is loginHost if set, otherwise the profile's service host,
                // otherwise the default.
                case 7: {
                    finish();
                    Business business = accountManager.getProfile();
                    String entryHost = "https://www.evernote.com";
                    if (business != null) {
                        entryHost = business.getSettings().getServiceHost();
                    }
                    String host = loginHost != null ? loginHost : entryHost;
                    Intent intent = new Intent(this, PasswordExpiredActivity.class);
                    intent.putExtra("EXTRA_LOGIN_HOST", host);
                    intent.putExtra("EXTRA_LOGIN_USERNAME", loginUsername);
                    intent.putExtra("EXTRA_FORCE_SHOW", true);
                    startActivity(intent);
                    return;
                }
                case 6:
                    errorMessage = getString(com.evernote.hello.R.string.sign_in_issue);
                    break;
                default:
                    break;
            }
            // Every failure except code 7 ends here with error dialog id 42.
            betterShowDialog(42);
        } else {
            if (response.twoFactorRequired) {
                // The two-factor result comes back through onActivityResult with request code 1.
                startTwoFactor(response);
            } else {
                ActivityNavigator.openHome(this, 2);
                // A failure to start the sync is only logged, so finish still runs after home is
                // opened.
                try {
                    EncounterService.syncLocal();
                } catch (Exception e) {
                    Log.e("AuthenticationActivity", "Couldn't start sync", e);
                }
                finish();
            }
        }
    }

    private void startTwoFactor(PasswordLoginResult response) {
        Intent intent = new Intent(this, TwoFactorActivity.class);
        intent.putExtra("EXTRA_HOST", response.loginInfo.getServiceHost());
        intent.putExtra("EXTRA_USERNAME", response.loginInfo.getUsername());
        intent.putExtra("EXTRA_TWO_FACTOR_HINT", response.twoFactorHint);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.grow_fade_in_center, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            // Any other result code leaves this screen open for another attempt.
            if (resultCode == RESULT_OK) {
                Log.i("AuthenticationActivity", "Looks like we successfully logged in!");
                try {
                    EncounterService.syncLocal();
                } catch (Exception e) {
                    Log.e("AuthenticationActivity", "Couldn't start sync", e);
                }
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    final void signIn() {
        ((InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                passwordField.getWindowToken(), 0);

        // Connectivity is checked before the password is read, so an offline attempt shows only
        // the network error dialog and starts no task.
        if (DeviceUtils.isOffline(this)) {
            errorMessage = getString(com.evernote.hello.R.string.network_is_unreachable);
            betterShowDialog(42);
        } else {
            final String password = passwordField.getText().toString();
            // The allowed length is 6 to 64 characters inclusive: a 5-character password stops
            // here, 64 passes, and 65 stops at the next check. Each rejection shows the message
            // with SYMBOLS_NUMBER replaced by the limit, returns focus to the field and starts no
            // task.
            if (password == null || password.length() < 6) {
                String tooShort = getString(
                        com.evernote.hello.R.string.password_cant_be_lowear_than);
                tooShort = StringUtils.replaceAll(tooShort, "SYMBOLS_NUMBER", String.valueOf(6));
                new AlertDialog.Builder(this).setMessage(tooShort).setPositiveButton(
                        com.evernote.hello.R.string.ok, null).show();
                passwordField.requestFocus();
                return;
            }
            if (password.length() > 64) {

                String tooLong = getString(com.evernote.hello.R.string.password_cant_be_longer_than);
                tooLong = StringUtils.replaceAll(tooLong, "SYMBOLS_NUMBER",
                        String.valueOf(64));
                new AlertDialog.Builder(this).setMessage(tooLong).setPositiveButton(
                        com.evernote.hello.R.string.ok, null).show();
                passwordField.requestFocus();
                return;
            }
            // Progress dialog id 41 is shown before the task starts; onPostExecute removes it.
            betterShowDialog(41);
            Log.i("AuthenticationActivity", "signIn()::loginInfo=" + accountInfo.getLoginInfo());
            // accountInfo is non-null here because onCreate closes the screen before initViews
            // when no account was found.
            startLoginTask(accountInfo.getLoginInfo(), password);
        }
    }

    /**
     * After a failed attempt: clears the password and puts the focus back on it.
     */
    final void resetLoginState() {
        passwordField.setText("");
        passwordField.requestFocus();
    }

    /**
     * Enabled and focusable change together, so a disabled button cannot take focus either.
     */
    void setSignInEnabled(boolean state) {
        if (state) {
            signInButton.setEnabled(true);
            signInButton.setFocusable(true);
        } else {
            signInButton.setEnabled(false);
            signInButton.setFocusable(false);
        }
    }

    private void startLoginTask(final LoginInfo loginInfo, final String password) {

        // A task still running from an earlier attempt is cancelled, so only the newest attempt's
        // result reaches handleLoginStatus.
        if (loginTask != null) {
            loginTask.cancel(true);
        }

        loginTask = new AsyncTask<Void, Void, PasswordLoginResult>() {

            @Override
            protected void onPreExecute() {
                Log.i("AuthenticationActivity", "login() - onPreExecute()");
                betterShowDialog(41);
            }

            @Override
            protected PasswordLoginResult doInBackground(Void... params) {
                Log.i("AuthenticationActivity", "login() - doInBackground()");
                Log.i("AuthenticationActivity", "signIn()::loginInfo=" + loginInfo);
                // Runs on a background thread. The result, which may be null, is delivered to
                // onPostExecute on the main thread.
                return accountManager.loginNewPassword(loginInfo, password);
            }

            @Override
            protected void onPostExecute(PasswordLoginResult response) {
                // After onDestroy, the dialog is left alone and the result is dropped.
                if (!destroyed2) {
                    betterRemoveDialog(41);

                    // A cancelled task still removes the progress dialog, but its result is
                    // ignored.
                    if (!isCancelled()) {
                        handleLoginStatus(response);
                    }
                }
            }
        };
        loginTask.execute(new Void[0]);
    }

    @Override
    protected final Dialog buildDialog(int id) {
        switch (id) {
            case 41:
                return createProgressDialog(getString(com.evernote.hello.R.string.authenticating));
            case 42:
                // A null errorMessage, as after a null login response, falls back to the
                // sign_in_issue text, which is stored back in the field.
                if (errorMessage == null) {
                    errorMessage = getString(com.evernote.hello.R.string.sign_in_issue);
                }
                return createAlertDialog(getString(com.evernote.hello.R.string.login_error),
                        errorMessage, getString(com.evernote.hello.R.string.ok));
            default:
                return null;
        }
    }
}
