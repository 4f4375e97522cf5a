/*
 * Shows the owner's Facebook sign-in state as a table row with a status text and a progress bar.
 * When signed in, tapping the row asks for confirmation and hands sign-out to
 * FacebookSignOutListener. When signed out, it checks the network, shows the spinner and asks the
 * connector to sign in, with the result going to FacebookHandler as message 703. FacebookHandler
 * then calls onSelectedChanged, which clears the spinner and rewrites the status from the
 * connector's state.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.sdk.network.CheckFailedException;
import com.evernote.sdk.util.AppUtils;

public final class FacebookProfileScreen extends SocialNetworkScreen implements View.OnClickListener {

  /**
   * Target for the connector's results, created in setupViews. FacebookSignOutListener also posts
   * through it.
   */
  Handler handler;

  private static ContactSource facebookNetwork() {
    return ContactSource.FACEBOOK;
  }

  @Override
  public final ContactSource getSource() {
    return facebookNetwork();
  }

  @Override
  public final String getName() {
    return PeopleApp.getAppContext().getString(R.string.take_photo_get_my_photo_from_facebook);
  }

  @Override
  public final String getDescription() {
    return PeopleApp.getAppContext().getString(R.string.avatar_downloaded_from_facebook);
  }

  @Override
  protected final void setupViews(final ViewGroup profileView) {
    // Created before the row gets its click listener, so a tap never finds it null.
    handler = new FacebookHandler(this);

    rowView = (TableRow)profileView.findViewById(R.id.social_facebook_row);
    statusView = (TextView)profileView.findViewById(R.id.social_facebook_status);
    progressView = (ProgressBar)profileView.findViewById(R.id.social_facebook_progress);

    rowView.setVisibility(View.VISIBLE);
    
    rowView.setOnClickListener(this);
  }

  @Override
  protected final void onShow() {
    // The status text depends only on whether the connector is loaded.
    if (getSource().getConnector().isLoaded()) {
      statusView.setText(getContext().getString(R.string.authorized));
    } else {
      statusView.setText(getContext().getString(R.string.not_authorized));
    }
  }

  @Override
  protected final void onHide() {
  }

  @Override
  protected final void onActiveChanged(final boolean active) {
  }

  @Override
  public final void onClick(final View v) {
    switch (v.getId()) {
      case R.id.social_facebook_row:
        // Hides the keyboard before a dialog or the sign-in flow takes over.
        AppUtils.hideKeyboard(PeopleApp.getAppContext(), statusView);
        if (getSource().getConnector().isLoaded()) {
          final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getFragment().getHostActivity()).setMessage(R.string.owner_facebook_logout_msg);
          final DialogInterface.OnClickListener listener = new FacebookSignOutListener(this);
          alertBuilder.setPositiveButton(R.string.owner_facebook_logout_btn, listener);
          alertBuilder.setNegativeButton(R.string.cancel, null);
          // Cancel just closes the dialog. Only the positive button reaches
          // FacebookSignOutListener.
          alertBuilder.create().show();
        } else {                
          try {
            // Throws CheckFailedException when the network check fails. Its message is shown as a
            // long toast, and the spinner is never started.
            getFragment().verifyNetwork();
            if (getFragment() != null) {    
              setLoading(true);
              getSource().getConnector().postResultTo(getFragment(), handler, 703);
            }
          } catch (CheckFailedException e) {
            Toast.makeText(PeopleApp.getAppContext(), e.getMessage(), Toast.LENGTH_LONG).show();
          }                
        }
        break;
      default: break;
    }
  }

  @Override
  protected final void onSelectedChanged(final boolean selected) {
    // The selected flag is ignored: any result only ends the loading state and refreshes the text.
    setLoading(false);
    onShow();
  }

  @Override
  public final String getUnlinkMessage() {
    return PeopleApp.getAppContext().getString(R.string.create_profile_updated_from_facebook);
  }
  
}
