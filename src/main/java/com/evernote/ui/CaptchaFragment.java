/*
 * Drives the captcha step of account sign-up. Each new view starts a background load that fetches
 * the registration URLs and then a captcha image. The user types the characters and submits them,
 * and after input and connectivity checks a second background task registers with the stored
 * captcha token and typed text. If registration succeeds, that task logs in with the same
 * credentials. Both tasks show progress dialog 81 and report failures through alert dialog 82,
 * which takes its text from the shared errorMessage field, so errorMessage must be set before
 * dialog 82 is requested.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.CaptchaResult;
import com.evernote.client.auth.ErrorResponse;
import com.evernote.client.auth.PasswordLoginResult;
import com.evernote.client.auth.StatusResponse;
import com.evernote.client.auth.VersionResponse;
import com.evernote.client.network.DeviceUtils;
import com.evernote.config.ReleaseProperties;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.hello.contactsearch.AccountNameLoader;
import com.evernote.ui.state.StateFlags;

/**
 * Shows the registration captcha. The user enters the characters shown
 * to complete the sign-up.
 */
public class CaptchaFragment extends BaseFragment {
    
    static final logging.core.Logger log = logging.core.LoggerFactory.getLogger(CaptchaFragment.class);

    /**
     * Shared login state. The registration task sets check-needed and clears retry before its
     * request, and a successful login marks it dirty and then resets it.
     */
    StateFlags loginState = StateFlags.getInstance();
    EditText captchaEdit;
    Button refreshButton;
    TextView loadingText;
    ImageView captchaImage;
    /**
     * Written by the captcha-loading task from the registration-URL response. captchaToken is
     * later read by the registration task, so it holds the value from the last successful load, or
     * null if no load has succeeded.
     */
    String captchaToken;
    String captchaUrl;
    /**
     * Body text for alert dialog 82. It is saved under ERROR_DIALOG_MSG and read back in
     * buildView, so a recreated dialog keeps its text.
     */
    String errorMessage;
    AuthRequestManager authClient;
    private ViewGroup rootView;
    /**
     * Trimmed captcha text, captured on the UI thread by submitCaptcha and read from the
     * background thread by the registration task.
     */
    private String captchaInput;
    private View.OnKeyListener keyListener = new CaptchaKeyListener(this);
    
    private View.OnClickListener clickListener = new CaptchaClickListener(this);
    /**
     * captchaTask and registerTask hold the running background tasks, so a new request can cancel
     * the previous one and onDestroy can cancel all of them.
     */
    private AsyncTask captchaTask;
    private AsyncTask pendingTask;
    private AsyncTask registerTask;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both background tasks use this client, and onCreate runs before onCreateView starts the
        // first captcha load, so the client is ready in time.
        authClient = AuthRequestManager.getInstance(loginActivity);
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
    public void onDestroy() {
        super.onDestroy();

        log.debug("onDestroy()");

        // Each task is cancelled with interruption and its handle cleared. Any exception during
        // cancellation is swallowed so teardown continues.
        try {
            if (captchaTask != null) {
                captchaTask.cancel(true);
                captchaTask = null;
            }
            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }
            if (registerTask != null) {
                registerTask.cancel(true);
                registerTask = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return buildView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the error text is saved. buildView restores it when the bundle is present and
        // non-empty.
        outState.putString("ERROR_DIALOG_MSG", errorMessage);
        super.onSaveInstanceState(outState);
    }

    private View buildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.captcha_fragment, container, false);

        Button captchaConfirm = (Button)rootView.findViewById(R.id.confirm);
        captchaConfirm.setOnClickListener(clickListener);

        captchaImage = (ImageView)rootView.findViewById(R.id.captcha);
        captchaEdit = (EditText)rootView.findViewById(R.id.edit_captcha);
        captchaEdit.setOnKeyListener(keyListener);
        captchaEdit.requestFocus();

        refreshButton = (Button)rootView.findViewById(R.id.refresh_captcha);
        refreshButton.setOnClickListener(clickListener);

        loadingText = (TextView)rootView.findViewById(R.id.loading_text);

        // A null or empty bundle leaves errorMessage unchanged.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            errorMessage = savedInstanceState.getString("ERROR_DIALOG_MSG");
        }

        // Every newly built view starts a captcha load, which cancels any load still running.
        loadCaptcha();

        return rootView;
    }

    @Override
    public int getLayoutResId() {
        return 4;
    }

    @Override
    protected Dialog buildDialog(int id) {
        Dialog dialog = null;
        LoginActivity activity = loginActivity;

        // Id 81 is the please-wait progress dialog shown while either task runs, and 82 is the
        // registration error alert. Any other id returns null.
        switch(id) {
            case 81:
                dialog = activity.createProgressDialog(activity.getString(R.string.please_wait));
                break;
            case 82:
                // A null message yields no dialog, so callers set errorMessage before
                // betterShowDialog(82).
                if (errorMessage != null) {
                    dialog = activity.createAlertDialog(
                            activity.getString(R.string.register_error),
                            errorMessage,
                            activity.getString(R.string.ok));
                }
                break;
        }
        return dialog;
    }
    
    /**
     * Hides the old image, shows the loading text, clears the typed text and disables refresh.
     * Refresh is enabled again only when the new load succeeds.
     */
    public void resetCaptcha() {
        captchaImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        captchaEdit.setText("");
        refreshButton.setEnabled(false);
        loadCaptcha();
    }

    /**
     * send the registration request with the entered captcha.
     * check the field for completion first.
     */
    final void submitCaptcha(){
        // get the text in the captcha textbox
        captchaInput = captchaEdit.getText().toString().trim();

        // Input that is empty after trimming, for example three spaces, shows blank_captcha. An
        // offline device shows network_is_unreachable. Only non-blank input while online reaches
        // registerAccount.
        if (TextUtils.isEmpty(captchaInput)) {
            errorMessage = loginActivity.getString(R.string.blank_captcha);
            loginActivity.betterShowDialog(82);
        } else if (DeviceUtils.isOffline(loginActivity)) {
            errorMessage = loginActivity.getString(R.string.network_is_unreachable);
            loginActivity.betterShowDialog(82);
        } else {
            registerAccount();
        }
    }
    
    /**
     * called when the login process is done.
     * it processes the results, and either dismisses the activity
     * or navigates to another login screen.
     * @param response the result of the login.
     */
    private void handleLoginStatus(PasswordLoginResult response){
        // A null response is only logged, and the screen stays as it is.
        if (response == null){
            log.debug("handleLoginStatus()::response= null");
        } else {
            log.debug("handleLoginStatus()::result=" + response.status
                    + " errorCode=" + response.errorCode);
            // Logged-in is cleared on both outcomes. On success the activity result is RESULT_OK,
            // contact search starts, the people screen opens and the login activity finishes with
            // a fade. On failure the user goes back to the login screen.
            loginState.setLoggedIn(false);
               
            if (response.status){
                loginState.markDirty();
                loginActivity.setResult(Activity.RESULT_OK);
                loginState.reset();
                
                startContactSearch();

                // setClass makes the intent explicit, so PeopleActivity is started whatever the
                // action string is.
                Intent people = new Intent("com.evernote.hello.action.DUMMY_ACTION");
                people.setClass(loginActivity, PeopleActivity.class);
                startActivity(people);
                
                loginActivity.finish();
                loginActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                loginActivity.navigateTo(LoginActivity.loginTag);
            }
        }
    }

    private void startContactSearch() {
        AccountNameLoader loader = new AccountNameLoader(loginActivity);
        loader.loadAccountNames(new CaptchaContactsListener(this));
    }

    private void loadCaptcha() {
        // A load already in flight is cancelled, so only the newest task updates the views.
        if (captchaTask != null) {
            captchaTask.cancel(true);
        }
        captchaTask = new AsyncTask<Void, Void, CaptchaResult>() {

            @Override
            protected void onPreExecute() {
                log.debug("getCaptcha() - onPreExecute()");
                loginActivity.betterShowDialog(81);
            }
            
            @Override
            protected CaptchaResult doInBackground(Void... params) {
                log.debug("getCaptcha() - doInBackground()");
                log.trace();
                VersionResponse versionResponse = null;
                CaptchaResult captchaResponse = null;
                // Two network calls run in order. The captcha is fetched from captchaUrl only when
                // the registration-URL response is non-null with a true status, and a failure at
                // either step returns null.
                versionResponse = authClient.getRegistrationUrls(ReleaseProperties
                        .getInstance().getReferralCode());

                if (versionResponse != null && versionResponse.status) {
                    // The registerUrl from the response is what the registration request sends as
                    // the captcha token.
                    captchaToken = versionResponse.registerUrl;
                    captchaUrl = versionResponse.captchaUrl;
                    log.trace();
                    captchaResponse = authClient.getCaptcha(captchaUrl);
                }
                return captchaResponse;
            }
            
            @Override
            protected void onPostExecute(CaptchaResult response) {
                String message = "getCaptcha() - onPostExecute() response=" + response;
                log.trace();
                // If the fragment is stopped and the task was not cancelled, a lambda that re-runs
                // this callback with the same response is stored in pendingResult. The view work
                // below runs only when the fragment is not stopped.
                if (stopped && !isCancelled()) {
                    pendingResult = () -> onPostExecute(response);
                }
                if (!stopped && loginActivity != null) {
                    loginActivity.betterRemoveDialog(81);
                    // The progress dialog is removed even for a cancelled task, but a cancelled
                    // task leaves the image and the error dialog alone.
                    if (!isCancelled()){
                        String captchaMessage = "useCaptcha() " + response;
                        log.trace();
                        // A load succeeds only with a true status and a non-null bitmap. Anything
                        // else, including a null response, shows could_not_get_captcha.
                        if (response != null && response.status
                                && response.bitmap != null) {
                            captchaImage.setImageBitmap(response.bitmap);
                            captchaImage.setVisibility(View.VISIBLE);
                            loadingText.setVisibility(View.GONE);
                                              
                            refreshButton.setEnabled(true);
                        } else {
                            errorMessage = loginActivity.getString(R.string.could_not_get_captcha);
                            loginActivity.betterShowDialog(82);
                        }
                    }
                }
            }          
        };

        captchaTask.execute(new Void[0]);
    }
    
    private void registerAccount(){
        // A registration already running is cancelled before a new one starts.
        if (registerTask != null) {
            registerTask.cancel(true);
        }
        registerTask = new AsyncTask<Void, Void, StatusResponse>() {

            @Override
            protected void onPreExecute() {
                log.debug("register() - onPreExecute()");
                loginActivity.betterShowDialog(81);
            }

            @Override
            protected StatusResponse doInBackground(Void... params) {
                log.debug("register() - doInBackground()");
                // register, then log in with the new account on success.
                StatusResponse response = null;
                // Check-needed is set here on the background thread and cleared in onPostExecute
                // once the result arrives.
                loginState.setCheckNeeded(true);
                loginState.clearRetry();
                
                // Credentials come from the activity's intent extras. The captcha text is the
                // trimmed value captured by submitCaptcha on the UI thread.
                Bundle args = loginActivity.getIntent().getExtras();
                final String email = args.getString("email"),
                    username = args.getString("username"),
                    password = args.getString("password"),
                    referral = ReleaseProperties.getInstance().getReferralCode(),
                    captchaToken = CaptchaFragment.this.captchaToken,
                    captchaInput = CaptchaFragment.this.captchaInput;
                
                // If register returns a true status, a success toast is posted to the UI thread
                // and login runs with the same username and password, and its result is returned.
                // Otherwise the ErrorResponse from register is returned. onPostExecute tells the
                // two results apart by their type.
                ErrorResponse register = authClient.register(email,
                        username, password, captchaToken, referral, "YOUR_REGISTRATION_KEY",
                        captchaInput);

                if (register != null && register.status){
                    loginActivity.runOnUiThread(new CaptchaSuccessToastRunnable(CaptchaFragment.this));
                    response = authClient.login(username, password);
                } else {
                    response = register;
                }

                return response;
            }
            
            protected void onPostExecute(StatusResponse response){
                String message = "register() - onPostExecute() response=" + response;
                log.trace();
                // This uses the same deferral as the captcha load when the fragment is stopped.
                if (stopped && !isCancelled()) {
                    pendingResult = () -> onPostExecute(response);
                }
                if (!stopped && loginActivity != null){
                   
                    loginState.setCheckNeeded(false);
                    loginActivity.betterRemoveDialog(81);

                    if (!isCancelled()){
                        // An ErrorResponse with a false status is a failed registration, and a
                        // PasswordLoginResult means registration succeeded and login ran. Any
                        // other type, or an ErrorResponse with a true status, changes nothing.
                        if (response instanceof ErrorResponse) {
                            ErrorResponse registration = (ErrorResponse) response;
                            if (!registration.status) {
                                boolean handle = false;
                                // Scans errorIndexes for 17, and a null or empty array leaves
                                // handle false. For example, indexes {3, 17} stop at the second
                                // element with handle true.
                                if (registration.errorIndexes != null && registration.errorIndexes.length > 0) {
                                    for (int i : registration.errorIndexes) {
                                        if (i == 17) {
                                            handle = true;
                                            break;
                                        }
                                    }
                                }
                                    
                                if (handle) {
                                    // The captcha is reloaded first, and then invalid_captcha is
                                    // shown in dialog 82 over the refreshed screen.
                                    resetCaptcha();
                                    errorMessage = loginActivity.getString(R.string.invalid_captcha);
                                    loginActivity.betterShowDialog(82);
                                } else {
                                    // Hide the keyboard
                                    ((InputMethodManager)loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(captchaEdit.getWindowToken(), 0);
                                    // Remove the progress dialog
                                    loginActivity.betterRemoveDialog(81);
                                    //go back to the registration screen
                                    loginActivity.onBackPressed();
                                    
                                    // After going back, the fragment returned by dismissAllDialogs
                                    // receives the full errorIndexes array, but only if it is a
                                    // RegistrationFragment.
                                    BaseFragment f = loginActivity.dismissAllDialogs();
                                    if (f != null && f instanceof RegistrationFragment){
                                        ((RegistrationFragment)f).handleErrorCodes(registration.errorIndexes);
                                    }
                                }
                            }
                        } else if (response instanceof PasswordLoginResult){
                            handleLoginStatus((PasswordLoginResult) response);
                        }
                    }
                }
            }
        };
        
        registerTask.execute(new Void[0]);
    }
}
