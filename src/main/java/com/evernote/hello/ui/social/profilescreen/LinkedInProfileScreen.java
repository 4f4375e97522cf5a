/*
 * LinkedIn section of a contact's profile screen: it shows the matched member's position and
 * connection degree and offers find, view and invite buttons. onShow picks the button layout from
 * a stored contact for the timestamp or from the owner's accounts. Find submits a source load and
 * gives the Future to LinkedInSearchTask on the app executor. A tap made with network but before
 * the source has loaded is parked with the load listener along with handler2. Most UI updates are
 * skipped once the fragment is null or being removed.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.CurrentPosition;
import com.evernote.hello.contact2.ProfileTasks;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contactsearch.LinkedInContactSearch;
import com.evernote.hello.contactsearch.linkedin.response.LinkedInResponse;
import com.evernote.hello.ui.encounter.SearchInSocialNetworkFragment;
import com.evernote.sdk.ui.helper.AppUtils;
import com.evernote.sdk.util.StringUtils;

import java.util.Collection;
import java.util.concurrent.Future;

public class LinkedInProfileScreen extends ProfileActionSection implements View.OnClickListener {
    static final String TAG = LinkedInProfileScreen.class.getSimpleName();
    private Button findButton;
    /**
     * Created in setupViews as a LinkedInMessageHandler; it goes to the load listener for parked
     * taps and receives the refresh task posted on selection.
     */
    Handler handler2;
    Button inviteButton;
    /**
     * Filled lazily by getMember or directly by startProfileLookup; onHide clears it.
     */
    private SocialContact member;
    private TextView distanceText;
    private TextView infoText;
    ProgressBar progressBar;
    private Button viewButton;

    public LinkedInProfileScreen() {
    }

    private static ContactSource linkedInSource() {
        return ContactSource.LINKEDIN;
    }

    @Override
    public final ContactSource getSource() {
        return linkedInSource();
    }

    @Override
    protected final void setupViews(ViewGroup viewGroup) {
        // handler2 must exist before any click or selection change, since showFindProgress and
        // onSelectedChanged both use it.
        this.handler2 = new LinkedInMessageHandler(this);

        this.inviteButton = (Button) viewGroup.findViewById(R.id.linked_in_invite);
        this.findButton = (Button) viewGroup.findViewById(R.id.linked_in_find);
        this.viewButton = (Button) viewGroup.findViewById(R.id.linked_in_view);
        this.progressBar = (ProgressBar) viewGroup.findViewById(R.id.linked_in_find_progress);
        this.inviteButton.setOnClickListener(this);
        this.findButton.setOnClickListener(this);
        this.viewButton.setOnClickListener(this);
        this.infoText = (TextView) viewGroup.findViewById(R.id.linked_in_info);
        this.distanceText = (TextView) viewGroup.findViewById(R.id.linked_in_distance);
    }

    @Override
    public final void onHide() {
        // Resets to the initial state: only find visible, both texts empty, and the cached member
        // dropped so the next onShow reloads it.
        this.infoText.setText("");
        this.distanceText.setText("");
        this.findButton.setVisibility(View.VISIBLE);
        this.viewButton.setVisibility(View.INVISIBLE);
        this.inviteButton.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.infoText.setVisibility(View.GONE);
        this.member = null;
    }

    @Override
    protected final void onShow() {
        // A timestamp of -1 means no stored contact is looked up.
        SocialContact contact = this.getTimestamp() != -1 ? getSource().loadContact(this.getTimestamp()) : null;
        if (contact != null) {
            // A stored connected flag skips the network check; otherwise the profile shows with
            // invite visible while a background task checks the connection.
            if (SocialProfileStore.isLinkedInConnected(getTimestamp())) {
                showProfile(contact, true);
            } else {
                showProfile(contact, false);
                // The task only ever upgrades to connected; a false result leaves invite visible.
                new CheckProfileConnectionTask(this, contact.getLastName()).execute(new Object[1]);
            }
        } else if (this.getOwner().getAccounts() != null && this.getOwner().getAccounts().containsKey(getSource())) {
            // No stored contact but the owner has a LinkedIn account: only view is offered, which
            // opens that account's value.
            this.findButton.setVisibility(View.GONE);
            this.inviteButton.setVisibility(View.GONE);
            this.viewButton.setVisibility(View.VISIBLE);
        } else {
            // Nothing known yet: only find is shown.
            this.findButton.setVisibility(View.VISIBLE);
            this.inviteButton.setVisibility(View.GONE);
            this.viewButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs isConnectionId off the UI thread and, when true, records the flag in SocialProfileStore
     * and redraws the profile without the invite button.
     */
    static class CheckProfileConnectionTask extends AsyncTask {
        final LinkedInProfileScreen screen;

        private String connectionId;

        public CheckProfileConnectionTask(LinkedInProfileScreen linkedInProfileScreen, String connectionId) {
            this.screen = linkedInProfileScreen;
            this.connectionId = connectionId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a background thread; the returned Boolean reaches onPostExecute on the UI
            // thread.
            return new LinkedInContactSearch(this.screen.getContext()).isConnectionId(this.connectionId);
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean connected = (Boolean) result;
            if (connected) {
                // getMember may reload the contact if onHide cleared the cache while the task ran;
                // null means nothing is redrawn.
                SocialContact socialContact = this.screen.getMember();
                if (socialContact != null) {
                    SocialProfileStore.setLinkedInConnected(this.screen.getTimestamp(), connected.booleanValue());
                    this.screen.showProfile(socialContact, connected);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the three LinkedIn buttons are handled, and a tap without network does nothing.
        if (id == R.id.linked_in_invite || id == R.id.linked_in_find || id == R.id.linked_in_view) {
            if (AppUtils.checkNetworkAvailable(getContext())) {
                // Until the source has loaded, the tap is handed to showFindProgress with its id
                // instead of acting now.
                if (!getSource().getLoadListener().isLoaded()) {
                    showFindProgress(id);
                } else if (id == R.id.linked_in_invite) {
                    inviteToLinkedIn();
                } else if (id == R.id.linked_in_find) {
                    findOnLinkedIn();
                } else if (id == R.id.linked_in_view) {
                    openProfileView();
                }
            }
        }
    }

    @Override
    public final void onActiveChanged(boolean active) {
        // On becoming active, pending messages are discarded; handler2 stays for later ones.
        if (active && this.handler2 != null) {
            this.handler2.removeCallbacksAndMessages(null);
        }
    }

    void showFindProgress(int buttonId) {
        // Skipped while the fragment is missing or leaving, so no progress bar appears for a tap
        // that cannot be delivered.
        if (this.getFragment() != null && !this.getFragment().isRemoving()) {
            this.progressBar.setVisibility(View.VISIBLE);
            // The tapped button's id goes to the load listener together with handler2.
            getSource().getLoadListener().postResultTo(this.getFragment(), this.handler2, buttonId);
        }
    }

    final void openProfileView() {
        // Read before the fragment check, so the cache may be filled even when nothing opens.
        SocialContact socialContact = this.getMember();
        if (this.getFragment() != null && !this.getFragment().isRemoving()) {
            Intent intent = createIntent(getContext(), socialContact);
            // Falls back to the owner's LinkedIn account value when the member gives no URL; it is
            // put in a new SocialContact's email field because createIntent reads the URI from
            // getEmail.
            if (intent == null && this.getOwner().getAccounts() != null && this.getOwner().getAccounts().containsKey(getSource())) {
                String url = ((SocialProfileItem) this.getOwner().getAccounts().get(getSource())).getValue();
                SocialContact profileContact = new SocialContact(getSource());
                profileContact.setEmail(url);
                intent = createIntent(getContext(), profileContact);
            }
            // With no intent the tap is ignored.
            if (intent != null) {
                this.getFragment().startActivity(intent);
            }
        }
    }

    final SocialContact getMember() {
        // A null load result is retried on the next call; a timestamp of -1 always leaves it null.
        if (this.member == null && this.getTimestamp() != -1) {
            this.member = getSource().loadContact(this.getTimestamp());
        }
        return this.member;
    }

    final void findOnLinkedIn() {
        // Without an owner nothing can be loaded, so the search screen opens with no people and
        // the source id as search name.
        if (this.getOwner() != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.getTimestamp();
            // A null Future means no load was submitted, so the progress bar is hidden again.
            Future future = ProfileTasks.submitSourceLoad(getSource(), this.getOwner());
            if (future != null) {
                // LinkedInSearchTask gets the future and runs on the shared executor from
                // PeopleApp.
                PeopleApp.getExecutor().execute(new LinkedInSearchTask(this, future));
            } else {
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            showSearchResults(null, getSourceId());
        }
    }

    void showDistance(Integer num) {
        // Only degrees 1 to 3 get a suffix: 2 becomes 2nd, while 4 or null hide distanceText.
        if (num != null) {
            String rank = String.valueOf(num);
            String str;
            if (num.intValue() == 1) {
                str = rank + "st";
            } else if (num.intValue() == 2) {
                str = rank + "nd";
            } else if (num.intValue() == 3) {
                str = rank + "rd";
            } else {
                str = "";
            }
            this.distanceText.setText(str);
            if (!TextUtils.isEmpty(str)) {
                this.distanceText.setVisibility(View.VISIBLE);
                // A GONE infoText becomes INVISIBLE so it keeps its layout space beside the
                // distance.
                if (this.infoText.getVisibility() == View.GONE) {
                    this.infoText.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
        this.distanceText.setVisibility(View.GONE);
    }

    void showProfile(SocialContact socialContact, boolean connected) {
        String info = null;
        if (this.getFragment() != null && !this.getFragment().isRemoving()) {
            CurrentPosition currentPosition = socialContact.getCurrentPosition();
            if (currentPosition != null) {
                String title = currentPosition.title;
                String company = currentPosition.company;
                // Text is built only when matchesContact returns false: title CTO and company Foo
                // give "CTO, Foo", a blank title gives "Foo", and a blank company gives the title
                // alone.
                if (!matchesContact(currentPosition)) {
                    if (!StringUtils.isBlank(company)) {
                        info = StringUtils.isBlank(title) ? company : title + ", " + company;
                    } else {
                        info = title;
                    }
                }
            }
            // With no info, the previous text and visibility are left as they were.
            if (info != null) {
                this.infoText.setText(info);
                this.infoText.setVisibility(View.VISIBLE);
            }
            this.findButton.setVisibility(View.GONE);
            this.viewButton.setVisibility(View.VISIBLE);
            // Invite stays visible only while the member is not known to be connected.
            this.inviteButton.setVisibility(connected ? View.GONE : View.VISIBLE);
            showDistance(socialContact.getNumConnections());
        }
    }

    void showSearchResults(Collection people, String searchName) {
        // Builds a search screen over the given people that searches with a fresh
        // LinkedInContactSearch, and pushes it onto the back stack so back returns here.
        SearchInSocialNetworkFragment searchInSocialNetworkFragment = new SearchInSocialNetworkFragment();
        searchInSocialNetworkFragment.setPeople(people);
        searchInSocialNetworkFragment.setSearchName(searchName);

        searchInSocialNetworkFragment.setNetwork(getSource());
        searchInSocialNetworkFragment.setSearchClient(new LinkedInContactSearch(getContext()));
        searchInSocialNetworkFragment.setEncounterId(getTimestamp());
        // Without a fragment or fragment manager the built fragment is dropped.
        if (getFragment() != null && getFragment().getFragmentManager() != null) {
            getFragment().getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, searchInSocialNetworkFragment, SearchInSocialNetworkFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    final void startProfileLookup(SocialContact socialContact, long id) {
        // Set before the lookup starts so getMember returns it while the lookup thread runs.
        this.member = socialContact;
        new Thread(new LinkedInLookupTask(this, socialContact, id)).start();
    }

    final void inviteToLinkedIn() {
        SocialContact contact = this.getMember();
        // Disabling the button blocks repeat taps; nothing in this class enables it again, so one
        // invite is sent per screen.
        if (contact != null && this.inviteButton.isEnabled()) {
            this.inviteButton.setEnabled(false);
            new InviteToLinkedInAsyncTask(this).execute(contact);
        }
    }

    static class InviteToLinkedInAsyncTask extends AsyncTask<SocialContact, Void, LinkedInResponse> {
        final LinkedInProfileScreen screen;

        InviteToLinkedInAsyncTask(LinkedInProfileScreen linkedInProfileScreen) {
            screen = linkedInProfileScreen;
        }

        @Override
        protected LinkedInResponse doInBackground(SocialContact... contacts) {
            SocialContact socialContact = contacts[0];
            if (socialContact != null) {
                // fetchMailbox runs off the UI thread; onPostExecute shows a non-null response's
                // message as a toast.
                return new LinkedInContactSearch(screen.getContext()).fetchMailbox(socialContact);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinkedInResponse linkedInResponse) {
            if (screen.getFragment() != null && !screen.getFragment().isRemoving()) {
                // The application context is used for the toast rather than the screen's.
                Context appContext = PeopleApp.getAppContext();
                if (linkedInResponse != null) {
                    Toast.makeText(appContext, linkedInResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(appContext, R.string.profile_linkedin_invitation_sent, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final String getUrl() {
        return PeopleApp.getAppContext().getString(R.string.profile_details_menu_unlink_linkedin);
    }

    @Override
    protected final void onSelectedChanged(boolean selected) {
        // Each time the section becomes selected, a LinkedInRefreshTask is queued on handler2 to
        // run after the current UI work.
        if (selected) {
            this.handler2.post(new LinkedInRefreshTask(this));
        }
    }

    @Override
    public final void onContactResult(SocialContact socialContact, long id) {
        // Results arriving after the fragment is gone are dropped.
        if (this.getFragment() != null && !this.getFragment().isRemoving()) {
            startProfileLookup(socialContact, id);
        }
    }

    @Override
    public final Intent createIntent(Context context, SocialContact socialContact) {
        Intent intent = null;
        // The email field is parsed as the URI to view; a null contact or blank email gives no
        // intent.
        if (!(socialContact == null || StringUtils.isBlank(socialContact.getEmail()))) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse(socialContact.getEmail()));
        }
        return intent;
    }

    @Override
    public final String getName() {
        return PeopleApp.getAppContext().getString(R.string.take_photo_get_from_linkedin);
    }

    @Override
    public final String getDescription() {
        return PeopleApp.getAppContext().getString(R.string.avatar_downloaded_from_linkedin);
    }
}
