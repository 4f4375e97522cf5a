/*
 * Hosts a sign-in flow that swaps one fragment at a time into a single container: landing page,
 * login, registration, password reset or captcha. Each fragment is keyed by a tag string that also
 * names its back-stack entry. Creation removes linked contact accounts, prepares storage, then
 * starts a background bootstrap fetch. The fetch result sets the auth manager's profile and is
 * handed to the visible fragment, or else produces an error dialog or inline message. Fragment
 * changes requested while paused are queued and committed on resume, and menu, dialog and
 * activity-result callbacks are forwarded to the current fragment.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.evernote.api.type.BootstrapInfo;
import com.evernote.api.type.Business;
import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.auth.BootstrapResult;
import com.evernote.client.network.DeviceUtils;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.rawcontact.ContactLinkUtils;
import com.evernote.ui.state.FragmentPageChecker;
import com.evernote.ui.state.StateFlags;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginActivity extends BetterFragmentActivity
{
  static final logging.core.Logger logger = logging.core.LoggerFactory.getLogger(LoginActivity.class);
  public static String landingPageTag = "LandingPage";
  public static String loginTag = "Login";
  public static String registrationTag = "Registration";
  public static String resetPasswordTag = "ResetPassword";
  public static String captchaTag = "Captcha";
  /**
   * Last bootstrap result with a true status; it stays null until then, so the profile queries
   * below return false before a successful fetch.
   */
  BootstrapResult bootstrapInfo;
  protected boolean paused = false;
  /**
   * The fragment in the container; showFragment replaces it, the forwarding callbacks use it, and
   * after recreation it is read back from the container.
   */
  BaseFragment fragment = null;
  private boolean startAnimShown = false;
  // Transactions started while paused; committed in onResume()
  protected ArrayList pendingTransactions = new ArrayList();
  /**
   * At most one bootstrap fetch is tracked: starting a new one cancels the old, and destroy, or
   * stop while finishing, cancels it and clears the field.
   */
  private AsyncTask bootstrapTask = null;

  private void initWindow(Bundle savedInstanceState)
  {
    Window window = getWindow();
    if (window != null)
    {
      window.setFormat(1);
      BitmapDrawable background = (BitmapDrawable)getResources().getDrawable(R.drawable.app_background);
      background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      window.setBackgroundDrawable(background);
    }
    setContentView(R.layout.login_activity);
    // A fresh start shows the landing page; on recreation the framework restores fragments itself,
    // so only the reference is recovered below.
    if (savedInstanceState == null)
      showFragment(landingPageTag);
    if (savedInstanceState != null)
    {
      this.startAnimShown = savedInstanceState.getBoolean("startAnimShown");
      this.fragment = ((BaseFragment)getSupportFragmentManager().findFragmentById(R.id.container));
    }
    getWindow().setSoftInputMode(18);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Runs on every creation, including recreation after a configuration change, and before
    // storage is set up.
    ContactLinkUtils.removeAllHelloAccounts(PeopleApp.getAppContext());
    // Signing in fills the account's database, so the people storage is made first.
    PeopleApp.setUpStorage();
    getSupportFragmentManager().addOnBackStackChangedListener(new LoginBackStackListener(this));
    initWindow(savedInstanceState);
    // Also runs on every creation, so recreation restarts the fetch.
    startBootstrap();
    if (!this.startAnimShown)
      this.startAnimShown = true;
  }

  public final BaseFragment dismissAllDialogs()
  {
    return this.fragment;
  }

  public final void popBackStack(String tag)
  {
    getSupportFragmentManager().popBackStack(tag, 0);
  }

  private void showFragment(String tag)
  {
    // A null tag does nothing; an unknown tag throws from createFragment before anything is
    // committed or queued.
    if (tag != null)
    {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if (this.fragment != null)
        transaction.remove(this.fragment);
      this.fragment = createFragment(tag);
      transaction.add(R.id.container, this.fragment, tag);
      transaction.addToBackStack(tag);
      // Committing after state has been saved would throw, so while paused the transaction is held
      // for onResume.
      if (!this.paused)
        transaction.commit();
      else
        this.pendingTransactions.add(transaction);
    }
  }

  private static BaseFragment createFragment(String tag)
  {
    // Exact string match: navigateTo(loginTag) yields a LoginFragment, any other unlisted string
    // throws UnsupportedOperationException.
    if (tag.equals(loginTag))
      return new LoginFragment();
    if (tag.equals(registrationTag))
      return new RegistrationFragment();
    if (tag.equals(resetPasswordTag))
      return new ResetPasswordFragment();
    if (tag.equals(captchaTag))
      return new CaptchaFragment();
    if (tag.equals(landingPageTag))
      return new LandingPageFragment();
    throw new UnsupportedOperationException("Invalid fragment tag");
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putBoolean("startAnimShown", this.startAnimShown);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the current fragment receives results; fragments shown earlier do not.
    if (this.fragment != null)
      this.fragment.onActivityResult(requestCode, resultCode, data);
  }

  protected Dialog onCreateDialog(int id)
  {
    if (this.fragment != null)
      this.fragment.createDialog();
    return null;
  }

  public final void navigateTo(String tag)
  {
    showFragment(tag);
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    // Clearing first means only items the current fragment adds are shown.
    menu.clear();
    if (this.fragment != null)
      this.fragment.prepareOptionsMenu();
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);
    return this.fragment.optionsItemSelected();
  }

  public void onPause()
  {
    super.onPause();
    // From here until onResume clears it, showFragment queues instead of committing.
    this.paused = true;
  }

  public void onResume()
  {
    logger.trace();
    super.onResume();
    this.paused = false;
    StateFlags stateFlags = StateFlags.getInstance();
    getApplicationContext();
    stateFlags.needsRetry();
    // Commits run in the order they were requested, then the list is emptied so none is committed
    // twice.
    if (!this.pendingTransactions.isEmpty())
    {
      Iterator iterator = this.pendingTransactions.iterator();
      while (iterator.hasNext())
      {
        FragmentTransaction transaction = (FragmentTransaction)iterator.next();
        transaction.commit();
      }
      this.pendingTransactions.clear();
    }
  }

  protected void onStop()
  {
    super.onStop();
    // A plain stop leaves the fetch running so its result can still arrive; only a finishing
    // activity cancels here.
    if (isFinishing())
      cancelBootstrap();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // Safe to repeat after onStop because cancelBootstrap nulls the field and checks it first.
    cancelBootstrap();
  }

  private void cancelBootstrap()
  {
    if (this.bootstrapTask != null)
    {
      // cancel(true) may interrupt the worker; AsyncTask then calls onCancelled rather than
      // onPostExecute.
      this.bootstrapTask.cancel(true);
      this.bootstrapTask = null;
    }
  }

  final void exitApp()
  {
    moveTaskToBack(true);
    setResult(0);
    finish();
  }

  @Override
  protected final Dialog buildDialog(int id)
  {
    logger.trace();
    Dialog dialog = null;
    switch (id)
    {
    default:
      // Unhandled ids go to the current fragment only when FragmentPageChecker ties the id to it;
      // otherwise null is returned.
      if ((this.fragment != null) && (FragmentPageChecker.isPageOfFragment(id, this.fragment)))
      {
        Dialog fragmentDialog = this.fragment.buildDialog(id);
        if (fragmentDialog != null)
          dialog = fragmentDialog;
      }
      break;
    case 181:
      logger.trace();
      dialog = createProgressDialog(getString(R.string.contacting_server));
      break;
    case 182:
      logger.trace();
      LoginActivityRefresher refresher = new LoginActivityRefresher(this);
      String str;
      // The message tells a device with no network apart from a server-side failure.
      if (DeviceUtils.isOffline(this))
        str = getString(R.string.contacting_server_failed_network);
      else
        str = getString(R.string.contacting_server_failed);
      // The refresher is the handler for the alert's OK button.
      dialog = createAlertDialog(getString(R.string.error), str, getString(R.string.ok), refresher);
    }
    return dialog;
  }

  public final void startBootstrap()
  {
    if (this.bootstrapTask != null)
      this.bootstrapTask.cancel(true);
    this.bootstrapTask = new AsyncTask<Void, Void, BootstrapResult>()
    {
      protected void onPreExecute()
      {
        LoginActivity.logger.debug("getBootstrapInfo() - onPreExecute()");
        // The landing page reports errors inline, so the progress dialog appears only over other
        // fragments.
        if (!(LoginActivity.this.fragment instanceof LandingPageFragment))
          LoginActivity.this.betterShowDialog(181);
      }

      protected BootstrapResult doInBackground(Void[] params)
      {
        LoginActivity.logger.trace();
        AuthRequestManager authManager = AuthRequestManager.getInstance(LoginActivity.this);
        return authManager.fetchBootstrapInfo();
      }

      protected void onPostExecute(BootstrapResult result)
      {
        BootstrapResult bootstrapResult = result;
        LoginActivity.logger.trace();
        // The activity may be destroyed before the fetch ends; dialogs and fragments are then left
        // untouched.
        if (!LoginActivity.this.destroyed)
        {
          // The progress dialog is removed whether the fetch succeeded or not.
          LoginActivity.this.betterRemoveDialog(181);
          // A true status always stores the result; if its info is null it still falls through to
          // the error path below, the same as a false status.
          if (bootstrapResult.status)
          {
            LoginActivity.this.bootstrapInfo = bootstrapResult;
            BootstrapInfo info = bootstrapResult.bootstrapInfo;
            if (info != null)
            {
              // The first profile becomes the active one until selectOtherBusiness changes it.
              Business profile = info.getProfiles().get(0);
              AuthRequestManager.getInstance(LoginActivity.this).setProfile(profile);
              if (LoginActivity.this.fragment != null)
                LoginActivity.this.fragment.setBootstrapInfo(info);
              return;
            }
          }
          // Away from the landing page, failures raise the error dialog; on the landing page the
          // text goes to showBootstrapError instead.
          if ((LoginActivity.this.fragment == null) || (!(LoginActivity.this.fragment instanceof LandingPageFragment)))
          {
            LoginActivity.this.betterShowDialog(182);
            return;
          }
          String str;
          if (DeviceUtils.isOffline(LoginActivity.this))
            str = LoginActivity.this.getString(R.string.contacting_server_failed_network);
          else
            str = LoginActivity.this.getString(R.string.contacting_server_failed);
          ((LandingPageFragment)LoginActivity.this.fragment).showBootstrapError(str);
        }
      }
    };
    this.bootstrapTask.execute(new Void[0]);
  }

  /**
   * Null until a fetch has returned a true status.
   */
  public final BootstrapResult getBootstrapInfo()
  {
    return this.bootstrapInfo;
  }

  /**
   * Switches only when info.getProfiles().size() exceeds 1; returns false if nothing is loaded or
   * every entry matches the current profile.
   */
  final boolean selectOtherBusiness()
  {
    boolean switched = false;
    AuthRequestManager authManager = AuthRequestManager.getInstance(this);
    BootstrapResult bootstrapResult = getBootstrapInfo();
    if (bootstrapResult != null)
    {
      BootstrapInfo info = bootstrapResult.bootstrapInfo;
      if (info != null)
      {
        int profileCount = info.getProfiles().size();
        if (profileCount > 1)
        {
          // Example: with profiles [A, B] and current A it switches to B, and with current B it
          // switches to A, so repeated calls alternate.
          Business currentProfile = authManager.getProfile();
          Iterator iterator = info.getProfiles().iterator();
          // Switch to the first profile that differs from the current one
          while (iterator.hasNext())
          {
            Business profile = (Business)iterator.next();
            if (!profile.equals(currentProfile))
            {
              authManager.setProfile(profile);
              switched = true;
              break;
            }
          }
        }
      }
    }
    return switched;
  }

  /**
   * True only when info.getProfiles().size() exceeds 1 and the first entry is null or matches the
   * current profile.
   */
  final boolean isPrimaryBusinessSelected()
  {
    boolean selected = false;
    BootstrapResult bootstrapResult = getBootstrapInfo();
    AuthRequestManager authManager = AuthRequestManager.getInstance(this);
    Business currentProfile = authManager.getProfile();
    if (bootstrapResult != null)
    {
      BootstrapInfo info = bootstrapResult.bootstrapInfo;
      if (info != null)
      {
        int profileCount = bootstrapResult.bootstrapInfo.getProfiles().size();
        if (profileCount > 1)
        {
          // Example: with profiles [A, B], current A gives true and current B gives false; a
          // single profile [A] gives false even when A is current.
          Business firstProfile = bootstrapResult.bootstrapInfo.getProfiles().get(0);
          if (firstProfile == null)
          {
            selected = true;
          }
          else if (firstProfile.equals(currentProfile))
          {
            selected = true;
          }
        }
      }
    }
    return selected;
  }

  /**
   * Only the first entry is checked, and only when info.getProfiles().size() exceeds 1, so a single
   * matching entry still gives false.
   */
  final boolean isEvernoteChina()
  {
    boolean china = false;
    BootstrapResult bootstrapResult = getBootstrapInfo();
    AuthRequestManager authManager = AuthRequestManager.getInstance(this);
    Business currentProfile = authManager.getProfile();
    if (bootstrapResult != null)
    {
      BootstrapInfo info = bootstrapResult.bootstrapInfo;
      if (info != null)
      {
        int profileCount = bootstrapResult.bootstrapInfo.getProfiles().size();
        if (profileCount > 1)
        {
          Business firstProfile = bootstrapResult.bootstrapInfo.getProfiles().get(0);
          // The literal is the receiver of equals, so a null name gives false rather than
          // throwing.
          if ("Evernote-China".equals(firstProfile.getName()))
            china = true;
        }
      }
    }
    return china;
  }
}
