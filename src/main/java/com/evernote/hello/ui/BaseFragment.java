/*
 * Base fragment that records its host activity on attach, runs a connectivity check list on
 * demand, and builds the app's alert and progress dialogs from integer type codes. It tracks
 * whether instance state has been saved, so callers can avoid fragment transactions after that
 * point. It also passes PeopleActivity's static keep-back-stack flag through its lifecycle:
 * onResume takes the flag and clears it, and onPause puts the taken value back. Subclasses
 * override consumeBackPress to claim back presses, as ActionBarFragment does.
 */
package com.evernote.hello.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.hello.util.AccountRefresher;
import com.evernote.sdk.network.CheckFailedException;
import com.evernote.sdk.network.CheckList;
import com.evernote.sdk.network.ConnectivityCheck;

/**
 * Base for app fragments; keeps the attached activity, a network check list, and the shared
 * keep-back-stack flag between onResume() and onPause().
 */
public class BaseFragment
    extends Fragment {
  /**
   * Set in onAttach and read by dialogs, listeners and subclasses; null before the first attach.
   */
  public Activity activity;
  /**
   * The list belongs to the fragment object, so each onAttach adds one more ConnectivityCheck to
   * it.
   */
  private CheckList networkNotifier = new CheckList();
  /**
   * Holds the keep-back-stack value taken in onResume until onPause writes it back.
   */
  private boolean savedActivityFlag = false;
  private boolean stateSaved = false;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Stored before the check is built, because ConnectivityCheck is given this.activity.
    this.activity = activity;
    networkNotifier
        .addCheck(new ConnectivityCheck(this.activity, R.string.network_is_unreachable));
  }

  /**
   * Final, so no subclass can skip clearing the saved-state mark here.
   */
  @Override
  public final void onStart() {
    super.onStart();
    stateSaved = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    stateSaved = false;
    // Takes the shared flag into this fragment and resets it to false; onPause() writes the saved
    // value back, so a true set by showConnectFragment survives until this fragment's onPause().
    savedActivityFlag = PeopleActivity.isKeepBackStack();
    PeopleActivity.setKeepBackStack(false);
    // Runs on every resume of this fragment and of any subclass that calls super.onResume().
    AccountRefresher.refresh();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Worked case: the flag is true when this fragment resumes, so savedActivityFlag becomes true
    // and the shared flag reads false while it is resumed; here it goes back to true.
    PeopleActivity.setKeepBackStack(savedActivityFlag);
  }

  /**
   * True between onSaveInstanceState and the next onStart or onResume, when fragment transactions
   * would be lost.
   */
  public final boolean isStateSaved() {
    return stateSaved;
  }

  /**
   * Same reference as the public activity field, so also null before onAttach.
   */
  public final Activity getHostActivity() {
    return this.activity;
  }

  /**
   * Builds a dialog for dialogType without showing it. Types 1, 3 and 13 give indeterminate,
   * non-cancelable progress dialogs; the rest give error alerts titled from resources with msg as
   * body. Any other code, such as 0 or 10, returns null, so callers check before showing.
   */
  public Dialog createDialog(int dialogType, String msg) {

    AlertDialog dlg;

    switch (dialogType) {
      case 1: {
        // Fixed authenticating text; msg is not used.
        ProgressDialog dialog = new ProgressDialog(this.activity);
        dialog.setMessage(this.activity.getString(R.string.authenticating));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dlg = dialog;
      }
      break;

      case 2: {
        // Every error alert follows this pattern: a title per type, msg as body, the alert icon,
        // and OK and cancel listeners that each just dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.login_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new LoginErrorOkListener(this));
        builder.setOnCancelListener(new LoginErrorCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 3: {
        // Fixed please-wait text; msg is not used.
        ProgressDialog dialog = new ProgressDialog(this.activity);
        dialog.setMessage(this.activity.getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dlg = dialog;
      }
      break;

      case 4: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.register_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new RegisterErrorOkListener(this));
        builder.setOnCancelListener(new RegisterErrorCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 5: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.create_profile_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new CreateProfileOkListener(this));
        builder.setOnCancelListener(new CreateProfileCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 6: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.validation_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new ValidationErrorOkListener(this));
        builder.setOnCancelListener(new ValidationErrorCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 7: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.update_profile_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new UpdateProfileOkListener(this));
        builder.setOnCancelListener(new UpdateProfileCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 8: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.create_encounter_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new CreateEncounterOkListener(this));
        builder.setOnCancelListener(new CreateEncounterCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 9: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.create_contact_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new CreateContactOkListener(this));
        builder.setOnCancelListener(new CreateContactCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 11: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.load_profile_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new LoadProfileOkListener(this));
        builder.setOnCancelListener(new LoadProfileCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 12: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.reset_password_error);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new ResetPasswordOkListener(this));
        builder.setOnCancelListener(new ResetPasswordCancelListener(this));
        dlg = builder.create();
      }
      break;

      case 13: {
        // Like types 1 and 3, but the caller chooses the text through msg.
        ProgressDialog dialog = new ProgressDialog(this.activity);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dlg = dialog;
      }
      break;

      case 14: {
        // Only an OK button and no cancel listener; a back press cancels the alert, which
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(com.evernote.hello.R.string.network_issue);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(com.evernote.hello.R.string.ok, new NetworkIssueOkListener(this));
        dlg = builder.create();
      }
      break;

      default: {
        dlg = null;
      }
      break;
    }
    return dlg;
  }

  /**
   * Declines the back press; ActionBarFragment overrides it to close its more menu or fall back to
   * handleBackFallback.
   */
  public boolean consumeBackPress() {
    return false;
  }

  public final void verifyNetwork() throws CheckFailedException {
    // Holds only the checks added in onAttach, so before attach it has none to run.
    networkNotifier.runChecks();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Cleared again by onStart() and onResume().
    stateSaved = true;
    // The mark is set before the superclass saves state.
    super.onSaveInstanceState(outState);
  }

}
