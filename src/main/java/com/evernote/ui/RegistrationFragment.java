/*
 * The registration screen checks email, username and password as the user types, asks the server
 * whether the username is free, and on submit runs registration and then login as AsyncTasks.
 * Field watchers and listeners call back into package-private methods such as onUsernameChanged
 * and register. The three task classes read and write the fragment's fields directly. Every error
 * dialog takes one path: errorMessage and errorType are set, then the dialog is shown if the
 * fragment is resumed, or flagged in errorDialogPending and shown in onResume. buildDialog reads
 * errorMessage when the activity creates the dialog. showBootstrapInfo must set a profile on
 * authClient before register can start a task.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.BootstrapResult;
import com.evernote.client.auth.PasswordLoginResult;
import com.evernote.client.network.DeviceUtils;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.contactsearch.AccountNameLoader;
import com.evernote.market.AccountUrls;
import com.evernote.ui.state.StateFlags;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationFragment extends BaseFragment
{
  /**
   * Shared with the task classes, which log through it.
   */
  static final logging.core.Logger log = logging.core.LoggerFactory.getLogger(RegistrationFragment.class);

  @Override
public final int getLayoutResId() {
        return 3;
    }

  EditText usernameField;
  EditText emailField;
  EditText passwordField;
  private TextView createAccountLabel;
  private ImageView usernameInvalidIcon;
  private ImageView usernameValidIcon;
  private ImageView emailInvalidIcon;
  private ImageView emailValidIcon;
  private ImageView passwordInvalidIcon;
  private ImageView passwordValidIcon;
  private TextView disclaimerView;
  ScrollView scrollView;
  TextView emailPopup;
  TextView usernamePopup;
  TextView passwordPopup;
  AuthRequestManager authClient;
  /**
   * Id of the dialog most recently requested (61 to 64); onResume and onSaveInstanceState use it
   * to show that dialog again.
   */
  Integer errorType;
  /**
   * Text shown by dialog 62. The validators overwrite it on each failure, so it holds the message
   * from the latest failing check.
   */
  String errorMessage;
  /**
   * Message from the last failed validate call; onUsernameChanged copies it into the username
   * popup.
   */
  String lastErrorMessage;
  private ViewGroup contentView;
  /**
   * Set when an error arrives while the fragment is not resumed; onResume clears it and shows
   * errorType.
   */
  boolean errorDialogPending = false;
  /**
   * Once a registration error names the email, this stays true until onEmailEdited clears it, so
   * handleErrorCodes keeps marking the email field on later errors.
   */
  boolean emailError = false;
  /**
   * Set by CheckUsernameTask when the server reports the name as taken; register() refuses to go
   * on while it is true.
   */
  boolean usernameTaken = false;
  Handler handler = new Handler();
  /**
   * Only one of each task runs at a time: starting a new one cancels the last, and cancelTasks
   * stops all three.
   */
  private AsyncTask checkUsernameTask = null;
  private AsyncTask registerTask = null;
  private AsyncTask loginTask = null;
  StateFlags busyState = StateFlags.getInstance();
  Runnable switchServiceRunnable = new RegistrationSwitchServiceRunnable(this);
  Runnable emailCheckRunnable = new RegistrationEmailCheckRunnable(this);
  Runnable passwordCheckRunnable = new RegistrationPasswordCheckRunnable(this);
  private View.OnClickListener registerClickListener = new RegistrationClickListener(this);
  TextWatcher usernameWatcher = new RegistrationUsernameWatcher(this);
  TextWatcher emailWatcher = new RegistrationEmailWatcher(this);
  TextWatcher passwordWatcher = new RegistrationPasswordWatcher(this);
  private View.OnFocusChangeListener focusChangeListener = new RegistrationFocusListener(this);

  void onEmailEdited() {
    this.emailError = false;
  }

  /**
   * Hides both icons and the popup and empties its text for the given view id; an id that is none
   * of the three does nothing.
   */
  void clearFieldError(int field) {
    if (field == com.evernote.hello.R.id.email) {
      this.emailInvalidIcon.setVisibility(8);
      this.emailValidIcon.setVisibility(8);
      this.emailPopup.setVisibility(8);
      this.emailPopup.setText("");
    } else if (field == com.evernote.hello.R.id.username) {
      this.usernameInvalidIcon.setVisibility(8);
      this.usernameValidIcon.setVisibility(8);
      this.usernamePopup.setVisibility(8);
      this.usernamePopup.setText("");
    } else if (field == com.evernote.hello.R.id.password) {
      this.passwordInvalidIcon.setVisibility(8);
      this.passwordValidIcon.setVisibility(8);
      this.passwordPopup.setVisibility(8);
      this.passwordPopup.setText("");
    }
  }

  /**
   * Shows exactly one of the valid and invalid icons for the field (0 is View.VISIBLE, 8 is
   * View.GONE) and leaves the popup to the caller.
   */
  void setFieldValid(int field, boolean valid) {
    if (field == com.evernote.hello.R.id.email) {
      if (valid) {
        this.emailValidIcon.setVisibility(0);
        this.emailInvalidIcon.setVisibility(8);
      } else {
        this.emailValidIcon.setVisibility(8);
        this.emailInvalidIcon.setVisibility(0);
      }
    } else if (field == com.evernote.hello.R.id.username) {
      if (valid) {
        this.usernameValidIcon.setVisibility(0);
        this.usernameInvalidIcon.setVisibility(8);
      } else {
        this.usernameValidIcon.setVisibility(8);
        this.usernameInvalidIcon.setVisibility(0);
      }
    } else if (field == com.evernote.hello.R.id.password) {
      if (valid) {
        this.passwordValidIcon.setVisibility(0);
        this.passwordInvalidIcon.setVisibility(8);
      } else {
        this.passwordValidIcon.setVisibility(8);
        this.passwordInvalidIcon.setVisibility(0);
      }
    }
  }

  /**
   * Builds one combined message for all the indexes. With a null or empty array the message stays
   * null, and showError substitutes the generic cant_register text. emailError is never cleared
   * here, so an email flag from an earlier error still puts this message in the email popup.
   */
  public final void handleErrorCodes(int[] errorIndexes)
  {
    String errorMessage = null;
    if ((errorIndexes != null) && (errorIndexes.length > 0)) {
      errorMessage = RegisterErrorMessages.buildRegisterMessage(this.loginActivity, errorIndexes);
      // codes 5 and 6 concern the email address
      for (int i : errorIndexes) {
        if ((i == 5) || (i == 6)) {
          this.emailError = true;
        }
      }
    }
    if (this.emailError) {
      setFieldValid(com.evernote.hello.R.id.email, false);
      this.emailPopup.setText(errorMessage);
    }
    showError(errorMessage);
  }

  /**
   * Every error dialog ends up here. It stores the message as dialog 62's text, then shows the
   * dialog now if resumed, or defers it to onResume through errorDialogPending. Null or empty
   * input becomes the cant_register string.
   */
  public final void showError(String message)
  {
    String errormessage = message;
    if (TextUtils.isEmpty(errormessage))
      errormessage = this.loginActivity.getString(com.evernote.hello.R.string.cant_register);
    this.errorMessage = errormessage;
    this.errorType = Integer.valueOf(62);
    if (this.resumed){
      this.loginActivity.betterShowDialog(62);
    }
    else
      this.errorDialogPending = true;
  }

  @Override
public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // authClient is fetched here, before onCreateView, because createView's bootstrap step calls
    // setProfile on it.
    this.authClient = AuthRequestManager.getInstance(this.loginActivity);
  }

  @Override
public final void onPause()
  {
    super.onPause();
  }

  @Override
public final void onStop() {
    super.onStop();
    // Tasks are cancelled here only when the activity is finishing. Otherwise they keep running
    // through a stop, and their onPostExecute keeps a result that comes while stopped in
    // pendingResult for onResume.
    if ((this.loginActivity != null) && (this.loginActivity.isFinishing()))
      cancelTasks();
  }

  /**
   * Cancels each started task with interruption; any exception from cancel is caught and ignored,
   * so onStop and onDestroy carry on.
   */
  private void cancelTasks()
  {
    try
    {
      if (this.checkUsernameTask != null)
        this.checkUsernameTask.cancel(true);
      if (this.registerTask != null)
        this.registerTask.cancel(true);
      if (this.loginTask != null)
        this.loginTask.cancel(true);
    } catch (Exception e) {
    }
  }

  @Override
public final void onDestroy() {
    super.onDestroy();
    log.debug("onDestroy()");
    cancelTasks();
  }

  @Override
public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return createView(inflater, container, savedInstanceState);
  }

  @Override
public final void onResume()
  {
    super.onResume();
    // Shows at most one deferred dialog, the one named by errorType; while errorType is null
    // nothing is shown and the flag stays set.
    if ((this.errorDialogPending) && (this.errorType != null)) {
      this.errorDialogPending = false;
      this.loginActivity.betterShowDialog(this.errorType.intValue());
    }
  }

  @Override
public final void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    // Saves the dialog only if it is on screen or still pending. createView reads the same two
    // keys to show it again after recreation. The progress dialog 61 is not saved, since its tasks
    // are cancelled in onDestroy and nothing would remove it.
    if ((this.errorType != null) && (this.errorType.intValue() != 61) && ((this.loginActivity.isDialogShowing(this.errorType.intValue())) || (this.errorDialogPending))) {
      out.putString("RF_ERROR_DIALOG_MSG", this.errorMessage);
      out.putInt("RF_ERROR_DIALOG_TYPE", this.errorType.intValue());
    }
  }

  // 61: progress, 62: generic error, 63: email in use, 64: registered but login failed
  @Override
protected final Dialog buildDialog(int id)
  {
    Dialog dialog = null;
    // The activity calls this when a dialog id is first shown; ids other than 61 to 64 return
    // null.
    switch (id) {
    default:
      break;
    case 61:
      dialog = this.loginActivity.createProgressDialog(this.loginActivity.getString(com.evernote.hello.R.string.please_wait));
      break;
    case 62:
      // A null errorMessage falls back to sign_in_issue and is stored, so later builds reuse that
      // text.
      if (this.errorMessage == null)
        this.errorMessage = this.loginActivity.getString(com.evernote.hello.R.string.sign_in_issue);
      dialog = this.loginActivity.createAlertDialog(this.loginActivity.getString(com.evernote.hello.R.string.register_error), this.errorMessage, this.loginActivity.getString(com.evernote.hello.R.string.ok));
      break;
    case 63:
      // Dialog 63 uses its fixed string, not errorMessage, and its neutral button runs
      // RegistrationSignInRunnable.
      dialog = this.loginActivity.createAlertDialogWithNeutral(this.loginActivity.getString(com.evernote.hello.R.string.register_error), this.loginActivity.getString(com.evernote.hello.R.string.email_in_use_dialog), this.loginActivity.getString(com.evernote.hello.R.string.ok), this.loginActivity.getString(com.evernote.hello.R.string.sign_in), new RegistrationSignInRunnable(this));
      break;
    case 64:
      // The OK button of dialog 64 runs RegistrationDelayedSignInRunnable.
      dialog = this.loginActivity.createAlertDialog(this.loginActivity.getString(com.evernote.hello.R.string.register_error), this.loginActivity.getString(com.evernote.hello.R.string.registered_but_cant_login), this.loginActivity.getString(com.evernote.hello.R.string.ok), new RegistrationDelayedSignInRunnable(this), false);
    }

    return dialog;
  }

  /**
   * Binds views and attaches the watchers and focus listener to all three fields. It then reshows
   * a saved error dialog and applies bootstrap info if the activity already has it; otherwise
   * setBootstrapInfo applies it later.
   */
  private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView = ((ViewGroup)inflater.inflate(com.evernote.hello.R.layout.registration_fragment, container, false));
    ((Button)this.contentView.findViewById(com.evernote.hello.R.id.register)).setOnClickListener(this.registerClickListener);
    this.disclaimerView = ((TextView)this.contentView.findViewById(com.evernote.hello.R.id.disclaimer));
    this.scrollView = ((ScrollView)this.contentView.findViewById(com.evernote.hello.R.id.scroll));
    this.emailValidIcon = ((ImageView)this.contentView.findViewById(com.evernote.hello.R.id.email_check));
    this.usernameValidIcon = ((ImageView)this.contentView.findViewById(com.evernote.hello.R.id.username_check));
    this.passwordValidIcon = ((ImageView)this.contentView.findViewById(com.evernote.hello.R.id.password_check));
    this.emailInvalidIcon = ((ImageView)this.contentView.findViewById(com.evernote.hello.R.id.email_x));
    this.usernameInvalidIcon = ((ImageView)this.contentView.findViewById(com.evernote.hello.R.id.username_x));
    this.passwordInvalidIcon = ((ImageView)this.contentView.findViewById(com.evernote.hello.R.id.password_x));
    this.emailPopup = ((TextView)this.contentView.findViewById(com.evernote.hello.R.id.email_popup));
    this.usernamePopup = ((TextView)this.contentView.findViewById(com.evernote.hello.R.id.username_popup));
    this.passwordPopup = ((TextView)this.contentView.findViewById(com.evernote.hello.R.id.password_popup));
    this.createAccountLabel = ((TextView)this.contentView.findViewById(com.evernote.hello.R.id.create_acct_lbl));
    this.emailField = ((EditText)this.contentView.findViewById(com.evernote.hello.R.id.email));
    this.emailField.addTextChangedListener(this.emailWatcher);
    this.emailField.setOnFocusChangeListener(this.focusChangeListener);
    this.usernameField = ((EditText)this.contentView.findViewById(com.evernote.hello.R.id.username));
    this.usernameField.addTextChangedListener(this.usernameWatcher);
    this.usernameField.setOnFocusChangeListener(this.focusChangeListener);
    this.passwordField = ((EditText)this.contentView.findViewById(com.evernote.hello.R.id.password));
    this.passwordField.addTextChangedListener(this.passwordWatcher);
    this.passwordField.setOnKeyListener(new RegistrationEnterKeyListener(this));
    this.passwordField.setOnFocusChangeListener(this.focusChangeListener);
    this.passwordField.setOnEditorActionListener(new RegistrationEditorActionListener(this));
    // Restores the pair saved by onSaveInstanceState and shows that dialog at once;
    // lastErrorMessage gets the same text.
    if ((savedInstanceState != null) && (!savedInstanceState.isEmpty()))
      if (savedInstanceState.containsKey("RF_ERROR_DIALOG_TYPE")) {
        this.errorMessage = savedInstanceState.getString("RF_ERROR_DIALOG_MSG");
        this.errorType = Integer.valueOf(savedInstanceState.getInt("RF_ERROR_DIALOG_TYPE"));
        this.lastErrorMessage = savedInstanceState.getString("RF_ERROR_DIALOG_MSG");
        if (this.errorType != null)
          this.loginActivity.betterShowDialog(this.errorType.intValue());
      }
    // Bootstrap info is applied here only when the activity already holds a successful result.
    BootstrapResult bootstrapInfoHolder = this.loginActivity.getBootstrapInfo();
    if ((bootstrapInfoHolder != null) && (bootstrapInfoHolder.status)) {
      showBootstrapInfo(bootstrapInfoHolder.bootstrapInfo);
    }
    return this.contentView;
  }

  boolean validateEmail(String email)
  {
    if ((TextUtils.isEmpty(email)) || (email.length() < 6)) {
      this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.email_cant_be_lowear_than).replace("SYMBOLS_NUMBER", String.valueOf(6));
      this.errorMessage = this.lastErrorMessage;
      return false;
    }
    if (email.length() <= 255)
    {
      // The pattern needs at least one dot after the @ and a final label of two or more letters,
      // so "user@localhost" fails.
      Pattern emailPattern = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})$");
      Matcher emailMatcher = emailPattern.matcher(email);
      if (emailMatcher.matches()) {
        return true;
      }
      this.lastErrorMessage = (this.loginActivity.getString(com.evernote.hello.R.string.invalid_email) + " " + this.loginActivity.getString(com.evernote.hello.R.string.please_try_again));
      this.errorMessage = this.lastErrorMessage;
      return false;
    }

    this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.email_cant_be_longer_than).replace("SYMBOLS_NUMBER", String.valueOf(255));
    this.errorMessage = this.lastErrorMessage;
    return false;
  }

  /**
   * checkLastChar decides whether a name ending in _ or - is an error; when it is false, such a
   * name made only of allowed characters passes. Traced examples: "ab" matches the short pattern;
   * "_ab" fails the begin check; "ab-" with checkLastChar true gets invalid_username_end; "aB" and
   * "a.b" both get invalid_username_character.
   */
  boolean validateUsername(String username, boolean checkLastChar)
  {
    if ((TextUtils.isEmpty(username)) || (username.length() <= 0)) {
      String emptyUsername = this.loginActivity.getString(com.evernote.hello.R.string.username_cant_be_lowear_than);
      // An empty trimmed name with non-empty raw text means the field holds only whitespace, which
      // is reported as a bad first character rather than a length error.
      if (!TextUtils.isEmpty(getRawUsername()))
        this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.invalid_username_begin);
      else {
        this.lastErrorMessage = emptyUsername.replace("SYMBOLS_NUMBER", String.valueOf(1));
      }
      this.errorMessage = this.lastErrorMessage;

      return false;
    }

    if (username.length() <= 64)
    {
      // Matches 1 to 64 characters: a single letter or digit, or a letter or digit at both ends
      // with up to 62 letters, digits, _ or - between them.
      Pattern shortUsernamePattern = Pattern.compile("^[a-z0-9]([a-z0-9_-]{0,62}[a-z0-9])?$");
      Matcher shortUsernameMatcher = shortUsernamePattern.matcher(username);
      if (shortUsernameMatcher.matches())
        return true;
      Pattern beginPattern = Pattern.compile("^[a-z0-9].*");
      Matcher beginMatcher = beginPattern.matcher(username);
      if (!beginMatcher.matches()){
        this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.invalid_username_begin);
        this.errorMessage = this.lastErrorMessage;

        return false;
      }
      Pattern finalPattern = Pattern.compile(".*[a-z0-9]$");
      Matcher finalMatcher = finalPattern.matcher(username);
      if (!finalMatcher.matches())
      {
        Pattern invalidUsernamePattern = Pattern.compile("^[a-z0-9][a-z0-9_-]*$");
        Matcher invalidUsernameMatcher = invalidUsernamePattern.matcher(username);
        if (invalidUsernameMatcher.matches())
        {
          if (checkLastChar) {
            this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.invalid_username_end);
            this.errorMessage = this.lastErrorMessage;

            return false;
          }
          return true;
        }

        this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.invalid_username_character);
        this.errorMessage = this.lastErrorMessage;

        return false;
      }

      this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.invalid_username_character);
      this.errorMessage = this.lastErrorMessage;

      return false;
    }

    this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.username_cant_be_longer_than).replace("SYMBOLS_NUMBER", String.valueOf(64));
    this.errorMessage = this.lastErrorMessage;

    return false;
  }

  /**
   * A password of 6 to 64 characters drawn only from the listed ASCII letters, digits and symbols
   * passes. Spaces and non-ASCII characters fail, so "abc 123" (7 characters) gets
   * invalid_password.
   */
  boolean validatePassword(String password)
  {
    if ((!TextUtils.isEmpty(password)) && (password.length() >= 6))
    {
      Pattern pattern;
      if (password.length() <= 64)
      {
        pattern = Pattern.compile("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$");
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches())
          return true;

        this.lastErrorMessage = (this.loginActivity.getString(com.evernote.hello.R.string.invalid_password) + " " + this.loginActivity.getString(com.evernote.hello.R.string.please_try_again));
        this.errorMessage = this.lastErrorMessage;
        return false;
      }
      this.lastErrorMessage = this.loginActivity.getString(com.evernote.hello.R.string.password_cant_be_longer_than).replace("SYMBOLS_NUMBER", String.valueOf(64));
      this.errorMessage = this.lastErrorMessage;

      return false;
    }

    // For a short password: raw "  abc  " trims to "abc" (3 against 7 characters), so the message
    // is invalid_password; raw "abc" gives the minimum-length message with 6.
    String pattern = this.loginActivity.getString(com.evernote.hello.R.string.password_cant_be_lowear_than);
    String rawPassword = getRawPassword();
    int realPasswordLenght = 0;
    if (!TextUtils.isEmpty(password)) {
      realPasswordLenght =password.length();
    }
    // a length difference means the untrimmed password had surrounding whitespace
    if ((TextUtils.isEmpty(rawPassword)) || (rawPassword.length() == realPasswordLenght)) {
      this.lastErrorMessage = pattern.replace("SYMBOLS_NUMBER", String.valueOf(6));
    }
    else
    {
      this.lastErrorMessage = (this.loginActivity.getString(com.evernote.hello.R.string.invalid_password) + " " + this.loginActivity.getString(com.evernote.hello.R.string.please_try_again));
    }

    this.errorMessage = this.lastErrorMessage;

    return false;
  }

  final String getEmail() {
    return this.emailField.getText().toString().trim();
  }

  /**
   * Trimmed and lower-cased with Locale.US, so the result does not depend on the device locale's
   * case rules. This is the form that is validated, checked on the server and registered, and
   * CheckUsernameTask compares against it to spot stale results.
   */
  final String getUsername() {
    return this.usernameField.getText().toString().trim().toLowerCase(Locale.US);
  }

  private String getRawUsername() {
    return this.usernameField.getText().toString().toLowerCase(Locale.US);
  }

  final String getPassword()
  {
    return this.passwordField.getText().toString().trim();
  }

  private String getRawPassword() {
    return this.passwordField.getText().toString();
  }

  /**
   * Asks the server only after local validation passes; otherwise the local message goes to the
   * popup, which is shown only while the field has focus.
   */
  final void onUsernameChanged() {
    String username = getUsername();
    if (validateUsername(username, true))
      startCheckUsername(username);
    else {
      setFieldValid(com.evernote.hello.R.id.username, false);
      this.usernamePopup.setText(this.lastErrorMessage);
      if (this.usernameField.hasFocus())
        this.usernamePopup.setVisibility(0);
    }
  }

  /**
   * Navigates to the captcha screen, then puts the form values as extras on the activity's current
   * intent and sets that intent back on the activity.
   */
  void putCredentialsInIntent(String email, String username, String password)
  {
    this.loginActivity.navigateTo(LoginActivity.captchaTag);

    Intent intent = this.loginActivity.getIntent();
    intent.putExtra("email", email);
    intent.putExtra("username", username);
    intent.putExtra("password", password);

    this.loginActivity.setIntent(intent);
  }

  /**
   * The checks run in order, and only the first failure shows dialog 62: email, username,
   * password, network, taken username, then missing profile. The validators have already put their
   * text in errorMessage, so those branches set only errorType. When every check passes, progress
   * dialog 61 is shown before the task starts, and it stays until RegisterTask or LoginTask
   * removes it.
   */
  final void register() {
    String email = getEmail();
    String username = getUsername();
    String password = getPassword();

    if (!validateEmail(email)) {
      this.errorType = Integer.valueOf(62);
      this.loginActivity.betterShowDialog(62);
    } else if (!validateUsername(username, true)) {
      this.errorType = Integer.valueOf(62);
      this.loginActivity.betterShowDialog(62);
    } else if (!validatePassword(password)) {
      this.errorType = Integer.valueOf(62);
      this.loginActivity.betterShowDialog(62);
    } else if (DeviceUtils.isOffline(this.loginActivity)) {
      this.errorMessage = this.loginActivity.getString(com.evernote.hello.R.string.network_is_unreachable);
      this.errorType = Integer.valueOf(62);
      this.loginActivity.betterShowDialog(62);
    } else if (this.usernameTaken) {
      this.errorMessage = this.loginActivity.getString(com.evernote.hello.R.string.username_exists);
      this.errorType = Integer.valueOf(62);
      this.loginActivity.betterShowDialog(62);
    }
    else if (this.authClient.getProfile() == null) {
      showError(null);
    }
    else
    {
      this.errorType = Integer.valueOf(61);
      this.loginActivity.betterShowDialog(61);
      startRegister();
    }
  }

  public static void doNothing()
  {
  }

  /**
   * Each edit that passes validation cancels the previous check before starting a new one.
   */
  private void startCheckUsername(String username) {
    if (this.checkUsernameTask != null)
      this.checkUsernameTask.cancel(true);
    this.checkUsernameTask = new CheckUsernameTask(this, username);

    this.checkUsernameTask.execute(new Void[0]);
  }

  /**
   * Maps codes 400, 409 and 412 to their own messages and any other code to a generic one; it
   * returns null when the activity is gone.
   */
  public final String getUsernameErrorMessage(int errorCode)
  {
    String usernameMsg = null;
    if (this.loginActivity != null)
      switch (errorCode) {
      case 400:
        usernameMsg = this.loginActivity.getString(com.evernote.hello.R.string.invalid_username);
        break;
      case 409:
        usernameMsg = this.loginActivity.getString(com.evernote.hello.R.string.username_exists);
        break;
      case 412:
        usernameMsg = this.loginActivity.getString(com.evernote.hello.R.string.username_deactivated);
        break;
      default:
        usernameMsg = this.loginActivity.getString(com.evernote.hello.R.string.check_username_unkown_error);
      }
    return usernameMsg;
  }


  private void startRegister()
  {
    // register() checks the profile before calling this, so this guard passes on that path.
    if (this.authClient.getProfile() != null) {
      if (this.registerTask != null) {
        this.registerTask.cancel(true);
      }

      this.registerTask = new RegisterTask(this);
      this.registerTask.execute(new Void[0]);
    }
  }

  void startLogin(String username, String password)
  {
    if (this.loginTask != null) {
      this.loginTask.cancel(true);
    }

    this.loginTask = new LoginTask(this, username, password);
    this.loginTask.execute(new Void[0]);
  }

  /**
   * Clears the logging-in flag set by LoginTask.onPreExecute, then either finishes the login flow
   * or shows dialog 64. On success it sets RESULT_OK (-1), resets busyState, starts a contacts
   * sync, opens PeopleActivity and finishes. If anything in that sequence throws, the activity
   * instead finishes with RESULT_CANCELED (0).
   */
  final void handleLoginStatus(PasswordLoginResult response)
  {
    log.debug("handleLoginStatus()::response=" + response);
    this.busyState.setLoggedIn(false);

    if ((response != null) && (response.status)) {
      log.trace();
      this.busyState.markDirty();

      try {
        this.loginActivity.setResult(-1);
        this.busyState.reset();
        syncContacts();
        Intent intent = new Intent("com.evernote.hello.action.DUMMY_ACTION");
        intent.setClass(this.loginActivity, PeopleActivity.class);
        startActivity(intent);
        this.loginActivity.finish();
        this.loginActivity.overridePendingTransition(17432576, 17432577);
  }
      catch (Throwable e)
      {
        log.error("Failed operation: " + e.toString(), e);
        this.loginActivity.setResult(0);
        this.loginActivity.finish();
      }

      return;
    }
    log.warn("Error signing in");
    this.errorMessage = this.loginActivity.getString(com.evernote.hello.R.string.registered_but_cant_login);
    this.errorType = Integer.valueOf(64);

    if (this.resumed)
      this.loginActivity.betterShowDialog(64);
    else
      this.errorDialogPending = true;
  }

  private void syncContacts()
  {
    new AccountNameLoader(this.loginActivity).loadAccountNames(new RegistrationContactsCallback(this));
  }

  @Override
public final void setBootstrapInfo(com.evernote.api.type.BootstrapInfo result)
  {
    log.trace();
    showBootstrapInfo(result);
  }

  /**
   * Uses the first profile in result.getProfiles(); an empty list throws here. The profile is set on
   * authClient even when null, and startRegister checks for that.
   */
  private void showBootstrapInfo(com.evernote.api.type.BootstrapInfo result)
  {
    log.trace();
    com.evernote.api.type.Business profile = result.getProfiles().get(0);

    this.authClient.setProfile(profile);
    if (profile != null) {
      String shardName;
      // The label is a fixed string chosen by the profile name, and it is reused below as the
      // prefix of the username hint.
      if ("Evernote-China".equals(profile.getName()))
        shardName = "印象笔记";
      else {
        shardName = "Evernote";
      }
      this.createAccountLabel.setText(shardName);

      String domain = profile.getSettings().getMarketingUrl();
      // registration_disclaimer is formatted with three arguments: the opening anchor tags for the
      // terms and privacy URLs, both built from the profile's marketing domain, and a shared
      // closing tag. The HTML is then rendered and its links made clickable.
      String tosFormatString = this.loginActivity.getString(com.evernote.hello.R.string.registration_disclaimer);
      String termsOfService = String.format(tosFormatString, new Object[] { String.format("<FONT COLOR=\"#ffffff\"><a STYLE=\"text-decoration:none\" HREF=\"%1$s\">", new Object[] { AccountUrls.getTosUrl(domain) }), String.format("<FONT COLOR=\"#ffffff\"><a STYLE=\"text-decoration:none\" HREF=\"%1$s\">", new Object[] { AccountUrls.getPrivacyUrl(domain) }), "</a></FONT>" });
      this.disclaimerView.setText(Html.fromHtml(termsOfService));
      Linkify.addLinks(this.disclaimerView, 15);
      this.disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());

      BootstrapResult bootstrapInfoHolder = this.loginActivity.getBootstrapInfo();
      // With more than one bootstrap profile, the username hint is prefixed with the label chosen above.
      if ((bootstrapInfoHolder != null) && (bootstrapInfoHolder.bootstrapInfo != null))
        if (bootstrapInfoHolder.bootstrapInfo.getProfiles().size() > 1)
          this.usernameField.setHint(shardName + " " + this.loginActivity.getString(com.evernote.hello.R.string.username));
        else
          this.usernameField.setHint(com.evernote.hello.R.string.username);
    }
  }
}
