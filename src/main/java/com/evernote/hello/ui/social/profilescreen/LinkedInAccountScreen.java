/*
 * Uses a single handler as the target for both the sign-in request (703) and the sign-out
 * listener's request (704). onSelectedChanged ends the loading state and rebuilds the status text,
 * whatever flag it is given. The status text depends only on whether the connector is loaded, so
 * it can be refreshed at any time without extra state. A sign-in tap can stop early in
 * verifyNetwork, which shows the check's message as a toast and leaves the spinner off.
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

/**
 * Row on the owner's profile showing whether LinkedIn is signed in; tapping it signs in, or asks
 * before signing out. LinkedIn version of FacebookProfileScreen: the same sign-in and sign-out flow
 * with LinkedIn ids and strings. LinkedInProfileScreen is the LinkedIn section of a person's
 * details (find, view, invite).
 */
public final class LinkedInAccountScreen extends SocialNetworkScreen implements View.OnClickListener {

  /**
   * Set in setupViews to a LinkedInHandler. It receives the 703 result of the sign-in request and
   * is the target LinkedInSignOutListener posts 704 to.
   */
  Handler handler;

  private static ContactSource linkedInNetwork() {
    return ContactSource.LINKEDIN;
  }

  @Override
  public final ContactSource getSource() {
    return linkedInNetwork();
  }
  
  @Override
  public final String getName() {
    return PeopleApp.getAppContext().getString(R.string.take_photo_get_my_photo_from_linkedin);
  }
  
  @Override
  public final String getDescription() {
    return PeopleApp.getAppContext().getString(R.string.avatar_downloaded_from_linkedin);
  }

  @Override
  protected final void setupViews(final ViewGroup profileView) {
    // Created before the row gets its click listener, so a tap never finds it null.
    handler = new LinkedInHandler(this);

    rowView = (TableRow)profileView.findViewById(R.id.social_linkedin_row); 
    statusView = (TextView)profileView.findViewById(R.id.social_linkedin_status);
    progressView = (ProgressBar)profileView.findViewById(R.id.social_linkedin_progress);

    rowView.setOnClickListener(this);
  }
  
  @Override
  protected final void onShow() {
    // Loaded means authorized; nothing else is checked.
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
      case R.id.social_linkedin_row:
        // Hides the soft keyboard against statusView before a dialog or the sign-in flow starts.
        AppUtils.hideKeyboard(PeopleApp.getAppContext(), statusView);
        // When signed in, sign-out needs confirmation. Cancel just closes the dialog, and only the
        // positive button reaches LinkedInSignOutListener.
        if (getSource().getConnector().isLoaded()) {
          final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getFragment().getHostActivity()).setMessage(R.string.owner_linkedin_logout_msg);
          final DialogInterface.OnClickListener listener = new LinkedInSignOutListener(this);
          alertBuilder.setPositiveButton(R.string.owner_linkedin_logout_btn, listener);
          alertBuilder.setNegativeButton(R.string.cancel, null);
          alertBuilder.create().show();
        } else {                
          try {
            // Throws CheckFailedException when the network check fails. The toast below then shows
            // its message, and the spinner is never started.
            getFragment().verifyNetwork();
            if (getFragment() != null) {    
              setLoading(true);
              // Shows the spinner, then asks the connector to report the sign-in result to handler
              // as 703.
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
    // The selected flag is ignored: the loading state always ends and the status text is rebuilt.
    setLoading(false);
    onShow();
  }

  @Override
  public final String getUnlinkMessage() {
    return PeopleApp.getAppContext().getString(R.string.create_profile_updated_from_linkedin);
  }
  
}
