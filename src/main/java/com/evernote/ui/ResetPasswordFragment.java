/*
 * Password-reset screen: it reads one username-or-email field, checks it, and runs one background
 * reset request while progress dialog 141 is up. ResetPasswordTask.onPostExecute takes the result.
 * On success it toasts and pops back to the login entry. On failure it stores an error id and
 * message in errorType and errorMessage and shows dialog 142 or 143, deferring through
 * pendingErrorDialog when the fragment is not resumed. buildDialog reads those same two fields,
 * and onSaveInstanceState and createContentView carry them across recreation, while the shared
 * StateFlags active and notified flags let onResume tidy up after a request that ended while the
 * fragment was away.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.BootstrapResult;
import com.evernote.client.auth.ErrorCodesResponse;
import com.evernote.client.network.DeviceUtils;
import com.evernote.hello.R;
import com.evernote.ui.state.StateFlags;

public class ResetPasswordFragment extends BaseFragment {

    static final logging.core.Logger logger = logging.core.LoggerFactory.getLogger(ResetPasswordFragment.class);
    /**
     * Set when a failure arrives while the fragment is not resumed; onResume consumes it and shows
     * dialog errorType once.
     */
    boolean pendingErrorDialog = false;
    AuthRequestManager authClient;
    /**
     * Process-wide flags from getInstance, shared beyond this fragment; active is raised for the
     * life of a reset request by ResetPasswordTask.
     */
    StateFlags accountState = StateFlags.getInstance();
    /**
     * Id of the dialog tied to this screen: 141 progress, 142 plain error, 143 error with a
     * switch-service choice, null for none; boxed so that null can mean no dialog.
     */
    Integer errorType;
    /**
     * Body text for dialogs 142 and 143; buildDialog substitutes the generic reset error string
     * when it is null.
     */
    String errorMessage;

    private ViewGroup rootView;
    private EditText usernameOrEmailField;
    private Button submitButton;

    private TextView serviceText;
    private TextView signInLabel;
    private TextView switchServiceText;
    private View switchServiceButton;

    /**
     * Holds the one running reset request; startResetTask cancels the previous one before
     * replacing it.
     */
    private AsyncTask resetTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on loginActivity already being set by the base class when onCreate runs.
        authClient = AuthRequestManager.getInstance(loginActivity);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no request in flight, a progress dialog left over from a request that ended while
        // the fragment was paused is removed, and a set notified flag is turned into the success
        // path.
        if (!accountState.isActive()) {
            loginActivity.betterRemoveDialog(141);
            if (accountState.isNotified()) {
                onResetSuccess();
            }
        }
        // The flag is cleared before showing so the deferred dialog appears only once per failure.
        if (pendingErrorDialog && errorType != null) {
            pendingErrorDialog = false;
            loginActivity.betterShowDialog(errorType);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Cancels with interruption and drops the reference; any exception from cancel is swallowed so
     * lifecycle teardown continues.
     */
    private void cancelResetTask() {
        try {
            if (resetTask != null) {
                resetTask.cancel(true);
                resetTask = null;
            }
        } catch (Exception exc) {
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // A plain stop, such as going to the background, leaves the request running so its result
        // can still arrive; only a finishing activity cancels it here.
        if (loginActivity != null && loginActivity.isFinishing()) {
            cancelResetTask();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy()");
        // Destroy cancels in every case, covering stops where the activity was not finishing.
        cancelResetTask();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        // The error is saved only while its dialog is showing or still pending, so an already
        // dismissed error is not restored; createContentView reads these two keys back.
        if (errorType != null && (loginActivity.isDialogShowing(errorType) || pendingErrorDialog)) {
            args.putString("RP_ERROR_DIALOG_MSG", errorMessage);
            args.putInt("RP_ERROR_DIALOG_TYPE", errorType);
        }
    }

    @Override
    public final int getLayoutResId() {
        return 7;
    }

    @Override
    protected final Dialog buildDialog(int id) {
        // Each id builds its dialog from the current errorMessage at build time; ids other than
        // 141, 142 and 143 yield null.
        switch (id) {
            case 141:
                return loginActivity.createProgressDialog(loginActivity.getString(R.string.please_wait));
            case 142:
                // Keeps the alert body from being null, for example when a restored state carried
                // no message.
                if (errorMessage == null) {
                    errorMessage = loginActivity.getString(R.string.reset_password_error);
                }
                return loginActivity.createAlertDialog(loginActivity.getString(R.string.reset_password_error), errorMessage,
                        loginActivity.getString(R.string.ok));

            case 143: {
                // Dialog 143 needs the current profile to name the other service; with no profile
                // it drops out of this block to the plain alert below.
                com.evernote.api.type.Business business = authClient.getProfile();
                if (business != null) {
                    String msgFormat = loginActivity.getString(R.string.dialog_switch_service);
                    // The offered service is the opposite of the current one: a profile named by
                    // the compared literal gets the other literal, any other profile gets the
                    // escaped label.
                    String otherService = "Evernote-China".equals(business.getName()) ? "Evernote International"
                            : "\u5370\u8c61\u7b14\u8bb0";

                    // The neutral button runs ResetPasswordRunnable with this fragment, and the
                    // body is errorMessage followed by the formatted switch prompt.
                    return loginActivity.createAlertDialogWithNeutral(loginActivity.getString(R.string.reset_password_error),
                            errorMessage + " " + String.format(msgFormat, otherService),
                            loginActivity.getString(R.string.try_again),
                            loginActivity.getString(R.string.switch_btn),
                            new ResetPasswordRunnable(this)
                    );
                }
            }
            // Reached only for id 143 when getProfile returned null, giving the same plain alert
            // as 142.
            if (errorMessage == null) {
                errorMessage = loginActivity.getString(R.string.reset_password_error);
            }
            return loginActivity.createAlertDialog(loginActivity.getString(R.string.reset_password_error), errorMessage,
                    loginActivity.getString(R.string.ok));
        }
        return null;
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.reset_password_fragment, container, false);

        usernameOrEmailField = (EditText) rootView.findViewById(R.id.username_or_email);
        // Pressing Enter in the field submits through keyListener, the same entry point as the
        // submit button.
        usernameOrEmailField.setOnKeyListener(keyListener);

        submitButton = (Button) rootView.findViewById(R.id.submit);
        // The same clickListener instance is also attached to the switch-service button below.
        submitButton.setOnClickListener(clickListener);

        // Restores the error recorded by onSaveInstanceState and re-shows its dialog by the saved
        // id.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (savedInstanceState.containsKey("RP_ERROR_DIALOG_TYPE")) {
                errorMessage = savedInstanceState.getString("RP_ERROR_DIALOG_MSG");
                errorType = savedInstanceState.getInt("RP_ERROR_DIALOG_TYPE");
                if (errorType != null) {
                    loginActivity.betterShowDialog(errorType);
                }
            }
        }

        signInLabel = (TextView) rootView.findViewById(R.id.sign_in_lbl);
        serviceText = (TextView) rootView.findViewById(R.id.service_text);
        switchServiceText = (TextView) rootView.findViewById(R.id.switch_service_text);
        switchServiceButton = rootView.findViewById(R.id.switch_service_button);

        switchServiceButton.setOnClickListener(clickListener);
        BootstrapResult bootstrapResult = loginActivity.getBootstrapInfo();
        // Only a successful bootstrap sets service visibility here; setBootstrapInfo applies
        // later lists.
        if (bootstrapResult != null && bootstrapResult.status) {
            updateServiceVisibility(bootstrapResult.bootstrapInfo);
        }

        return rootView;
    }

    final void submitResetRequest() {
        Editable editable = usernameOrEmailField.getText();
        String usernameOrEmail;
        // A null Editable is treated the same as empty input.
        if (editable == null || editable.toString() == null) {
            usernameOrEmail = "";
        } else {
            usernameOrEmail = editable.toString().trim();
        }

        String email;
        String username;
        // We have to distinguish email from username.
        if (usernameOrEmail.contains("@")) {
            email = usernameOrEmail;
            username = "";
        } else {
            email = "";
            username = usernameOrEmail;
        }

        // Blank input and an offline device each end at dialog 142 without starting any request;
        // the offline check runs only after the input passes.
        if (0 == username.length() && 0 == email.length()) {
            errorMessage = loginActivity.getString(R.string.invalid_username_or_email) + " " + loginActivity.getString(R.string.please_try_again);
            errorType = 142;
            loginActivity.betterShowDialog(142);
        } else if (DeviceUtils.isOffline(loginActivity)) {
            errorType = 142;
            errorMessage = loginActivity.getString(R.string.network_is_unreachable);
            loginActivity.betterShowDialog(142);
        } else {
            startResetTask(username, email);
        }
    }

    /**
     * Clearing notified first keeps onResume from running this success again, then the back stack
     * returns to the entry tagged LoginActivity.loginTag.
     */
    final void onResetSuccess() {
        accountState.clearNotified();
        Toast.makeText(loginActivity, R.string.password_reset_success, Toast.LENGTH_LONG).show();
        loginActivity.popBackStack(LoginActivity.loginTag);
    }

    @Override
    public final void setBootstrapInfo(com.evernote.api.type.BootstrapInfo bootstrapInfo) {
        logger.trace();
        updateServiceVisibility(bootstrapInfo);
    }

    private void updateServiceVisibility(com.evernote.api.type.BootstrapInfo bootstrapInfo) {
        logger.trace();
        // The views exist only after createContentView has run; earlier calls change nothing.
        if (switchServiceButton == null || serviceText == null) {
            return;
        }
        // Service controls show only with more than one bootstrap profile.
        if (bootstrapInfo.getProfiles().size() > 1) {
            serviceText.setVisibility(View.VISIBLE);
            switchServiceButton.setVisibility(View.VISIBLE);
        } else {
            serviceText.setVisibility(View.GONE);
            switchServiceButton.setVisibility(View.GONE);
        }
        // Labels are refreshed whether or not the controls ended up visible.
        updateServiceLabels();
    }

    final void onServiceChanged() {
        // Labels are refreshed only when selectOtherBusiness reports that it switched.
        if (loginActivity.selectOtherBusiness()) {
            updateServiceLabels();
        }
    }

    /**
     * Builds three texts from the current profile: the sign-in label, the current-service line and
     * an upper-cased switch prompt; with no profile it returns early and leaves all three
     * unchanged.
     */
    private void updateServiceLabels() {
        String currentStringFormat = loginActivity.getString(R.string.current_service);
        String switchStringFormat;
        String signInButtonLabel;
        String currentServiceLabel;
        String switchServiceLabel;
        com.evernote.api.type.Business currentBusiness = authClient.getProfile();
        if (currentBusiness == null) {
            return;
        }

        if ("Evernote-China".equals(currentBusiness.getName())) {
            switchStringFormat = loginActivity.getString(R.string.switch_to);
            signInButtonLabel = currentServiceLabel = "\u5370\u8c61\u7b14\u8bb0";
            switchServiceLabel = "Evernote International";
        } else {
            // For any other profile a loginActivity flag picks which of the two remaining literals
            // names the current service.
            if (loginActivity.isEvernoteChina()) {
                signInButtonLabel = currentServiceLabel = "Evernote International";
            } else {
                signInButtonLabel = currentServiceLabel = "Evernote";
            }
            // This branch formats with a fixed literal instead of the switch_to resource used in
            // the other branch.
            switchStringFormat = "Switch to %s";
            switchServiceLabel = "\u5370\u8c61\u7b14\u8bb0";
        }
        signInLabel.setText(signInButtonLabel);
        serviceText.setText(String.format(currentStringFormat, currentServiceLabel));
        // Example: the format 'Switch to %s' with label X produces 'SWITCH TO X'; toUpperCase uses
        // the default locale.
        switchServiceText.setText(String.format(switchStringFormat, switchServiceLabel).toUpperCase());
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Acts only on key-up, so one Enter press submits once; returning true consumes the
            // event, other keys pass through.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                submitResetRequest();
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new ResetPasswordClickListener(this);

    private void startResetTask(final String username, final String email) {
        // Cancelling the older request first means only the newest submission is left to report
        // back.
        if (resetTask != null) {
            resetTask.cancel(true);
        }
        resetTask = new ResetPasswordTask(this, username, email);
        resetTask.execute(new Void[0]);
    }

    /**
     * Runs one reset call off the main thread; onPreExecute and onPostExecute run on the UI thread
     * and drive the dialogs and the shared active flag through the fragment's fields.
     */
    static class ResetPasswordTask extends AsyncTask<Void, Void, ErrorCodesResponse>
    {
        final ResetPasswordFragment fragment;
        final String username;
        final String email;

        ResetPasswordTask(final ResetPasswordFragment fragment, final String username, final String email) {
            super();
            this.fragment = fragment;
            this.username = username;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            ResetPasswordFragment.logger.debug("resetPassword() - onPreExecute()");
            // Marks the progress dialog as current, raises active so onResume knows a request is
            // in flight, and clears notified left from any earlier request.
            this.fragment.errorType = 141;
            this.fragment.loginActivity.betterShowDialog(141);
            this.fragment.accountState.setActive(true);
            this.fragment.accountState.clearNotified();
        }

        protected ErrorCodesResponse doInBackground(final Void... params) {
            ResetPasswordFragment.logger.debug("resetPassword() - doInBackground()");
            // Runs on a worker thread with the username and email split by submitResetRequest;
            // exactly one of them is non-empty.
            return this.fragment.authClient.resetPassword(this.username, this.email);
        }

        protected void onPostExecute(final ErrorCodesResponse response) {
            ResetPasswordFragment.logger.trace();
            // Results are dropped entirely when the fragment has stopped or has no activity.
            if (!this.fragment.stopped && this.fragment.loginActivity != null) {
                this.fragment.errorType = null;
                this.fragment.loginActivity.betterRemoveDialog(141);
                this.fragment.accountState.setActive(false);

                // A cancelled task still removes the progress dialog and lowers active above, but
                // reports nothing.
                if (this.isCancelled()) {
                    return;
                }
                ResetPasswordFragment.logger.trace();
                // A null response is handled as a failure.
                if (response != null && response.status) {
                    this.fragment.onResetSuccess();
                } else {
                    boolean invalidCredentials = false;
                    if (response != null && response.errorCodes != null) {
                        final int[] errorCodes = response.errorCodes;

                        // Looks for code 3 or 4 and stops at the first hit; example: codes {1, 4}
                        // set invalidCredentials on the second entry, codes {1, 2} leave it false.
                        for (int length = errorCodes.length, i = 0; i < length; ++i) {
                            final int errorCode = errorCodes[i];
                            if (errorCode == 3 || errorCode == 4) {
                                invalidCredentials = true;
                                break;
                            }
                        }
                    }
                    if (invalidCredentials) {
                        // Only while the primary business is selected does this failure offer a
                        // service switch through dialog 143; otherwise it is plain dialog 142.
                        if (this.fragment.loginActivity.isPrimaryBusinessSelected()) {
                            this.fragment.errorType = 143;
                            this.fragment.errorMessage = RegisterErrorMessages.buildResetPasswordMessage(this.fragment.loginActivity, response.errorCodes);
                            // Shows the dialog now if resumed, or leaves it for onResume through
                            // pendingErrorDialog; each failure branch follows this same pattern.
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
                            // Uses the generic failure string when no message can be built from
                            // the codes.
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
                        // Any failure without code 3 or 4, including a null response, ends at
                        // dialog 142.
                        this.fragment.errorType = 142;
                        String errorMessage = null;
                        if (response != null) {
                            errorMessage = RegisterErrorMessages.buildResetPasswordMessage(this.fragment.loginActivity, response.errorCodes);
                        }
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
}
