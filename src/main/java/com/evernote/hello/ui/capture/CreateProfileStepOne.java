package com.evernote.hello.ui.capture;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.LinkedInPhone;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact2.TwitterProfile;
import com.evernote.hello.contact2.Url;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.network.CheckFailedException;
import com.evernote.sdk.util.FontCache;

import java.util.List;
import android.support.v4.app.FragmentManager;

/**
 * First step of profile creation. Offers to fill the profile from LinkedIn or Facebook and passes the data on to the second step.
 */
public class CreateProfileStepOne extends ActionBarFragment implements View.OnClickListener {

    static final String logTag = CreateProfileStepOne.class.getSimpleName();

    private ProfileMessageHandler handler = null;
    private Typeface headingTypeface;
    private Typeface bodyTypeface;
    private Typeface buttonTypeface;
    HelloContact user;
    AttributeList contactFlags;
    boolean facebookAuthorizing;
    private ContactSyncHandler taskRunner;
    private View mainContainer;
    private View progressView;
    private View overlayView;
    private View rootView;

    public CreateProfileStepOne() {
        markHostManaged();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Only the Facebook flag is kept across recreation. All views are rebuilt below.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        bodyTypeface = FontCache.getRobotoRegular(activity);
        headingTypeface = FontCache.getRobotoBold(activity);
        buttonTypeface = FontCache.getRobotoItalic(activity);
        rootView = inflater.inflate(R.layout.create_profile_step_1, root, false);
        mainContainer = rootView.findViewById(R.id.main_container);
        progressView = rootView.findViewById(R.id.main_progress);

        // set up listeners
        rootView.findViewById(R.id.fill_from_linkedin).setOnClickListener(this);

        // With the China bootstrap, the Facebook button is hidden and gets no listener, so the
        // Facebook case in onClick cannot be reached.
        if (BootstrapHelper.isEvernoteChina()) {
            rootView.findViewById(R.id.fill_from_facebook).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.fill_from_facebook).setOnClickListener(this);
        }

        // The overlay swallows touches while it is visible, so a second tap cannot start another
        // authorization.
        overlayView = rootView.findViewById(R.id.overlay); // Blocks touches while loading
        overlayView.setOnTouchListener(new ConsumeTouchListener(this));

        ((TextView) rootView.findViewById(R.id.first_label)).setTypeface(headingTypeface);
        ((TextView) rootView.findViewById(R.id.second_label)).setTypeface(bodyTypeface);
        ((TextView) rootView.findViewById(R.id.fill_from_linkedin_text)).setTypeface(bodyTypeface);
        ((TextView) rootView.findViewById(R.id.third_label)).setTypeface(bodyTypeface);
        ((TextView) rootView.findViewById(R.id.fill_from_facebook)).setTypeface(buttonTypeface);
        ((TextView) rootView.findViewById(R.id.fill_manually)).setTypeface(buttonTypeface);
        ((TextView) rootView.findViewById(R.id.skip)).setTypeface(buttonTypeface);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The handler and taskRunner are created here, not when the view is built. onClick and
        // modify mode use them, so both rely on this method having run first.
        handler = new ProfileMessageHandler(this);
        taskRunner = new ContactSyncHandler(handler);
        // While step two is shown over this step, the owner is not asked for again: the answer
        // would open another, empty step two (or go home) over what the user has typed there.
        if (getFragmentManager().findFragmentByTag(CreateProfileStepTwo.class.getSimpleName()) != null) {
            return;
        }
        // Mode 0 is UI_LOADING. The buttons stay hidden behind the progress view until the profile
        // options request answers.
        setUiMode(0);
        taskRunner.requestCustomCommand(1003, (Object) null);
    }

    private void restoreState(Bundle savedInstanceState) {
        facebookAuthorizing = savedInstanceState.getBoolean(BUNDLE_FACEBOOK_AUTHORIZE_IN_PROGRESS);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_FACEBOOK_AUTHORIZE_IN_PROGRESS, facebookAuthorizing);
    }

    @Override
    public void onClick(View button) {
        // The value 0 remains only for buttons that never send a message.
        int networkRequestCode = 0;
        ContactSource network = null;

        switch (button.getId()) {
            case R.id.skip:
                showOwnerMosaic();
                break;
            case R.id.fill_from_linkedin:
            case R.id.fill_from_facebook:
                try {
                    verifyNetwork();
                } catch (CheckFailedException e) {
                    // Breaking out here leaves network null, so nothing is authorized or sent
                    // while offline.
                    Toast.makeText(activity, "You're not connected to internet", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (button.getId() == R.id.fill_from_linkedin) {
                    network = ContactSource.LINKEDIN;
                    networkRequestCode = 1001;
                } else if (button.getId() == R.id.fill_from_facebook) {
                    network = ContactSource.FACEBOOK;
                    networkRequestCode = 1002;
                }
                if (network != null) {
                    if (network.getConnector().isLoaded()) {
                        // An already signed-in network skips the sign-in. The handler gets the
                        // same request code directly, with arg1 set to 1, so the handler treats
                        // both paths under one code: 1001 for LinkedIn and 1002 for Facebook.
                        handler.obtainMessage(networkRequestCode, 1, 0).sendToTarget();
                    } else {
                        if (network == ContactSource.FACEBOOK) {
                            // Only Facebook records that authorization is in progress. onSaveInstanceState writes
                            // the flag into the saved state so it survives the fragment being
                            // recreated while the authorization screen is open.
                            facebookAuthorizing = true;
                        }
                        network.getConnector().postResultTo(this, handler, networkRequestCode);
                        // The overlay and the action-bar progress stay up until showLoadingOverlay(false)
                        // is called, by ProfileMessageHandler once the sign-in answers.
                        showLoadingOverlay(true);
                    }
                }
                break;
            case R.id.fill_manually:
                fillManually();
                break;
        }
    }

    final void showLoadingOverlay(boolean loading) {
        if (loading) {
            overlayView.setVisibility(View.VISIBLE);
            getActionBar().showProgress();
        } else {
            overlayView.setVisibility(View.GONE);
            getActionBar().hideProgress();
        }
    }

    private void fillManually() {
        // A code of -1 means no pending network, so step two skips the social lookup and starts
        // with empty fields.
        showStepTwo(-1, null);
    }

    private void showStepTwo(int pendingNetwork, Bundle prePopulatedValues) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            CreateProfileStepTwo stepTwo = new CreateProfileStepTwo();
            stepTwo.setPendingNetwork(pendingNetwork);
            stepTwo.setArguments(prePopulatedValues);
            fm.beginTransaction().add(R.id.fragment_container, stepTwo, stepTwo.getClass().getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /** Continues with the owner's stored profile from the given source. */
    final void applySocialSource(int sourceId) {
        handleSearchResults(SocialProfileStore.getDefaultProfile(ContactSource.fromId(sourceId)));
    }

    final void handleSearchResults(SocialContact socialProfile) {
        Bundle prePopulatedValues = buildPrefillBundle(socialProfile, user, contactFlags);
        // If we have profile data or the picture that is different
        if (prePopulatedValues != null || (user != null && !user.hasProfilePictures() && socialProfile != null && !socialProfile.getPhoto().isDefault())) {
            showStepTwo(-1, prePopulatedValues);
            showLoadingOverlay(false);
        }
        // Otherwise there is no new data, so there is nothing to do here.
        else {
            // Steps are marked unmodified before leaving, because no new profile data was found.
            SettingsStore.setModifySteps(activity, false);
            showOwnerMosaic();
        }
    }

    private void showOwnerMosaic() {
        // Both skipping and finishing mark the steps done before navigating.
        // They do this even when isAdded() is false and no navigation happens.
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        if (isAdded()) {
            // Step one is the back stack's only entry: it is popped, as back there would finish the app.
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.popBackStack();
                fm.beginTransaction().add(R.id.fragment_container, new MosaicOwnerFragment(), PeopleActivity.mosaicFragmentTag).addToBackStack(PeopleActivity.mosaicFragmentTag).commit();
            }
        }
    }

    public static final String BUNDLE_FIRST_NAME = "BUNDLE_FIRST_NAME";
    public static final String BUNDLE_LAST_NAME = "BUNDLE_LAST_NAME";
    public static final String BUNDLE_EMAIL = "BUNDLE_EMAIL";
    public static final String BUNDLE_PHONE = "BUNDLE_PHONE";
    public static final String BUNDLE_TWITTER = "BUNDLE_TWITTER";
    public static final String BUNDLE_AVATAR_PATH = "BUNDLE_AVATAR_PATH";
    private static final String BUNDLE_FACEBOOK_AUTHORIZE_IN_PROGRESS = "BUNDLE_FACEBOOK_AUTHORIZE_IN_PROGRESS";

    /**
     * Used to create a bundle that is passed to the next Fragment to prepopulate fields.
     *
     * @param socialProfile social profile we're pre-populating with
     * @return Bundle containing prepopulated values, or null if there is nothing to prepopulate
     */
    private static Bundle buildPrefillBundle(SocialContact socialProfile, HelloContact user, AttributeList contactFlags) {
        // The result is never an empty bundle. It is null when the profile is null or when no
        // field qualifies. A field is added only when the user lacks it (no user yet lacks all)
        // and the profile has a non-empty value. For example, a user with both names and null
        // contactFlags always gets null, however full the profile is.
        Bundle prePopulatedData = null;
        if (socialProfile != null) {
            prePopulatedData = new Bundle();

            // First/Last Name
            boolean hasFirstName = user != null && user.hasGivenName();
            if (!hasFirstName && !TextUtils.isEmpty(socialProfile.getFirstName())) {
                prePopulatedData.putString(BUNDLE_FIRST_NAME, socialProfile.getFirstName());
            }

            boolean hasLastName = user != null && user.hasFamilyName();
            if (!hasLastName && !TextUtils.isEmpty(socialProfile.getHeadline())) {
                prePopulatedData.putString(BUNDLE_LAST_NAME, socialProfile.getHeadline());
            }

            // Null contactFlags skips email, phone and Twitter entirely. The name fields are still
            // considered.
            if (contactFlags != null) {
                // Email
                if (!contactFlags.hasTypeZero()) {
                    List<Url> emails = socialProfile.getUrls();
                    if (emails != null && !emails.isEmpty()) {
                        // Only the first entry is used. Later URLs and phones are ignored.
                        prePopulatedData.putString(BUNDLE_EMAIL, emails.get(0).getValue()); // First email in the list
                    }
                }
                // Phone
                if (!contactFlags.hasTypeOne()) {
                    List<LinkedInPhone> phones = socialProfile.getPhones();
                    if (phones != null && !phones.isEmpty()) {
                        prePopulatedData.putString(BUNDLE_PHONE, phones.get(0).getPhoneNumber()); // First phone in the list
                    }
                }

                // Twitter
                if (!contactFlags.hasTypeTwo()) {
                    TwitterProfile twitterProfile = socialProfile.getTwitterProfile();
                    if (twitterProfile != null) {
                        prePopulatedData.putString(BUNDLE_TWITTER, twitterProfile.getAccountName());
                    }
                }
            }
            // Null rather than an empty bundle, so callers can test "nothing to prefill" with a
            // null check.
            if (prePopulatedData.isEmpty()) {
                // If the bundle is still empty we return null
                prePopulatedData = null;
            }
        }
        return prePopulatedData;
    }

    final void handleSocialResult(boolean connectActionSuccess, boolean searchSuccess, ContactSource network) {
        if (connectActionSuccess) {
            if (searchSuccess && network == ContactSource.LINKEDIN) {
                showOwnerMosaic();
            } else if (searchSuccess && network == ContactSource.FACEBOOK) {
                showStepTwo(ContactSource.FACEBOOK.getCode(), null);
            } else {
                SettingsStore.setModifySteps(activity, true);
                setUiMode(UI_MODIFY_PROFILE);
            }
        } else {
            // Without a connect action, a successful search still opens step two with that
            // network's code. network must be non-null on this path.
            if (searchSuccess) {
                showStepTwo(network.getCode(), null);
            } else {
                setUiMode(UI_NO_SEARCH_RESULTS);
            }
        }
    }

    /**
     * The modes accepted by setUiMode. Any other value throws.
     */
    private static final int UI_LOADING = 0;
    private static final int UI_NO_SEARCH_RESULTS = 1;
    private static final int UI_MODIFY_PROFILE = 2;

    private void setUiMode(int mode) {
        switch (mode) {
            case UI_LOADING:
                mainContainer.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                break;
            case UI_NO_SEARCH_RESULTS:
                progressView.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.second_label)).setText(R.string.create_profile_use_linkedin);
                // No-results mode swaps Skip for "fill manually". fill_manually gets its listener
                // only here, so it reaches onClick only after this mode has been set.
                rootView.findViewById(R.id.skip).setVisibility(View.GONE);
                rootView.findViewById(R.id.fill_manually).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fill_manually).setOnClickListener(this);
                break;
            case UI_MODIFY_PROFILE:
                progressView.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                // Modify mode dereferences both user and taskRunner, so user must be non-null and
                // onResume() must have created taskRunner before this mode is set. It also queues request
                // 1004 each time the mode is applied.
                taskRunner.requestAddEncounter(1004, user.getContactId(), null);

                ((TextView) rootView.findViewById(R.id.second_label)).setText(R.string.create_profile_use_linkedin_modified);
                rootView.findViewById(R.id.fill_manually).setVisibility(View.GONE);
                rootView.findViewById(R.id.skip).setVisibility(View.VISIBLE);
                // Skip gets its listener only in modify mode.
                rootView.findViewById(R.id.skip).setOnClickListener(this);
                break;
            default:
                throw new UnsupportedOperationException("Incorrect UI mode provided. Mode: " + mode);
        }
    }
}
