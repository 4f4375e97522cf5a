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

/**
 * Hosts the login flow as one fragment at a time in R.id.container, tracked in fragment, and runs
 * the bootstrap request in the background while that flow is shown.
 */
public class LoginActivity extends BetterFragmentActivity
{
  static final b.c.b_2 logger = b.c.c.a(LoginActivity.class);
  public static String landingPageTag = "LandingPage";
  public static String loginTag = "Login";
  public static String registrationTag = "Registration";
  public static String resetPasswordTag = "ResetPassword";
  public static String captchaTag = "Captcha";
  BootstrapResult bootstrapInfo;
  protected boolean paused = false;
  BaseFragment fragment = null;
  private boolean startAnimShown = false;
  // Transactions started while paused; committed in onResume()
  protected ArrayList pendingTransactions = new ArrayList();
  private AsyncTask bootstrapTask = null;

  private void initWindow(Bundle paramBundle)
  {
    Window localWindow = getWindow();
    if (localWindow != null)
    {
      localWindow.setFormat(1);
      BitmapDrawable localBitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.app_background);
      localBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      localWindow.setBackgroundDrawable(localBitmapDrawable);
    }
    setContentView(R.layout.login_activity);
    // Only a fresh start shows the landing page; after re-creation the startAnimShown flag and the
    // fragment reference are read back instead.
    if (paramBundle == null)
      showFragment(landingPageTag);
    if (paramBundle != null)
    {
      this.startAnimShown = paramBundle.getBoolean("startAnimShown");
      this.fragment = ((BaseFragment)getSupportFragmentManager().findFragmentById(R.id.container));
    }
    getWindow().setSoftInputMode(18);
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // This runs on every creation, including re-creation.
    ContactLinkUtils.removeAllHelloAccounts(PeopleApp.getAppContext());
    // Signing in fills the account's database, so the people storage is made first.
    PeopleApp.setUpStorage();
    getSupportFragmentManager().addOnBackStackChangedListener(new LoginBackStackListener(this));
    initWindow(paramBundle);
    startBootstrap();
    if (!this.startAnimShown)
      this.startAnimShown = true;
  }

  public final BaseFragment dismissAllDialogs()
  {
    return this.fragment;
  }

  public final void popBackStack(String paramString)
  {
    getSupportFragmentManager().popBackStack(paramString, 0);
  }

  private void showFragment(String paramString)
  {
    // A null tag is ignored and changes nothing.
    if (paramString != null)
    {
      FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
      // The previous fragment is passed to the same transaction before the new one is added, so
      // both steps happen together and are recorded under the new tag.
      if (this.fragment != null)
        localFragmentTransaction.remove(this.fragment);
      this.fragment = createFragment(paramString);
      localFragmentTransaction.add(R.id.container, this.fragment, paramString);
      localFragmentTransaction.addToBackStack(paramString);
      // While paused the transaction is queued instead of run, since committing after state has
      // been saved throws; onResume() runs the queue.
      if (!this.paused)
        localFragmentTransaction.commit();
      else
        this.pendingTransactions.add(localFragmentTransaction);
    }
  }

  private static BaseFragment createFragment(String paramString)
  {
    if (paramString.equals(loginTag))
      return new LoginFragment();
    if (paramString.equals(registrationTag))
      return new RegistrationFragment();
    if (paramString.equals(resetPasswordTag))
      return new ResetPasswordFragment();
    if (paramString.equals(captchaTag))
      return new CaptchaFragment();
    if (paramString.equals(landingPageTag))
      return new LandingPageFragment();
    // Any tag other than the five above throws; tags are compared with equals, so reassigning a
    // tag field changes which name maps to which fragment.
    throw new UnsupportedOperationException("Invalid fragment tag");
  }

  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    paramBundle.putBoolean("startAnimShown", this.startAnimShown);
  }

  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if (this.fragment != null)
      this.fragment.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  /**
   * Always returns null; the fragment's createDialog() runs only for its side effects.
   */
  protected Dialog onCreateDialog(int paramInt)
  {
    if (this.fragment != null)
      this.fragment.createDialog();
    return null;
  }

  public final void navigateTo(String paramString)
  {
    showFragment(paramString);
  }

  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    super.onPrepareOptionsMenu(paramMenu);
    // Cleared each time so only the current fragment's items appear; returning true keeps the menu
    // shown.
    paramMenu.clear();
    if (this.fragment != null)
      this.fragment.prepareOptionsMenu();
    return true;
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    super.onOptionsItemSelected(paramMenuItem);
    return this.fragment.optionsItemSelected();
  }

  public void onPause()
  {
    super.onPause();
    this.paused = true;
  }

  public void onResume()
  {
    logger.a();
    super.onResume();
    this.paused = false;
    StateFlags localStateFlags = StateFlags.getInstance();
    getApplicationContext();
    localStateFlags.needsRetry();
    // Queued transactions run in the order they were queued, then the queue is emptied so none
    // runs twice.
    if (!this.pendingTransactions.isEmpty())
    {
      Iterator localIterator = this.pendingTransactions.iterator();
      while (localIterator.hasNext())
      {
        FragmentTransaction localFragmentTransaction = (FragmentTransaction)localIterator.next();
        localFragmentTransaction.commit();
      }
      this.pendingTransactions.clear();
    }
  }

  protected void onStop()
  {
    super.onStop();
    // Cancel only when finishing here; onDestroy() cancels in every case.
    if (isFinishing())
      cancelBootstrap();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    cancelBootstrap();
  }

  private void cancelBootstrap()
  {
    if (this.bootstrapTask != null)
    {
      this.bootstrapTask.cancel(true);
      // Reset so later cancel calls do nothing.
      this.bootstrapTask = null;
    }
  }

  final void exitApp()
  {
    moveTaskToBack(true);
    // 0 is RESULT_CANCELED.
    setResult(0);
    finish();
  }

  @Override
  protected final Dialog buildDialog(int paramInt)
  {
    logger.a();
    Dialog localObject = null;
    // 181 is the progress dialog and 182 the error alert; any other id is built by the current
    // fragment, and only when that id belongs to its page, otherwise null.
    switch (paramInt)
    {
    default:
      if ((this.fragment != null) && (FragmentPageChecker.isPageOfFragment(paramInt, this.fragment)))
      {
        Dialog localDialog = this.fragment.buildDialog(paramInt);
        if (localDialog != null)
          localObject = localDialog;
      }
      break;
    case 181:
      logger.a();
      localObject = createProgressDialog(getString(R.string.contacting_server));
      break;
    case 182:
      logger.a();
      LoginActivityRefresher localLoginActivityRefresher = new LoginActivityRefresher(this);
      String str;
      if (DeviceUtils.isOffline(this))
        str = getString(R.string.contacting_server_failed_network);
      else
        str = getString(R.string.contacting_server_failed);
      localObject = createAlertDialog(getString(R.string.error), str, getString(R.string.ok), localLoginActivityRefresher);
    }
    return localObject;
  }

  public final void startBootstrap()
  {
    // Cancelling the earlier task keeps only one request live; a cancelled AsyncTask never reaches
    // onPostExecute, so a stale result cannot overwrite a newer one.
    if (this.bootstrapTask != null)
      this.bootstrapTask.cancel(true);
    this.bootstrapTask = new AsyncTask<Void, Void, BootstrapResult>()
    {
      protected void onPreExecute()
      {
        LoginActivity.logger.a("getBootstrapInfo() - onPreExecute()");
        // The landing page reports failures itself, so it gets no progress dialog.
        if (!(LoginActivity.this.fragment instanceof LandingPageFragment))
          LoginActivity.this.betterShowDialog(181);
      }

      protected BootstrapResult doInBackground(Void[] paramArrayOfVoid)
      {
        LoginActivity.logger.a();
        AuthRequestManager localAuthRequestManager = AuthRequestManager.getInstance(LoginActivity.this);
        return localAuthRequestManager.getBootstrapInfo2();
      }

      protected void onPostExecute(BootstrapResult paramBootstrapResult)
      {
        BootstrapResult localBootstrapResult1 = paramBootstrapResult;
        LoginActivity.logger.a();
        // The result can arrive after the activity is gone; then nothing is touched.
        if (!LoginActivity.this.destroyed)
        {
          LoginActivity.this.betterRemoveDialog(181);
          if (localBootstrapResult1.status)
          {
            LoginActivity.this.bootstrapInfo = localBootstrapResult1;
            BootstrapInfo localBootstrapInfo = localBootstrapResult1.bootstrapInfo;
            if (localBootstrapInfo != null)
            {
              // The first entry becomes the active profile, so this needs a non-empty list.
              Business localBusiness = (Business)localBootstrapInfo.getProfiles().get(0);
              AuthRequestManager.getInstance(LoginActivity.this).setProfile(localBusiness);
              if (LoginActivity.this.fragment != null)
                LoginActivity.this.fragment.setBootstrapInfo(localBootstrapInfo);
              return;
            }
          }
          // A failed result and a successful one without bootstrap info both reach here. Pages
          // other than the landing page get dialog 182.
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
          ((LandingPageFragment)LoginActivity.this.fragment).showBootstrapError2(str);
        }
      }
    };
    this.bootstrapTask.execute(new Void[0]);
  }

  public final BootstrapResult getBootstrapInfo()
  {
    return this.bootstrapInfo;
  }

  /**
   * Switches only when localBootstrapInfo.getProfiles().size() exceeds 1; returns false if nothing is loaded or
   * every entry matches the current profile.
   */
  final boolean selectOtherBusiness()
  {
    boolean bool1 = false;
    AuthRequestManager localAuthRequestManager = AuthRequestManager.getInstance(this);
    BootstrapResult localBootstrapResult = getBootstrapInfo();
    if (localBootstrapResult != null)
    {
      BootstrapInfo localBootstrapInfo = localBootstrapResult.bootstrapInfo;
      if (localBootstrapInfo != null)
      {
        int i = localBootstrapInfo.getProfiles().size();
        if (i > 1)
        {
          Business localBusiness1 = localAuthRequestManager.getProfile();
          Iterator localIterator = localBootstrapInfo.getProfiles().iterator();
          // Switch to the first profile that differs from the current one
          while (localIterator.hasNext())
          {
            Business localBusiness2 = (Business)localIterator.next();
            if (!localBusiness2.equals(localBusiness1))
            {
              localAuthRequestManager.setProfile(localBusiness2);
              bool1 = true;
              break;
            }
          }
        }
      }
    }
    return bool1;
  }

  /**
   * True only when localBootstrapInfo.getProfiles().size() exceeds 1 and the first entry is null or matches the
   * current profile.
   */
  final boolean isPrimaryBusinessSelected()
  {
    boolean bool1 = false;
    BootstrapResult localBootstrapResult = getBootstrapInfo();
    AuthRequestManager localAuthRequestManager = AuthRequestManager.getInstance(this);
    Business localBusiness1 = localAuthRequestManager.getProfile();
    if (localBootstrapResult != null)
    {
      BootstrapInfo localBootstrapInfo = localBootstrapResult.bootstrapInfo;
      if (localBootstrapInfo != null)
      {
        int i = localBootstrapResult.bootstrapInfo.getProfiles().size();
        if (i > 1)
        {
          Business localBusiness2 = (Business)localBootstrapResult.bootstrapInfo.getProfiles().get(0);
          if (localBusiness2 == null)
          {
            bool1 = true;
          }
          else if (localBusiness2.equals(localBusiness1))
          {
            bool1 = true;
          }
        }
      }
    }
    return bool1;
  }

  /**
   * Only the first entry is checked, and only when localBootstrapInfo.getProfiles().size() exceeds 1, so a single
   * matching entry still gives false.
   */
  final boolean isEvernoteChina()
  {
    boolean bool1 = false;
    BootstrapResult localBootstrapResult = getBootstrapInfo();
    AuthRequestManager localAuthRequestManager = AuthRequestManager.getInstance(this);
    Business localBusiness = localAuthRequestManager.getProfile();
    if (localBootstrapResult != null)
    {
      BootstrapInfo localBootstrapInfo = localBootstrapResult.bootstrapInfo;
      if (localBootstrapInfo != null)
      {
        int i = localBootstrapResult.bootstrapInfo.getProfiles().size();
        if (i > 1)
        {
          Business localBusiness2 = (Business)localBootstrapResult.bootstrapInfo.getProfiles().get(0);
          if ("Evernote-China".equals(localBusiness2.getName()))
            bool1 = true;
        }
      }
    }
    return bool1;
  }
}
