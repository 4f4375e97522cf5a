/*
 * Registers a new account in two network steps and routes the outcome back to the fragment.
 * onPreExecute copies the trimmed form values on the UI thread, so doInBackground uses fixed
 * values and does not read views. doInBackground first fetches the registration URLs and calls
 * register with the returned URL only if that fetch succeeds. A failed fetch is returned
 * unchanged, which is how onPostExecute tells the two failures apart. On success it starts a login
 * through the fragment; on failure it sets errorMessage and errorType and shows the dialog now, or
 * marks it pending for onResume.
 */
package com.evernote.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evernote.client.auth.ErrorResponse;
import com.evernote.client.auth.StatusResponse;
import com.evernote.client.auth.VersionResponse;
import com.evernote.config.ReleaseProperties;

class RegisterTask extends AsyncTask<Void, Void, StatusResponse>
{
  RegisterTask(RegistrationFragment rf)
  {
    this.fragment = rf;
  }

  final RegistrationFragment fragment;
  String email;
  String username;
  String password;

  protected void onPreExecute()
  {
    RegistrationFragment.log.debug("register() - onPreExecute()");
    this.email = this.fragment.getEmail();
    this.username = this.fragment.getUsername();
    this.password = this.fragment.getPassword();
  }

  protected StatusResponse doInBackground(Void[] params)
  {
    RegistrationFragment.log.debug("register() - doInBackground()");
    // The check-needed flag set here is cleared only on onPostExecute's non-cancelled path.
    this.fragment.busyState.setCheckNeeded(true);
    this.fragment.busyState.clearRetry();

    String referralCode = ReleaseProperties.getInstance().getReferralCode();
    VersionResponse response = this.fragment.authClient.getRegistrationUrls(referralCode);
    RegistrationFragment.log.trace();

    // A null or failed VersionResponse is returned as is, and onPostExecute's instanceof test then
    // treats it as the URL step failing.
    if ((response != null) && (response.status)) {
      String consumerKey = "CONSUMER_SECRET_PLACEHOLDER";
      return this.fragment.authClient.register(this.email, this.username, this.password, response.registerUrl, referralCode, consumerKey);
    }
    return response;
  }

  protected void onPostExecute(StatusResponse response)
  {
    RegistrationFragment.log.trace();

    // While stopped and not cancelled, the whole callback is deferred as a closure in
    // pendingResult, and the next condition then fails, so nothing else runs now.
    if ((this.fragment.stopped) && (!isCancelled()))
      this.fragment.pendingResult = () -> onPostExecute(response);
    if ((!this.fragment.stopped) && (this.fragment.loginActivity != null)) {
      if (isCancelled()) {
        this.fragment.loginActivity.betterRemoveDialog(61);
      }
      else {
        this.fragment.busyState.setCheckNeeded(false);

        // A null response fails this test and reaches the else branch with r null, where
        // showError("") falls back to the generic cant_register message.
        if ((response instanceof VersionResponse)) {
          RegistrationFragment.log.debug("response instanceof RegistrationUrlsResponse");
          this.fragment.errorType = null;
          this.fragment.loginActivity.betterRemoveDialog(61);
          this.fragment.errorMessage = ((VersionResponse)response).errorMessage;
          this.fragment.errorType = Integer.valueOf(62);
          if (this.fragment.resumed)
            this.fragment.loginActivity.betterShowDialog(62);
          else
            this.fragment.errorDialogPending = true;
        }
        else {
          // Any result that is not a VersionResponse must be an ErrorResponse or null for this
          // cast to succeed.
          ErrorResponse r = (ErrorResponse)response;
          boolean invalidUsernameError = false;
          boolean invalidCaptcha = false;
          boolean accountExists = false;

          if (r != null) {
            if (response.status) {
              RegistrationFragment.log.debug("response.status == true");
              Toast.makeText(this.fragment.loginActivity, com.evernote.hello.R.string.registration_success, 1).show();

              // Signs in at once with the credentials just registered; progress dialog 61 stays up
              // until LoginTask removes it.
              this.fragment.startLogin(this.username, this.password);
            } else {
              RegistrationFragment.log.debug("response.status == false");
              this.fragment.errorType = null;
              this.fragment.loginActivity.betterRemoveDialog(61);
              // Flags from all the indexes are collected first, then one outcome is chosen in this
              // order: generic failure, account exists, captcha, then the full error list. Index
              // 18 counts only when it is the only index. For example, {18} gives the try-again
              // message, but in {18, 5} the 18 is logged as unknown and the 5 leads to the
              // email-in-use dialog.
              if (r.errorIndexes != null) {
                for (int i : r.errorIndexes)
                  if (i == 17) {
                    RegistrationFragment.log.debug("invalidCaptcha");
                    invalidCaptcha = true;
                  } else if ((i == 18) && (r.errorIndexes.length == 1)) {
                    RegistrationFragment.log.debug("genericFailure");
                    invalidUsernameError = true;
                  } else if (i == 5) {
                    RegistrationFragment.log.debug("accountExists");
                    accountExists = true;
                  }
                  else {
                    RegistrationFragment.log.debug("unknown errorCode " + i);
                  }
              }

              if (invalidUsernameError)
              {
                this.fragment.showError(this.fragment.loginActivity.getString(com.evernote.hello.R.string.cant_register) + " " + this.fragment.loginActivity.getString(com.evernote.hello.R.string.please_try_again_later));
              } else if (accountExists) {
                this.fragment.errorMessage = this.fragment.loginActivity.getString(com.evernote.hello.R.string.email_in_use_dialog);
                this.fragment.errorType = Integer.valueOf(63);
                if (this.fragment.resumed)
                  this.fragment.loginActivity.betterShowDialog(63);
                else
                  this.fragment.errorDialogPending = true;
              }
              else if (invalidCaptcha) {
                // A captcha failure shows no error: it re-reads the form and hands the values to
                // the captcha screen through the activity's intent.
                String email = this.fragment.getEmail();
                String usernamee = this.fragment.getUsername();
                String password = this.fragment.getPassword();
                this.fragment.putCredentialsInIntent(email, usernamee, password);
              } else {
                this.fragment.handleErrorCodes(r.errorIndexes);
              }
            }
          }
          else this.fragment.showError("");
        }
      }
    }
  }
}
