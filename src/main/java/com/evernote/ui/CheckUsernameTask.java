/*
 * Checks in the background whether a username is free and shows the answer on the registration
 * form. doInBackground asks the fragment's authClient, and onPostExecute runs on the UI thread. It
 * changes the form only while the fragment is not stopped, the task is not cancelled and the
 * activity is present. A result is applied only if the field still holds the same trimmed,
 * lower-cased username, so an answer for earlier text is ignored. A taken name also sets
 * usernameTaken, which register() checks before registering.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import logging.core.Logger;

import com.evernote.client.auth.UsernameCheckResult;

class CheckUsernameTask extends AsyncTask<Void, Void, UsernameCheckResult>
{
  CheckUsernameTask(RegistrationFragment rf, String username)
  {
    this.fragment = rf;
    this.username = username;
  }

  final RegistrationFragment fragment;
  final String username;

  protected UsernameCheckResult doInBackground(Void[] params)
  {
    RegistrationFragment.log.debug("checkUsername() - doInBackground()");
    return this.fragment.authClient.checkUsername(this.username);
  }

  protected void onPostExecute(UsernameCheckResult response)
  {
    Logger logger = RegistrationFragment.log;
    logger.trace();
    if ((!this.fragment.stopped) && (!isCancelled()) && (this.fragment.loginActivity != null))
    {
      RegistrationFragment.log.trace();

      // A null response, or one with status false, changes nothing and leaves the field's icons as
      // they were.
      if ((response != null) && (response.status))
        if (!response.taken) {
          RegistrationFragment.log.trace();
          // ignore results for a username that has since been edited
          if (this.fragment.getUsername().equals(this.username)) {
            this.fragment.setFieldValid(com.evernote.hello.R.id.username, true);
            this.fragment.usernamePopup.setVisibility(8);
          }
        }
        else {
          RegistrationFragment.log.trace();
          if (this.fragment.getUsername().equals(this.username)) {
            this.fragment.usernameTaken = true;
            this.fragment.setFieldValid(com.evernote.hello.R.id.username, false);
            String errStr = this.fragment.getUsernameErrorMessage(response.errorCode);
            this.fragment.usernamePopup.setText(errStr);
            if (this.fragment.usernameField.hasFocus())
              this.fragment.usernamePopup.setVisibility(0);
          }
        }
    }
  }
}
