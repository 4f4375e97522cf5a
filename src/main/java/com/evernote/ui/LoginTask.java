/*
 * Signs in with a username and password for the fragment and passes the result to
 * handleLoginStatus. onPreExecute marks busyState as logging in, and handleLoginStatus clears that
 * flag. If the fragment is stopped when the result arrives and the task was not cancelled,
 * onPostExecute stores a replay of itself in pendingResult and does nothing else. Otherwise it
 * removes progress dialog 61 and, unless cancelled, hands the result on.
 */
package com.evernote.ui;

import android.os.AsyncTask;

import com.evernote.client.auth.PasswordLoginResult;

class LoginTask extends AsyncTask<Void, Void, PasswordLoginResult>
{
  LoginTask(RegistrationFragment rf, String un, String pwd)
  {
    this.fragment = rf;
    this.username = un;
    this.password = pwd;
  }

  protected void onPreExecute() {
    RegistrationFragment.log.debug("login() - onPreExecute()");
    this.fragment.busyState.setLoggedIn(true);
  }

  final RegistrationFragment fragment;
  final String username;
  final String password;

  protected PasswordLoginResult doInBackground(Void[] params)
  {
    RegistrationFragment.log.debug("login() - doInBackground()");
    RegistrationFragment.log.debug("signIn()::username=" + this.username);
    return this.fragment.authClient.login(this.username, this.password);
  }

  protected void onPostExecute(PasswordLoginResult response)
  {
    String str = "login() - onPostExecute() response=" + response;
    RegistrationFragment.log.trace();

    if ((this.fragment.stopped) && (!isCancelled()))
      this.fragment.pendingResult = () -> onPostExecute(response);
    if ((!this.fragment.stopped) && (this.fragment.loginActivity != null)) {
      this.fragment.errorType = null;
      // The progress dialog is removed even for a cancelled task, so it does not stay on screen.
      this.fragment.loginActivity.betterRemoveDialog(61);
      if (!isCancelled())
        this.fragment.handleLoginStatus(response);
    }
  }
}
