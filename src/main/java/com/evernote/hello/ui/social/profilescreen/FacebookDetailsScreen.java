/*
 * Drives the Facebook part of a person's profile screen: find, view and invite buttons, a progress
 * bar and a one-line info text. onShow chooses between find and view from a stored profile or the
 * owner's accounts. Each tap first checks the network and the connector; if the connector isn't
 * loaded, the tap becomes an authorization request, and FacebookMessageHandler repeats the action
 * once it succeeds. A search submits a source load, waits for it on the app executor in
 * FacebookSearchTask, and hands the result back through handler3 to FacebookSearchResultTask.
 * setupViews must run before the view methods, because it binds every view and creates handler3.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact2.Affiliation;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.CurrentPosition;
import com.evernote.hello.contact2.ProfileTasks;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.facebook.FacebookProfileService;
import com.evernote.hello.ui.encounter.SearchInSocialNetworkFragment;
import com.evernote.sdk.ui.helper.AppUtils;
import com.evernote.sdk.util.StringUtils;

import java.util.Collection;
import java.util.concurrent.Future;

public class FacebookDetailsScreen extends ProfileActionSection implements View.OnClickListener {

  /**
   * Log tag, also used by FacebookSearchTask.
   */
  static final String TAG = FacebookDetailsScreen.class.getSimpleName();
  private View fieldContainer;
  private View lineView;
  private Button findButton;
  private Button viewButton;
  private Button inviteButton;
  /**
   * Package-private so FacebookMessageHandler and FacebookSearchResultTask can hide it when an
   * authorization or a search finishes.
   */
  ProgressBar progressBar;
  private TextView infoText;
  
  /**
   * Created in setupViews with the no-argument Handler constructor, so it is bound to the Looper
   * of the thread that runs setupViews. Authorization results and the save, refresh and
   * search-result tasks are all posted to it, so they run on that thread one at a time.
   */
  Handler handler3;

  private static ContactSource facebookNetwork() {
    return ContactSource.FACEBOOK;
  }

  @Override
  public final ContactSource getSource() {
    return facebookNetwork();
  }
  
  @Override
  protected final void setupViews(final ViewGroup profileView) {        
    fieldContainer = profileView.findViewById(R.id.facebook_field);
    lineView = profileView.findViewById(R.id.facebook_line);
    // The Facebook field and its divider line are made visible every time this section is set up.
    fieldContainer.setVisibility(View.VISIBLE);
    lineView.setVisibility(View.VISIBLE);

    findButton = (Button)profileView.findViewById(R.id.facebook_find);
    viewButton = (Button)profileView.findViewById(R.id.facebook_view);
    inviteButton = (Button)profileView.findViewById(R.id.facebook_invite);
    progressBar = (ProgressBar)profileView.findViewById(R.id.facebook_find_progress);

    // All three buttons share onClick, which tells them apart by view id.
    findButton.setOnClickListener(this);
    viewButton.setOnClickListener(this);
    inviteButton.setOnClickListener(this);
    
    infoText = (TextView)profileView.findViewById(R.id.facebook_info);
    
    handler3 = new FacebookMessageHandler(this);
            
    // Starts from the idle state, where only the find button is visible.
    onHide();
  }

  @Override
  protected final void onHide() {
    // INVISIBLE keeps the space of the view and invite buttons in the layout. The info text uses
    // GONE and is cleared, so an earlier description is never shown again.
    findButton.setVisibility(View.VISIBLE);
    viewButton.setVisibility(View.INVISIBLE);
    inviteButton.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.INVISIBLE);
    
    infoText.setVisibility(View.GONE);
    infoText.setText("");
  }
  
  @Override
  protected final void onShow() {        
    SocialContact profile = null;
    // -1 means there is no timestamp, so no stored profile is looked up.
    if (getTimestamp() != -1) {
      profile = getSource().getContact(getTimestamp());
    }
    
    // A stored profile shows its description and the view button. Without one, view is offered
    // only if the owner has a Facebook account, which openProfile can fall back to.
    if (profile != null) {
      showProfile(profile);    
    } else if (getOwner().getAccounts() ==null || !getOwner().getAccounts().containsKey(getSource())) {
      findButton.setVisibility(View.VISIBLE);
      viewButton.setVisibility(View.GONE);                    
    } else {
      findButton.setVisibility(View.GONE);
      viewButton.setVisibility(View.VISIBLE);            
    }
  } 

  @Override
  public void onClick(final View v) { 
    final int viewId = v.getId();
    if (viewId == R.id.facebook_invite || viewId == R.id.facebook_find || viewId == R.id.facebook_view){        
      // When offline, the tap does nothing and no message is shown.
      if (AppUtils.checkNetworkAvailable(getContext())) {  
        // Until the connector is loaded, the tap becomes an authorization request that carries the
        // button id.
        if (!getSource().getConnector().isLoaded()) {
          requestAuthorization(viewId);                                         
        } else {        
          if (viewId == R.id.facebook_invite) { 
            // inviting does nothing for Facebook
          } else if (viewId == R.id.facebook_find) {               
              searchProfile();                                    
          } else if (viewId == R.id.facebook_view) {
            openProfile();
          }                               
        }
      }
    }
  }  
  
  @Override
  protected final void onActiveChanged(final boolean active) {
  }

  /**
   * Opens the stored profile in another activity. Nothing happens if the fragment is gone or being
   * removed.
   */
  final void openProfile() {        
    SocialContact profile = getSource().getContact(getTimestamp());
    if (getFragment() != null && !getFragment().isRemoving()) {                 
      Intent browserIntent = createIntent(getContext(), profile);
      
      // No intent came from the stored profile, for example because none is stored or its e-mail
      // is blank. A temporary contact is therefore built from the owner's Facebook account value
      // and placed in the e-mail field, because createIntent reads it from there.
      if (browserIntent == null && getOwner().getAccounts() != null && getOwner().getAccounts().containsKey(getSource())) {
        // try to build profile based on owner's data
        String simplifiedProfileUrl = ((SocialProfileItem) getOwner().getAccounts().get(getSource())).getValue();
        profile = new SocialContact(getSource());
        profile.setEmail(simplifiedProfileUrl);
        
        // createIntent also parses the last-name field with Long.valueOf. When that parse fails,
        // the account value is opened with a plain ACTION_VIEW instead.
        try {
          browserIntent = createIntent(getContext(), profile);
        } catch (final NumberFormatException e) {
          // no Facebook user id here, so the profile URL opens in the browser
          browserIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(simplifiedProfileUrl));
        }
      }
    
      if (browserIntent != null) {
        // A failed start, such as no activity for the intent, is logged and otherwise ignored.
        try {
          getFragment().startActivity(browserIntent);
        } catch (final Exception e) {              
          Log.e(TAG, "Can not open social network profile for viewing; profile url: " + (profile != null ? profile.getEmail() : " NULL") + "; browserIntent: " + browserIntent, e);
        }                             
      }                               
    }
  }

  final void searchProfile() {          
    if (getOwner() != null) {                
      progressBar.setVisibility(View.VISIBLE);
      // Captured now so the result is saved under the timestamp that started the search, even if
      // the screen's timestamp changes before the result arrives.
      final long startTime = getTimestamp();
      final Future future = ProfileTasks.submitSourceLoad(getSource(), getOwner());    
      // A null future means no load was submitted, so the spinner is hidden at once.
      if (future != null) {
        PeopleApp.getExecutor().execute(new FacebookSearchTask(this, future, startTime));    
      } else {
        progressBar.setVisibility(View.GONE);
      }
    } else {
      // Without an owner, no search runs. The results screen opens empty, prefilled with the
      // contact's name.
      showSearchResults(null, getContactName());
    }
  }    
  
  void requestAuthorization(final int actionId) {
    if (getFragment() != null && !getFragment().isRemoving()) {
      progressBar.setVisibility(View.VISIBLE);        
      // The connector reports to handler3, and FacebookMessageHandler matches the message's what
      // against the three button ids.
      getSource().getConnector().postResultTo(getFragment(), handler3, actionId);
    }
  }
    
  void showProfile(final SocialContact profile) {            
    if (getFragment() != null && !getFragment().isRemoving()) {                        
      String description = null;
      
      final CurrentPosition pos = profile.getCurrentPosition();
      // check if there's a match between current contact's company and network company
      if (!matchesContact(pos)) {
        description = getContext().getString(R.string.profile_work, pos.company);  
      }     
      
      
      // The description falls back in this order: work, job title, location, then affiliations,
      // and the first non-blank one wins. For example, a matching company, a blank job title and
      // the location "Paris" give the profile_location text.
      if (StringUtils.isBlank(description) && !StringUtils.isBlank(profile.getJobTitle())) {
        description = getContext().getString(R.string.profile_education, profile.getJobTitle());
      }

      if (StringUtils.isBlank(description) && !StringUtils.isBlank(profile.getLocation())) {
        description = getContext().getString(R.string.profile_location, profile.getLocation());
      }
      
      final String profileAffiliations = Affiliation.joinNames(profile.getAffiliations());
      if (StringUtils.isBlank(description) && !StringUtils.isBlank(profileAffiliations)) {
        description = profileAffiliations;
      }

      if (!StringUtils.isBlank(description)) {
        infoText.setText(description);
        infoText.setVisibility(View.VISIBLE);
      } else {
        infoText.setVisibility(View.GONE);
      }
            
      // Showing a profile always swaps find for view. The invite button is left as it is.
      findButton.setVisibility(View.GONE);
      viewButton.setVisibility(View.VISIBLE);             
    }
  } 
  
  @Override
  protected final boolean matchesContact(final CurrentPosition networkPosition) {
    // Having no network company counts as a match, so nothing is reported about work.
    boolean doesMatch = networkPosition == null || TextUtils.isEmpty(networkPosition.company);
    if (!doesMatch && getOwner() != null) {
      // For example, " abc " and "ABC" match after trimming and ignoring case.
      doesMatch = StringUtils.equalsTrimmedIgnoreCase(networkPosition.company, getOwner().getCompany());
    }
    
    // Reached only when there is still no match and the owner has a LinkedIn account. The stored
    // LinkedIn profile for the same timestamp supplies a second company to compare.
    if (!doesMatch && getOwner() != null && getOwner().getAccounts() != null && getOwner().getAccounts().containsKey(ContactSource.LINKEDIN)) {
      // also compare with the company of this person's LinkedIn profile
      final SocialContact profile = ContactSource.LINKEDIN.getContact(getTimestamp());
      if (profile != null) {
        final CurrentPosition profilePosition = profile.getCurrentPosition();
        if (profilePosition != null) {
          doesMatch = StringUtils.equalsTrimmedIgnoreCase(networkPosition.company, profilePosition.company);
        }
      }             
    } 
    
    return doesMatch;
  }

  
  
  void showSearchResults(final Collection<SocialContact> people, final String searchName) {
    final SearchInSocialNetworkFragment searchFragment = new SearchInSocialNetworkFragment();
    searchFragment.setPeople(people);
    // people may be null, and a null name becomes an empty string.
    searchFragment.setSearchName(searchName == null ? "" : searchName);
    searchFragment.setNetwork(getSource());
    searchFragment.setSearchClient(getSource().getSearchClient());
    searchFragment.setEncounterId(getTimestamp());
    
    // The fragment is added on top of fragment_container and put on the back stack, so back
    // returns here. This is skipped when no fragment manager is available.
    if (getFragment() != null && getFragment().getFragmentManager() != null) {    
      final String tag = SearchInSocialNetworkFragment.class.getSimpleName();
      getFragment().getFragmentManager().beginTransaction().add(R.id.fragment_container, searchFragment, tag).addToBackStack(null).commit();        
    }                
  }

  @Override
  public final String getUrl() {
    // Returns a string resource, not a web address.
    return PeopleApp.getAppContext().getString(R.string.profile_details_menu_unlink_facebook);
  }

  @Override
  public final void onContactResult(final SocialContact contact, final long timestamp) {
    // Saving and showing are posted to handler3 instead of being done here, so they run on
    // handler3's thread.
    handler3.post(new FacebookProfileSaveTask(this, timestamp, contact));    
  }
  
  @Override
  public final Intent createIntent(Context context, SocialContact contact) {
    // Returns null when there is no contact or the e-mail is blank. Otherwise the e-mail and the
    // last-name field parsed with Long.valueOf go to buildProfileIntent, and a non-numeric last
    // name throws NumberFormatException.
    return contact == null || StringUtils.isBlank(contact.getEmail()) ? 
      null : FacebookProfileService.buildProfileIntent(context, contact.getEmail(), Long.valueOf(contact.getLastName()));    
  }
  
  
  @Override
  public final String getName() {
    return PeopleApp.getAppContext().getString(R.string.take_photo_get_from_facebook);
  }
  
  @Override
  public final String getDescription() {
    return PeopleApp.getAppContext().getString(R.string.avatar_downloaded_from_facebook);
  }        
  
  @Override
  protected final void onSelectedChanged(final boolean selected) {
    // Only selecting triggers a refresh. The refresh searches only when nothing is stored and the
    // entry isn't deleted.
    if (selected) {
      handler3.post(new FacebookRefreshTask(this));
    }
  }  
  
}
