/*
 * Runs a username/password sign-in screen. createView builds the form, refills the credentials
 * last attempted from preferences, restores a pending error dialog from saved state, and shows the
 * service-switch controls when bootstrap info lists more than one profile. attemptLogin validates
 * input, then startLogin calls accountManager.login on an AsyncTask behind progress dialog 41, and
 * handleLoginResponse sends the result on to two-factor, completion or an error dialog.
 * dialogType, errorMessage and showDialogOnResume are shared between these methods: a dialog
 * chosen while the fragment is not resumed is held back until onResume, and onSaveInstanceState
 * keeps it across recreation. buildDialog turns each dialog id into a dialog.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.BootstrapResult;
import com.evernote.client.auth.PasswordLoginResult;
import com.evernote.client.network.DeviceUtils;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.hello.contactsearch.AccountNameLoader;
import com.evernote.sdk.EncounterService;
import com.evernote.ui.state.StateFlags;

public class LoginFragment extends BaseFragment {

  static final logging.core.Logger LOG = logging.core.LoggerFactory.getLogger(LoginFragment.class);

  AuthRequestManager accountManager;
  /**
   * Shared flags whose logged-in value means a sign-in is in progress: onPreExecute sets it,
   * handleLoginResponse and cancelLoginTask clear it, and onResume removes the progress dialog
   * while it is false.
   */
  StateFlags authManager = StateFlags.getInstance();
  /**
   * True only between onResume and onPause; each result path checks it to decide whether a dialog
   * is shown now or deferred to onResume.
   */
  private boolean resumed2 = false;

  EditText usernameField;
  EditText passwordField;

  private ViewGroup rootView;
  private TextView signInLabel;
  private TextView serviceText;
  private TextView switchServiceLabel;
  private View switchServiceButton;
  private Button signInButton;
  private TextView forgotPasswordView;

  /**
   * Message text read by buildDialog for dialogs 42 and 45; it must be set before betterShowDialog
   * is called with those ids.
   */
  private String errorMessage;
  /**
   * Id of the dialog last chosen, or null when none is pending; onSaveInstanceState saves it and
   * handleLoginResponse falls back to 42 when a failure leaves it null.
   */
  Integer dialogType = null;
  /**
   * Set when a dialog was chosen while not resumed; onResume shows dialogType once and clears it.
   */
  private boolean showDialogOnResume = false;
  /**
   * attemptLogin goes on to startLogin only when this is true; it starts false and is set only
   * through setInputValid, which createView and the static accessor call.
   */
  private boolean inputValid;

  /**
   * Holds at most one running sign-in task; startLogin cancels any earlier one before replacing
   * it.
   */
  private AsyncTask loginTask = null;
  /**
   * One listener instance is shared by the switch-service button, the sign-in button and the
   * forgot-password text.
   */
  private View.OnClickListener clickListener = new LoginClickListener(this);

  /**
   * Package-level static entry to the private setter, for classes that hold a reference to the
   * fragment.
   */
  static void setInputValid(LoginFragment fragment, boolean valid) {
    fragment.setInputValid(valid);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.accountManager = AuthRequestManager.getInstance(this.loginActivity);
    StateFlags authManager = this.authManager;
    loginActivity.getApplicationContext();
    authManager.needsRetry();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 10 is the request code showTwoFactor passes to startActivityForResult.
    if (requestCode == 10) {
      if (resultCode == Activity.RESULT_OK) {
        Log.i("LoginFragment", "Looks like we successfully logged in!");
        // With result data, completeLogin updates the auth flags before exiting; without it, the
        // activity exits directly.
        if (data != null) {
          String host = data.getStringExtra("EXTRA_HOST");
          String username = data.getStringExtra("EXTRA_USERNAME");
          completeLogin();
        } else {
          exitAfterLogin();
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return createView(inflater, container, savedInstanceState);
  }

  @Override
  public int getLayoutResId() {
    return 2;
  }

  private void exitAfterLogin() {
    exitActivity();
  }

  /**
   * Sets RESULT_OK, resets the flags, starts loading account names, then opens PeopleActivity and
   * finishes with a fade transition.
   */
  private void exitActivity() {
    LOG.debug("exitActivity()::stayAlive=false result=true");
    loginActivity.setResult(Activity.RESULT_OK, null);
    authManager.reset();

    searchContacts();

    final Intent clearTopIntent = new Intent("com.evernote.hello.action.DUMMY_ACTION");
    clearTopIntent.setClass(loginActivity, PeopleActivity.class);
    loginActivity.startActivity(clearTopIntent);

    loginActivity.finish();
    loginActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  private void searchContacts() {
    final AccountNameLoader loader = new AccountNameLoader(loginActivity);
    loader.loadAccountNames(new LoginContactsCallback(this));
  }

  private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment returns the view and the framework attaches it.
    rootView = (ViewGroup)inflater.inflate(R.layout.login_fragment, container, false);
    signInLabel = (TextView)rootView.findViewById(R.id.sign_in_lbl);
    serviceText = (TextView)rootView.findViewById(R.id.service_text);
    switchServiceLabel = (TextView)rootView.findViewById(R.id.switch_service_text);
    switchServiceButton = rootView.findViewById(R.id.switch_service_button);
    signInButton = (Button)rootView.findViewById(R.id.btn_sign_in);
    forgotPasswordView = (TextView)rootView.findViewById(R.id.forgot_password);
    usernameField = (EditText)rootView.findViewById(R.id.username);
    passwordField = (EditText)rootView.findViewById(R.id.password);
    TextView forgotPassword = (TextView)rootView.findViewById(R.id.forgot_password);
    SpannableString content = new SpannableString(loginActivity.getString(R.string.forgot_password));
    // The underline covers the whole string, from index 0 to its length.
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    forgotPassword.setText(content);

    // Listeners are bound before the saved text is set below, so the text watchers also receive
    // the restored values.
    bindListeners();

    // Private preference file holding the user id and password from the last attempt; either may
    // be null.
    SharedPreferences prefs = loginActivity.getSharedPreferences("LOGIN_PREF", Context.MODE_PRIVATE);
    String prevUsername = prefs.getString("PREF_ATTEMPTED_USER_ID", null);
    String prevPassword = prefs.getString("PREF_ATTEMPTED_PASSWORD", null);
    usernameField.setText(prevUsername);
    passwordField.setText(prevPassword);

    // Dialog state is cleared on every view creation and then restored only from the saved bundle.
    showDialogOnResume = false;
    errorMessage = null;
    dialogType = null;

    LoginActivity activity = loginActivity;
    // STATE_DIALOG_TYPE is written only by onSaveInstanceState, so this restores a dialog that was
    // showing or pending when state was saved.
    if ((savedInstanceState != null) && !savedInstanceState.isEmpty() && savedInstanceState.containsKey("STATE_DIALOG_TYPE")) {
      errorMessage = savedInstanceState.getString("STATE_DIALOG_MSG");
      dialogType = savedInstanceState.getInt("STATE_DIALOG_TYPE");
      if (dialogType != null) {
        activity.betterShowDialog(dialogType);
      }
    }
    // If bootstrap info is not ready yet, setBootstrapInfo updates the controls when it arrives.
    BootstrapResult bootstrapResult = loginActivity.getBootstrapInfo();
    if (bootstrapResult != null && bootstrapResult.status) {
      updateServiceVisibility(bootstrapResult.bootstrapInfo);
    }

    // Restored credentials mark the input valid only when both fit the ranges; for example, user
    // "bob" (3) and password "secret1" (7) give true, but password "abc" (3) gives false.
    if (!TextUtils.isEmpty(prevUsername) && !TextUtils.isEmpty(prevPassword)) {
      int length = prevUsername.length();
      setInputValid(true);
      if (length <= 0 || length > 255) {
        setInputValid(false);
        return rootView;
      }
      length = prevPassword.length();
      if (length < 6 || length > 64) {
        setInputValid(false);
        return rootView;
      }
    }
    return rootView;
  }

  private void bindListeners() {
    switchServiceButton.setOnClickListener(clickListener);
    signInButton.setOnClickListener(clickListener);
    forgotPasswordView.setOnClickListener(clickListener);
    usernameField.setOnKeyListener(new LoginEnterKeyFocusListener(this));
    usernameField.addTextChangedListener(new LoginUsernameWatcher(this));
    passwordField.setOnKeyListener(new LoginEnterKeySubmitListener(this));
    passwordField.addTextChangedListener(new LoginPasswordWatcher(this));
    passwordField.setOnEditorActionListener(new LoginEditorActionListener(this, (byte) 0));
    usernameField.setOnEditorActionListener(new LoginEditorFocusListener(this, (byte) 0));
  }

  private void setInputValid(boolean valid) {
    inputValid = valid;
  }

  /**
   * Checks run in order: offline, username, password, then inputValid. Each failing check stores a
   * message, sets dialog 42 and returns before any network call.
   */
  final void attemptLogin() {
    StateFlags authManager = this.authManager;
    loginActivity.getApplicationContext();
    authManager.needsRetry();
    if (DeviceUtils.isOffline(loginActivity)) {
      dialogType = 42;
      errorMessage = loginActivity.getString(R.string.network_is_unreachable);
      loginActivity.betterShowDialog(42);
      return;
    }

    String username = "";
    Editable usernameEditable = usernameField.getText();
    if (usernameEditable != null) {
      // Lowercased and trimmed before the length check, so "  Bob " becomes "bob" with length 3.
      username = usernameEditable.toString().toLowerCase().trim();
    }
    if (username.length() > 255 || username.length() == 0) {
      // An empty name holds no '@', so the email wording is reachable only for a name longer than
      // 255 characters that contains '@'.
      boolean guessEmail = username.contains("@");

      errorMessage = loginActivity.getString(R.string.invalid_username);
      if (guessEmail) {
        errorMessage = loginActivity.getString(R.string.invalid_email);
      }
      errorMessage += " " + loginActivity.getString(R.string.please_try_again);
      dialogType = 42;
      loginActivity.betterShowDialog(42);
      usernameField.requestFocus();
      return;
    }

    // Unlike the username, the password is neither trimmed nor lowercased; valid lengths are 6 to
    // 64.
    String password = passwordField.getText().toString();
    if (password == null || password.length() < 6 || password.length() > 64) {
      errorMessage = loginActivity.getString(R.string.invalid_password);
      errorMessage += " " + loginActivity.getString(R.string.please_try_again);
      dialogType = 42;
      loginActivity.betterShowDialog(42);
      passwordField.requestFocus();
      return;
    }

    if (!inputValid) {
      return;
    }

    startLogin(username, password);
  }
  
  private void startLogin(final String username, final String password) {
    // Cancelling the earlier task makes its onPostExecute only remove the progress dialog, so just
    // the newest result is handled.
    if (loginTask != null) {
      loginTask.cancel(true);
    }
    loginTask = new AsyncTask<Void,Void,PasswordLoginResult>() {

      @Override
      protected void onPreExecute() {
        LOG.debug("login() - onPreExecute()");

        // Runs on the UI thread before doInBackground, so the progress dialog and the in-progress
        // flag are set before the request starts.
        dialogType = 41;
        authManager.setLoggedIn(true);
        loginActivity.betterShowDialog(41);
      }

      @Override
      protected PasswordLoginResult doInBackground(Void... params) {
        LOG.debug("login() - doInBackground()");
        LOG.debug("signIn()::username=" + username);
        // The blocking login call runs off the main thread.
        return accountManager.login(username, password);
      }

      @Override
      protected void onPostExecute(PasswordLoginResult response) {
        LOG.trace();
        // While the fragment is stopped or has no activity, an uncancelled result is parked in
        // pendingResult as a closure that replays onPostExecute later; a cancelled one is dropped.
        if (stopped || loginActivity == null) {
          if (!isCancelled()) {
            pendingResult = () -> onPostExecute(response);
          }
          return;
        }
        // A cancelled task only closes the progress dialog and clears dialogType.
        if (isCancelled()) {
          dialogType = null;
          loginActivity.betterRemoveDialog(41);
          return;
        }
        handleLoginResponse(response, username);
      }
      
    }.execute();
  }
  
  final void handleLoginResponse(PasswordLoginResult response, String username) {
    LOG.debug("handleLoginStatus()::response=" + response);
    // The in-progress flag is cleared first on every path, so onResume will not keep a progress
    // dialog for a finished request.
    authManager.setLoggedIn(false);
    if (response != null && response.status) {
      if (response.twoFactorRequired) {
        showTwoFactor(response);
      } else {
        try {
          EncounterService.registerSession(response.loginInfo);
        } catch (Exception e) {
          LOG.warn("Cannot set as default username: " + username);
          // A registration failure turns the response into a failure and re-enters this method,
          // which then takes the failure branch; the switch on the unchanged errorCode may still
          // replace this message.
          response.status = false;
          response.errorMessage = loginActivity.getString(R.string.please_try_again);
          handleLoginResponse(response, username);
          return;
        }
        
        response.loginInfo.getUsername();
        
        response.loginInfo.getServiceHost();

        completeLogin();
      }
    } else {
      dialogType = null;
      // Failure paths first close progress dialog 41.
      loginActivity.betterRemoveDialog(41);

      // A null response maps to error code 0, which reaches default; dialogType then becomes 42
      // with a null message, and buildDialog substitutes sign_in_issue.
      errorMessage = response != null ? response.errorMessage : null;
      switch (response != null ? response.errorCode : 0) {
      case 3: {
        errorMessage = loginActivity.getString(R.string.username_deactivated);
        break;
      }
      case 1: {
        errorMessage = loginActivity.getString(R.string.invalid_username);
        usernameField.requestFocus();
        // With a business profile selected, dialog 45 offers switching services instead of plain
        // retry text.
        if (loginActivity.isPrimaryBusinessSelected()) {
          dialogType = 45;
          if (resumed2) {
            loginActivity.betterShowDialog(45);
            return;
          }
          showDialogOnResume = true;
          break;
        } 
        // No dialog was chosen here, so dialogType is still null and the check after the switch
        // picks 42.
        errorMessage += " " + loginActivity.getString(R.string.please_try_again);
        break;
      }

      case 2: {
        errorMessage = loginActivity.getString(R.string.invalid_password);
        passwordField.requestFocus();
        if (loginActivity.isPrimaryBusinessSelected()) {
          dialogType = 45;
          if (resumed2) {
            loginActivity.betterShowDialog(45);
            return;
          }
          break;
        } 
        errorMessage += " " + loginActivity.getString(R.string.please_try_again);
        // Dialog 43 adds a forgot-password button to the wrong-password message.
        dialogType = 43;
        if (resumed2) {
          loginActivity.betterShowDialog(43);
          return;
        }
        showDialogOnResume = true;
        break;
      }

      case 4: {
        errorMessage = loginActivity.getString(R.string.too_many_logins);
        break;
      }

      case 5: {
        // If the fragment is not resumed, control falls into case 6 with dialogType still 44, and
        // the message becomes sign_in_issue.
        dialogType = 44;
        if (resumed2) {
          loginActivity.betterShowDialog(44);
          return;
        }
        showDialogOnResume = true;
      }
      // falls through to the generic sign-in message

      case 6: {
        errorMessage = loginActivity.getString(R.string.sign_in_issue);
        break;
      }

      case 7: {
        // Host for the expired-password screen comes from the current profile's settings, with a
        // fixed default when there is no profile; no dialog follows.
        com.evernote.api.type.Business profile = accountManager.getProfile();
        String loginHost = profile != null ?  profile.getSettings().getServiceHost() : "https://www.evernote.com";
        Intent intent = new Intent(loginActivity, PasswordExpiredActivity.class);
        intent.putExtra("EXTRA_LOGIN_HOST", loginHost);
        intent.putExtra("EXTRA_LOGIN_USERNAME", username);
        intent.putExtra("EXTRA_FORCE_SHOW", true);
        loginActivity.startActivity(intent);
        return;
      }

      default:
        break;
      }
      // Every failure that chose no dialog ends with the generic alert 42.
      if (dialogType == null) {
        dialogType = 42;
      }
      if (resumed2) {
        loginActivity.betterShowDialog(dialogType);
      } else {
        showDialogOnResume = true;
      }
    }
  }

  private void completeLogin() {
    LOG.trace();
    authManager.markDirty();
    authManager.reset();
    exitAfterLogin();
  }

  /**
   * Request code 10 routes the two-factor result back to the check in onActivityResult.
   */
  private void showTwoFactor(PasswordLoginResult response) {
    Intent twoFactorIntent = new Intent(loginActivity, TwoFactorActivity.class);
    twoFactorIntent.putExtra("EXTRA_HOST", response.loginInfo.getServiceHost());
    twoFactorIntent.putExtra("EXTRA_USERNAME", response.loginInfo.getUsername());
    twoFactorIntent.putExtra("EXTRA_TWO_FACTOR_HINT", response.twoFactorHint);
    loginActivity.startActivityForResult(twoFactorIntent, 10);
    loginActivity.overridePendingTransition(R.anim.grow_fade_in_center, 0);
  }
  
  @Override
  public void onResume() {
    // Set before super.onResume so any result handled during resume can show its dialog
    // immediately.
    resumed2 = true;
    super.onResume();
    // A progress dialog restored after recreation is removed when no sign-in is in progress.
    if (!authManager.isLoggedIn()) {
      loginActivity.betterRemoveDialog(41);
    }
    // A deferred dialog is shown once; the flag is cleared first.
    if (showDialogOnResume && dialogType != null) {
      showDialogOnResume = false;
      loginActivity.betterShowDialog(dialogType);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Results that arrive after pause defer their dialogs to the next onResume.
    resumed2 = false;
    StateFlags authManager = this.authManager;
    loginActivity.getApplicationContext();
    authManager.needsRetry();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The task is cancelled only when the activity is finishing; on an ordinary stop it keeps
    // running and its result is parked.
    if (loginActivity != null && loginActivity.isFinishing()) {
      cancelLoginTask();
    }
  }

  private void cancelLoginTask() {
    if (loginTask != null) {
      loginTask.cancel(true);
      loginTask = null;
      // No result will come to clear the sign-in in progress, so a restored progress dialog is
      // removed on resume.
      authManager.setLoggedIn(false);
    }
  }
  
  @Override
  public void onDestroy() {
    LOG.debug("onDestroy()");
    cancelLoginTask();
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saved only when the dialog is showing or still pending, so a dismissed dialog is not
    // restored.
    if ((dialogType != null) && (loginActivity.isDialogShowing(dialogType) || showDialogOnResume)) {
      outState.putString("STATE_DIALOG_MSG", errorMessage);
      outState.putInt("STATE_DIALOG_TYPE", dialogType);
    }
  }

  @Override
  public void setBootstrapInfo(com.evernote.api.type.BootstrapInfo info) {
    LOG.trace();
    updateServiceVisibility(info);
  }

  private void updateServiceVisibility(com.evernote.api.type.BootstrapInfo bootStrapInfo) {
    LOG.trace();
    // Returns early when called before createView has found the views.
    if (switchServiceButton == null || serviceText == null) {
      return;
    }
    // The switch controls are shown only for more than one profile, for example 2, and hidden for
    // 0 or 1.
    if (bootStrapInfo.getProfiles().size() > 1) {
      serviceText.setVisibility(View.VISIBLE);
      switchServiceButton.setVisibility(View.VISIBLE);
    } else {
      serviceText.setVisibility(View.GONE);
      switchServiceButton.setVisibility(View.GONE);
    }
    updateServiceLabels();
  }

  final void refreshService() {
    // Labels are refreshed only when the activity reports that it switched business.
    boolean switched = loginActivity.selectOtherBusiness();
    if (switched) {
      updateServiceLabels();
    }
  }

  private void updateServiceLabels() {
    String currentService = loginActivity.getString(R.string.current_service);
    com.evernote.api.type.Business business = accountManager.getProfile();
    if (business != null) {
      String capitalUsernameString;
      String switchService;
      String loginService;
      String hint;

      // One of three label sets is chosen by the profile name, then by the activity's own flag:
      // the title, the current-service name, the switch target and the hint prefix.
      if ("Evernote-China".equals(business.getName())) {
        capitalUsernameString = "印象笔记";
        switchService = "Evernote International";
        loginService = "印象笔记";
        hint = loginService;
      } else if (loginActivity.isEvernoteChina()) {
        loginService = "Evernote International";
        capitalUsernameString = loginService;
        hint = "Evernote";
        switchService = "印象笔记";
      } else {
        loginService = "Evernote";
        capitalUsernameString = loginService;
        hint = loginService;
        switchService = "印象笔记";
      }

      String switchToString = loginActivity.getString(R.string.switch_to);

      signInLabel.setText(capitalUsernameString);
      // The current_service and switch_to resources must each hold one format placeholder for the
      // service name.
      serviceText.setText(String.format(currentService, loginService));
      switchServiceLabel.setText(String.format(switchToString, switchService));

      BootstrapResult bootstrapResult = loginActivity.getBootstrapInfo();
      // The username hint changes only when bootstrap info is present.
      if (bootstrapResult != null && bootstrapResult.bootstrapInfo != null) {
        usernameField.setHint(hint + " " + loginActivity.getString(R.string.username_or_email));
      }
    }
  }

  @Override
  protected Dialog buildDialog(int id) {
    switch (id) {
      case 41:
        return loginActivity.createProgressDialog(loginActivity.getString(R.string.authenticating));
      case 43: {
        return loginActivity.createAlertDialogWithNeutral(
          loginActivity.getString(R.string.login_error), 
          loginActivity.getString(R.string.invalid_password) + " " + 
          loginActivity.getString(R.string.please_try_again),
          loginActivity.getString(R.string.ok),
          loginActivity.getString(R.string.forgot_password),
          new LoginForgotPasswordRunnable(this));
      }

      case 44: {
        return loginActivity.createAlertDialogWithNeutral(
          loginActivity.getString(R.string.login_error), 
          loginActivity.getString(R.string.version_unsupported_dlg), 
          loginActivity.getString(R.string.ok),
          loginActivity.getString(R.string.update),
          new LoginNoOpRunnable(this));
      }

      case 42: {
        // A missing message falls back to sign_in_issue, which also covers the null-response case.
        if (errorMessage == null) {
          errorMessage = loginActivity.getString(R.string.sign_in_issue);
        }
        return loginActivity.createAlertDialog(
            loginActivity.getString(R.string.login_error),
            errorMessage, 
            loginActivity.getString(R.string.ok));
      }

      case 45: {
        // With a current profile, dialog 45 names the other service to switch to; without one it
        // falls back to a plain alert.
        com.evernote.api.type.Business business = accountManager.getProfile();
        if (business != null) {
          String switchToService = loginActivity.getString(R.string.dialog_switch_service);
          String service;
          if ("Evernote-China".equals(business.getName())) {
            service = "Evernote International";
          } else {
            service = "印象笔记";
          }
          return loginActivity.createAlertDialogWithNeutral(
            loginActivity.getString(R.string.login_error), 
            errorMessage + " " + String.format(switchToService, service), 
            loginActivity.getString(R.string.try_again),
            loginActivity.getString(R.string.switch_btn),
            new LoginSwitchAndSignInRunnable(this));
        } else {
          if (errorMessage == null) {
            errorMessage = loginActivity.getString(R.string.sign_in_issue);
          } else {
            // Here the retry text is appended at build time, so rebuilding dialog 45 without a
            // profile appends it again.
            errorMessage += " " + loginActivity.getString(R.string.please_try_again);
          }
          return loginActivity.createAlertDialog(
              loginActivity.getString(R.string.login_error),
              errorMessage,
              loginActivity.getString(R.string.ok));
        }
      }
    }
    // Unknown ids produce no dialog.
    return null;
  }

}
