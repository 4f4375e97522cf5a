/*
 * Hosts the People screens. With no account signed in it sends the user to sign-in; otherwise it
 * seeds the fragment stack with the profile-creation or mosaic fragment, or restores earlier
 * state. Each resume either shows an account picker or calls startSync, which registers sync and
 * connectivity receivers and starts the sync client, tone decoder, a two-minute timeout, update
 * checks and location; onPause tears these down again. Fragments register their tags in per-kind
 * sets, and the callback methods route each event to the controller of the visible fragment of
 * that kind. Pin detection, connect requests and back-stack handling share static flags and
 * instance fields holding the current pin, the last pin handed on and the connect state.
 */
package com.evernote.hello;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.client.dao2.AccountStore;
import com.evernote.client.sync.service.SyncService;
import com.evernote.common.util.AutoUpdateChecker;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.capture.EntityIdsCallback;
import com.evernote.hello.ui.capture.ResultsCallback;
import com.evernote.hello.ui.capture.CaptureListener;
import com.evernote.hello.ui.capture.CreateProfileStepOne;
import com.evernote.hello.ui.capture.connect.ParticipantListener;
import com.evernote.hello.ui.capture.connect.ParticipantList;
import com.evernote.hello.ui.capture.connect.ConnectPin;
import com.evernote.hello.ui.capture.connect.ToneDecoder;
import com.evernote.hello.ui.capture.connect.ConnectListener;
import com.evernote.hello.ui.dialog.SyncDialogBuilder;
import com.evernote.hello.ui.encounter.ValueCallback;
import com.evernote.hello.ui.encounter.PlaceSelectionListener;
import com.evernote.hello.ui.encounter.ContactCallback;
import com.evernote.hello.ui.encounter.IdCallback;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.hello.ui.profile.NotebookSelectionListener;
import com.evernote.hello.ui.social.profilescreen.ProfileScreenType;
import com.evernote.hello.ui.widgets.ProgressListener;
import com.evernote.hello.ui.widgets.SyncStatusView;
import com.evernote.sdk.Preferences;
import com.evernote.sdk.SyncClient;
import com.evernote.sdk.client.sync.SyncStatusNotifier;
import com.evernote.client.sync.engine.SyncReporter;
import com.evernote.sdk.client.sync.SyncBroadcastReceiver;
import com.evernote.sdk.util.SdkUtils;
import com.evernote.ui.LoginActivity;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

/**
 * Implements the capture, encounter, profile, progress and connect callback interfaces itself, so
 * fragments and helpers can call the activity, which forwards each call to the matching registered
 * fragment that is visible.
 */
public class PeopleActivity extends FragmentActivity
        implements ConnectListener, EntityIdsCallback,
        ResultsCallback, CaptureListener,
        IdCallback, ContactCallback, PlaceSelectionListener,
        ValueCallback,
        NotebookSelectionListener, ProgressListener {

    static final String TAG = PeopleActivity.class.getSimpleName();

    /**
     * Used as both fragment tag and back-stack entry name for the first fragment, whether that is
     * the profile-creation fragment or the mosaic.
     */
    public static final String mosaicFragmentTag = MosaicOwnerFragment.class.getSimpleName();

    /**
     * These flags are static, so the back-press mode set through setKeepBackStack and
     * setPopAllOnBack is shared by every instance and outlives recreation of the activity within
     * the process.
     */
    private static boolean keepBackStack = false;
    private static boolean popAllOnBack = false;
    /**
     * Set by setSkipSyncStart, for example on any activity result other than request code 100;
     * startSync consumes it once, skipping syncClient.start() and clearing it.
     */
    private static boolean skipSyncStart = false;

    /**
     * Timestamp of the last connect event.
     */
    static long lastConnectTime;

    /**
     * Tags registered through addAvatarTag; onResults searches them for a visible fragment. The
     * other tag sets below work the same way for their own callback kinds, and adding a duplicate
     * tag has no effect because they are HashSets.
     */
    private AbstractSet avatarFragmentTags = new HashSet();

    private AbstractSet attachmentFragmentTags = new HashSet();

    private AbstractSet noteFragmentTags = new HashSet();

    private AbstractSet placeFragmentTags = new HashSet();

    private AbstractSet notebookFragmentTags = new HashSet();

    private AbstractSet dateFragmentTags = new HashSet();

    private AbstractSet profileFragmentTags = new HashSet();

    private AbstractSet relatedPeopleFragmentTags = new HashSet();

    /**
     * Receives onContactSourceChanged directly, with no fragment lookup; while it is null that
     * event is dropped.
     */
    private CaptureListener captureListener = null;

    /**
     * Created lazily by startPinConnector and kept across pauses; resetConnect only stops it
     * listening.
     */
    private ToneDecoder pinConnector = null;

    /**
     * Receives forwarded decoding progress and accepted pins from onProgress(float) and
     * onPinFound.
     */
    private ConnectListener pinListener = null;

    /**
     * Replaced on each startTimeout and nulled by cancelTimeout, so at most one timer is pending.
     */
    Timer timeoutTimer = null;

    /**
     * Built in onCreate and passed to the SyncClient; it is reattached to this activity on resume
     * and cleared on pause.
     */
    private PeopleHandler connectHelper = null;

    CaptureConnectListener avatarListener = null;

    /**
     * Set by startHelloConnect and cleared by resetState.
     */
    boolean connecting = false;

    boolean pendingStart = false;

    List pendingList = null;

	ProgressDialog progressDialog;
	SyncClient syncClient;

	/* The session key that we use for all of our connect requests. */
	String sessionKey;

	/* The connect callbacks. */
	ParticipantList connectCallbacks = new ParticipantList();

    // State of the "save to contacts" checkbox in the account picker
    boolean contactsSaveChecked;

    // Name and type of the account selected in the account picker
    String selectedAccountName = null;
    String selectedAccountType = null;

    private SyncStatusView syncStatusView;
    private SyncBroadcastReceiver syncReceiver;
    private BroadcastReceiver connectivityReceiver;

    // The last pin handed to the pin listener. Later pins must be greater than this one.
    ConnectPin pinMembers;

    // The most recent pin we've received and are latched onto.
    private ConnectPin currentPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // With no account signed in, the sign-in flow runs first; it brings this activity back.
        if (AccountStore.getInstance().getCurrentAccount() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        PeopleApp.getLocationSource();

        PeopleApp.setUpStorage();
        // Only reporters that are SyncStatusNotifier instances are attached to this activity;
        // other reporters are left as they are.
        SyncReporter syncState = SyncService.getSyncState();
        if (syncState instanceof SyncStatusNotifier) {
            ((SyncStatusNotifier)syncState).attachActivity(this);
        }

    	// The handler has to exist before the SyncClient is built, because the client takes it in
    	// its constructor.
    	connectHelper = new PeopleHandler(this);

    	syncClient = new SyncClient(connectHelper);

    	setContentView(R.layout.people_shell);
    	syncStatusView = (SyncStatusView)findViewById(R.id.sync_status);

    	// -1 if not set
    	long startEncounterId = getIntent().getLongExtra("com.evernote.hello.extra.encounter_id", -1L);

        ContactSource.init();

        // Don't set the startEncounterId again if we're restoring the instance, we should just
        // carry on with whatever we had.
    	if (savedInstanceState == null) {
            // On the first launch ever, preferences are initialized and flagged for first run and
            // first sync; later launches keep their stored values.
            if (!Preferences.isInitialized()) {
    		    Preferences.initialize();
                Preferences.setFirstRun(true);
                Preferences.setFirstSync(true);
            }

    		// Stores -1 when the launching intent carried no encounter extra.
    		Preferences.setStartEncounterId(startEncounterId);
    	}

    	// If the back stack is empty, add the first fragment
    	if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // The profile-creation fragment replaces the mosaic while Preferences reports that a
            // profile is still needed; both are added under mosaicFragmentTag, so the pops in
            // onBackPressed find either one.
            if (Preferences.needsProfile(this)) {
    		    showCreateProfile();
            } else {
                showMosaic();
            }
    	} else {
    		// A non-empty back stack means the fragment manager restored the fragments itself, so
    		// only SDK state is restored here.
    		SdkUtils.restoreState();
    	}
    }

    /**
     * Adds the CreateProfileStepOne fragment to the fragment stack
     */
    private void showCreateProfile() {
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, new CreateProfileStepOne(), mosaicFragmentTag)
            .addToBackStack(mosaicFragmentTag)
            .commit();
    }

    /**
     * Adds the MosaicOwnerFragment to the fragment stack
     */
    private void showMosaic() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new MosaicOwnerFragment(), mosaicFragmentTag)
                .addToBackStack(mosaicFragmentTag)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The handler is cleared in onPause and reattached here only when it is detached, so a
        // repeated resume does not attach it twice.
        if (this.connectHelper != null && !this.connectHelper.isAttached()) {
        	this.connectHelper.attach(this);
        }

        Account[] accounts = SdkUtils.getAccounts();

        // With accounts present, the picker is shown only when Preferences asks for it, and
        // startSync is not called here in that case; with none, the picker is marked as skipped
        // and sync starts at once.
        if (accounts != null && accounts.length > 0) {
        	if (Preferences.isAccountPickerNeeded()) {
        		this.showAccountPicker(this, accounts);
        	} else {
                startSync();
        	}
        } else {
            Preferences.setSkipAccountPicker(true);
            startSync();
        }
    }

    /**
     * Each call registers new receivers, which the unregisterReceivers call in onPause removes, so
     * it is meant to run once per resume.
     */
    final void startSync() {
        registerReceivers();

        if (syncClient != null) {
        	// Worked case: after onActivityResult with request code 7, the next resume arrives
        	// here with the flag set, skips syncClient.start() and clears the flag, so the resume
        	// after that starts sync normally.
        	if (!skipSyncStart) {
        		syncClient.start();
        	} else {
        		skipSyncStart = false;
        	}
        }

        PeopleApp.getContactStore().refresh();

        startPinConnector();

        // 120000 ms, so the timeout task fires two minutes after sync starts unless onPause or
        // another startTimeout cancels it first.
        startTimeout(120000);

        checkForUpdates();

        PeopleApp.getLocationSource().start(PeopleApp.getAppContext());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Teardown mirrors startSync: connect state and pin decoding are reset, the timeout is
        // cancelled, and location and the receivers are stopped, so these sources stay quiet while
        // the activity is paused.
        if (connectHelper != null) {
        	this.connectHelper.clear();
        }

        resetState();
        resetConnect();

        cancelTimeout();

        PeopleApp.getLocationSource().stop();

        unregisterReceivers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 belongs to the contact store's result handler and goes to it without
        // calling super; every other result marks the next sync start to be skipped before the
        // normal dispatch to fragments.
        if (requestCode == 100) {
            PeopleApp.getContactStore().activityResultHandler.onActivityResult(requestCode, resultCode, data);
        } else {
            setSkipSyncStart();

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forces the activity to use portrait mode for all orientations.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after every configuration change, so portrait is requested again each time.
        PeopleActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	/**
	 * Builds a single-choice dialog of accounts with a save-to-contacts checkbox. The first
	 * account is preselected both in the list (index 0) and in selectedAccountName/Type, so
	 * confirming without touching the list uses it. Does nothing for a null or empty array.
	 */
	private void showAccountPicker(Context context, Account lst[]) {
    	if (lst != null && lst.length > 0) {
    		String names[] = new String[lst.length];
    		String types[] = new String[lst.length];
    		int i = 0;

    		// i is the running position, so names[k] and types[k] always come from the same
    		// account.
    		for (Account account : lst) {
    			names[i] = account.name;
    			types[i]  = account.type;
    			if (i == 0) {
    				selectedAccountName = names[i];
    				selectedAccountType = types[i];
    			}

    			i++;
    		}

    		View accountContactsCheckBoxLayout =
    	            View.inflate(context, R.layout.save_to_google_contacts_box, null);
    	        // The divider in the checkbox layout is made visible only on API level 11 and
    	        // above.
    	        if (Build.VERSION.SDK_INT >= 11) {
    	        	View divider = accountContactsCheckBoxLayout
    				        .findViewById(R.id.save_to_google_contacts_divider);
    	        	divider.setVisibility(View.VISIBLE);
    	        }
    	        CheckBox saveToContactsCheckBox = (CheckBox) accountContactsCheckBoxLayout
    	            	        .findViewById(R.id.save_to_google_contacts_checkbox);
    	        TextView saveToContactsMessage = (TextView) accountContactsCheckBoxLayout
    	        	        	.findViewById(R.id.save_to_google_contacts_message);
    	        saveToContactsMessage.setVisibility(View.VISIBLE);
    	            float dpToPx = context.getResources().getDisplayMetrics().density;
    	
    	        // Adds 10 dp of left padding, converted to pixels and rounded: at density 2.0 that
    	        // is (int)(20.0 + 0.5) = 20 px on top of the existing left padding.
    	        saveToContactsCheckBox.setPadding(
    	        			saveToContactsCheckBox.getPaddingLeft()
    	        	                + (int) (10.0f * dpToPx + 0.5f),
    	            saveToContactsCheckBox.getPaddingTop(),
    	            saveToContactsCheckBox.getPaddingRight(),
    	            saveToContactsCheckBox.getPaddingBottom());
    	
    	        // contactsSaveChecked starts from the stored preference; PeopleCheckListener is
    	        // attached only after this setChecked call, so the initial state does not reach
    	        // it.
    	        saveToContactsCheckBox.setChecked(Preferences.isSaveToContacts());
    	        contactsSaveChecked = saveToContactsCheckBox.isChecked();

                saveToContactsCheckBox.setOnCheckedChangeListener(new PeopleCheckListener(this));

    	        AlertDialog.Builder builder =
    	            SyncDialogBuilder.newBuilder(context)
    	            .setTitle(R.string.settings_new_phone_account_dialog_label)
    	            .setSingleChoiceItems(names, 0, new AccountChoiceListener(this, names, types));

            if (accountContactsCheckBoxLayout != null) {
                builder.setView(accountContactsCheckBoxLayout);
            }

            // Confirm, the cancel button and dismissing the dialog each get their own listener
            // object, all given this activity.
            builder.setPositiveButton(context.getString(R.string.use_account), new SyncConfirmListener(this, context))
                    .setNegativeButton(R.string.cancel, new PeopleDoneClickListener(this))
                    .setOnCancelListener(new PeopleCancelListener(this)).create().show();
    	}
    }

	// -------------------------------------------------------------
    // Sync receivers
    // -------------------------------------------------------------

    /**
     * Registers receivers for all sorts of sync operations, as well
     * as network changes.
     */
    private void registerReceivers() {
        // These sync-phase actions are delivered to a new SyncBroadcastReceiver, which is handed
        // syncStatusView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evernote.hello.action.ACTION_SYNC_SESSION_STARTING");
        filter.addAction("com.evernote.hello.action.ACTION_CONTENT_DOWNLOAD_STARTING");
        filter.addAction("com.evernote.hello.action.ACTION_SYNC_DOWNLOADED_PERCENTAGE");
        filter.addAction("com.evernote.hello.action.ACTION_CONTENT_DOWNLOAD_END");
        filter.addAction("com.evernote.hello.action.ACTION_CONTENT_UPLOAD_STARTING");
        filter.addAction("com.evernote.hello.action.ACTION_CONTENT_UPLOAD_END");
        filter.addAction("com.evernote.hello.action.ACTION_SYNC_FINISHED");
        filter.addAction("com.evernote.hello.action.ACTION_SYNC_FAILED");

        syncReceiver = new SyncBroadcastReceiver();
        syncReceiver.setStatusView(syncStatusView);
        registerReceiver(syncReceiver, filter);

        // Listen for network changes
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Connectivity changes go to SyncRetryConnectivityReceiver, which is given this activity.
        connectivityReceiver = new SyncRetryConnectivityReceiver(this);

        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * Unregister all of our previously registered sync receivers.
     */
    private void unregisterReceivers() {
        // The null checks let this run when startSync never did, such as while the account picker
        // is open; nulling the fields makes a second call do nothing.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        Fragment topFragment = fm.findFragmentById(R.id.fragment_container);

        // Let the top fragment handle the back press first
        if (topFragment == null || !(topFragment instanceof BaseFragment)
                || !((BaseFragment)topFragment).consumeBackPress()) {
            // When keepBackStack is set, back pops to the mosaicFragmentTag entry instead of the
            // default handling: flag 1 (inclusive) also removes that entry, flag 0 keeps it, and
            // an empty stack is left alone; the activity is not finished on this path.
            if (keepBackStack) {
                if (count > 0) {
                    if (popAllOnBack) {
                        fm.popBackStack(mosaicFragmentTag, 1);
                    } else {
                        fm.popBackStack(mosaicFragmentTag, 0);
                    }
                }
            } else {
                // Default handling pops one entry; when the count read before the pop was 1, the
                // container is now empty, so the activity finishes.
                super.onBackPressed();

                if (count == 1) {
                    finish();
                }
            }
        }
    }

    public static void setKeepBackStack(boolean keepIt) {
        keepBackStack = keepIt;
    }

    public static boolean isKeepBackStack() {
        return keepBackStack;
    }

    public static void setPopAllOnBack(boolean popIt) {
        popAllOnBack = popIt;
    }

    public static void setSkipSyncStart() {
        skipSyncStart = true;
    }

    /**
     * An update check runs only when AutoUpdateChecker reports one is due. The first branch takes
     * precedence, and any exception from its registration call is swallowed so it cannot interrupt
     * startSync.
     */
    private void checkForUpdates() {
        // Register with HockeyApp when enabled, otherwise fall back to the built-in checker.
        if (AutoUpdateChecker.isHockeyApp() && AutoUpdateChecker.isUpdateCheckDue(this)) {
            try {
                net.hockeyapp.android.n.a(this, "YOUR_HOCKEYAPP_APP_ID", new PeopleUpdateChecker(this));
            } catch (Exception e) {
                // Ignored
            }
        } else if (AutoUpdateChecker.isAutoUpdateEnabled() && AutoUpdateChecker.isUpdateCheckDue(this)) {
            AutoUpdateChecker.startBackgroundCheck(getApplicationContext());
        }

    }

    /**
     * Loops through a set of the possible persistent fragments and returns
     * the last visible one.
     *
     * @param set of tags
     * @return the found, visible fragment
     */
    private Fragment findVisibleFragment(AbstractSet set) {
        // Every tag is checked, so with several visible matches the result is the last one in the
        // HashSet's iteration order, which is unspecified; the result is null for an empty set or
        // when no match is visible.
        Fragment foundFragment = null;

        for (Object tag : set) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f;
            if (fm != null && (f = fm.findFragmentByTag((String) tag)).isVisible()) {
                foundFragment = f;
            }
        }
        return foundFragment;
    }

    /**
     * Forwards to the visible avatar fragment's connect listener. The results are dropped silently
     * when no such fragment is visible, it is not a CaptureConnectProvider, or its listener is
     * null; the routing callbacks below follow the same pattern with their own tag set and
     * provider interface.
     */
    @Override
    public final void onResults(List results, boolean connectedImmediately) {
        Fragment avatarFragment = findVisibleFragment(avatarFragmentTags);

        if (avatarFragment instanceof CaptureConnectProvider) {
            ResultsCallback controller =
                    ((CaptureConnectProvider)avatarFragment).getConnectListener();

            if (controller != null) {
                controller.onResults(results, connectedImmediately);
            }
        }
    }

    @Override
    public final void onIdsSelected(long encounterId, List photoIdList) {
        Fragment attachmentFragment = findVisibleFragment(attachmentFragmentTags);

        if (attachmentFragment instanceof CaptureStateProvider) {
            EntityIdsCallback provider =
                    ((CaptureStateProvider)attachmentFragment).getCaptureProvider();

            if (provider != null) {
                provider.onIdsSelected(encounterId, photoIdList);
            }
        }
    }

    @Override
    public final void onAllUnlinked(long encounterId) {
        // Uses the same attachment tag set and provider as onIdsSelected.
        Fragment attachmentFragment = findVisibleFragment(attachmentFragmentTags);

        if (attachmentFragment instanceof CaptureStateProvider) {
            EntityIdsCallback provider =
                    ((CaptureStateProvider)attachmentFragment).getCaptureProvider();

            if (provider != null) {
                provider.onAllUnlinked(encounterId);
            }
        }
    }

    @Override
    public final void onValue(long encounterId, String noteText) {
        Fragment noteFragment = findVisibleFragment(noteFragmentTags);

        if (noteFragment instanceof EncounterProvider) {
        	ValueCallback controller =
        			((EncounterProvider)noteFragment).getEncounterController();

            if (controller != null) {
                controller.onValue(encounterId, noteText);
            }
        }
    }

    @Override
    public final void onPlaceSelected(long encounterId, String guid, String name,
                                   double latitude, double longitude) {
        Fragment placeFragment = findVisibleFragment(placeFragmentTags);

        if (placeFragment instanceof EncounterPresenterProvider) {
        	PlaceSelectionListener provider =
        			((EncounterPresenterProvider)placeFragment).getEncounterPresenter();

            if (provider != null) {
                provider.onPlaceSelected(encounterId, guid, name, latitude, longitude);
            }
        }
    }

    @Override
    public final void onNotebookSelected(String name, String guid) {
        Fragment notebookFragment = findVisibleFragment(notebookFragmentTags);

        if (notebookFragment instanceof ProfileProvider) {
        	NotebookSelectionListener provider =
        			((ProfileProvider)notebookFragment).getProfileController();

            if (provider != null) {
                provider.onNotebookSelected(name, guid);
            }
        }
    }

    /**
     * This onProgress(long, long) routes to the date fragment set; the float overload further down
     * goes to the pin listener instead.
     */
    @Override
    public final void onProgress(long encounterId, long max) {
        Fragment dateFragment = findVisibleFragment(dateFragmentTags);

        if (dateFragment instanceof WidgetControllerProvider) {
        	ProgressListener provider =
        			((WidgetControllerProvider)dateFragment).getWidgetController();

            if (provider != null) {
                provider.onProgress(encounterId, max);
            }
        }
    }

    @Override
    public final void onContactSourceChanged(ContactSource source, ProfileScreenType type) {
        // Unlike the other callbacks, this goes straight to captureListener without looking up a
        // fragment.
        if (captureListener != null) {
            captureListener.onContactSourceChanged(source, type);
        }
    }

    /**
     * Fragments call these add/remove pairs to become reachable by the matching callback method
     * and to stop being reachable.
     */
    public final void addAvatarTag(String tag) {
        avatarFragmentTags.add(tag);
    }

    public final void removeAvatarTag(String tag) {
        avatarFragmentTags.remove(tag);
    }

    public final void addAttachmentTag(String tag) {
        attachmentFragmentTags.add(tag);
    }

    public final void removeAttachmentTag(String tag) {
        attachmentFragmentTags.remove(tag);
    }

    public final void addNoteTag(String tag) {
        noteFragmentTags.add(tag);
    }

    public final void removeNoteTag(String tag) {
        noteFragmentTags.remove(tag);
    }

    public final void addNotebookTag(String tag) {
        notebookFragmentTags.add(tag);
    }

    public final void removeNotebookTag(String tag) {
        notebookFragmentTags.remove(tag);
    }

    public final void addPlaceTag(String tag) {
        placeFragmentTags.add(tag);
    }

    public final void removePlaceTag(String tag) {
        placeFragmentTags.remove(tag);
    }

    public final void addDateTag(String tag) {
        dateFragmentTags.add(tag);
    }

    public final void removeDateTag(String tag) {
        dateFragmentTags.remove(tag);
    }

    public final void addProfileTag(String tag) {
        profileFragmentTags.add(tag);
    }

    public final void removeProfileTag(String tag) {
        profileFragmentTags.remove(tag);
    }

    public final void addRelatedPeopleTag(String tag) {
        relatedPeopleFragmentTags.add(tag);
    }

    public final void removeRelatedPeopleTag(String tag) {
        relatedPeopleFragmentTags.remove(tag);
    }

    public final void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    public final void clearCaptureListener() {
        captureListener = null;
    }

    @Override
    public final void onContactResult(SocialContact result, long encounterId) {
        Fragment profileFragment = findVisibleFragment(profileFragmentTags);

        if (profileFragment instanceof EncounterListenerProvider) {
        	ContactCallback provider =
        			((EncounterListenerProvider)profileFragment).getEncounterListener();

            if (provider != null) {
                provider.onContactResult(result, encounterId);
            }
        }
    }

    @Override
    public final void onIdSelected(long encounterId) {
        Fragment rpFragment = findVisibleFragment(relatedPeopleFragmentTags);

        if (rpFragment instanceof EncounterListProvider) {
        	IdCallback provider =
        			((EncounterListProvider)rpFragment).getEncounterProvider();

            if (provider != null) {
                provider.onIdSelected(encounterId);
            }
        }
    }

    public final void setPendingStart(boolean pending) {
        pendingStart = pending;
    }

    public final boolean isPendingStart() {
        return pendingStart;
    }

    /**
     * Starts a global timer that fires after the given timeout,
     * cancelling any running one first.
     *
     * @param timeout
     */
    public final void startTimeout(long timeout) {
        // Cancelling first keeps at most one timer pending; a new Timer is created each time
        // because a cancelled java.util.Timer cannot schedule again. The task is also given the
        // delay it waits for.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimeoutTask(this, timeout), timeout);
    }

    public final void cancelTimeout() {
        if (timeoutTimer != null) {
            // Timer.cancel discards scheduled tasks, so a timeout that has not started yet will
            // not run.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    // -------------------------------------------------------------
    // ConnectPin methods and flags
    // -------------------------------------------------------------

    public final void setPinListener(ConnectListener listener) {
        pinListener = listener;
    }

    public final void clearPinListener() {
        pinListener = null;
    }

    public final void resetConnect() {
    	// Clears both the latched pin and the last forwarded pin, so after a resume a pin must
    	// again arrive twice in a row before it is forwarded; the decoder object is kept for
    	// startPinConnector to restart.
    	pinMembers = null;
    	currentPin = null;

        if (pinConnector != null) {
            pinConnector.stopListening();
        }
    }

    public final void startPinConnector() {
    	// The decoder is created once and reused; each later call only restarts listening.
    	if (pinConnector == null) {
            pinConnector = new ToneDecoder(this);
        }

        pinConnector.startListening();
    }

    @Override
    public final void onProgress(float progress) {
        // Decoding progress reaches the pin listener only while one is set; otherwise it is
        // dropped.
        if (pinListener != null) {
            pinListener.onProgress(progress);
        }
    }

    @Override
    public final void onPinFound(ConnectPin pin) {
    	// First time through, let's lock onto the pin that we've received
    	if (this.currentPin == null) {
            this.currentPin = pin;
        // And if we get another pin, let's change course
    	} else if (!this.currentPin.pin.equalsIgnoreCase(pin.pin)) {
            this.currentPin = pin;
        // The same pin was received more than once
    	} else {
            // Call the listener only if the pin is greater than the last pin we handed on.
            if ((pinMembers == null || pin.compareTo(pinMembers) > 0) &&
    			pinListener != null)
    	   	{
            	// pinMembers is updated before the listener runs, so getPinMembers already returns
            	// this pin during the callback.
            	pinMembers = pin;
    		    pinListener.onPinFound(pin);
    	   	}
    	}
    }

    // -------------------------------------------------------------
    // Avatar handlers
    // -------------------------------------------------------------

    public final void setAvatarListener(CaptureConnectListener listener) {
        avatarListener = listener;
    }

    public final void clearAvatarListener() {
        avatarListener = null;
    }

    // -------------------------------------------------------------
    // Sync functions
    // -------------------------------------------------------------

    public final void refreshSync() {
        syncClient.refresh();
    }

    public final boolean isConnecting() {
        return this.connecting;
    }

    public final ConnectPin getPinMembers() {
        return this.pinMembers;
    }

    public final void setPinMembers(ConnectPin p) {
        this.pinMembers = p;
    }

    // -------------------------------------------------------------
    // Callbacks
    // -------------------------------------------------------------

    /**
     * Hands a callback to the connect callbacks.
     *
     * @param callback
     */
    public final void addConnectCallback(ParticipantListener callback) {
        // Passes the callback to ParticipantList.setListener; resetConnectCallback passes null to
        // the same method.
        connectCallbacks.setListener(callback);
    }

    /**
     * Clears all of the connect callbacks.
     */
    public final void clearConnectCallbacks() {
        connectCallbacks.clear();
    }

    /**
     * Notifies the connect callbacks.
     */
    public final void notifyConnectCallbacks() {
    	connectCallbacks.refresh();
    }

    /**
     * Resets the connect callback.
     */
    public final void resetConnectCallback() {
    	connectCallbacks.setListener((ParticipantListener)null);
    }

    // -------------------------------------------------------------
    // Connect methods
    // -------------------------------------------------------------

    public final void startHelloConnectWithPin(String pin) {
        // Wraps a bare pin string in a ShareState so it takes the same path through
        // startHelloConnect as other connect requests.
        ShareState shareState = new ShareState((byte) 0);
        shareState.pin = new ConnectPin(pin);
        startHelloConnect(shareState);
    }

    void startHelloConnect(ShareState shareState) {
    	// connecting and lastConnectTime are set even for a null state, which marks a restart and
    	// issues no new request.
    	this.connecting = true;

        lastConnectTime = System.currentTimeMillis();

    	// Not set if we're re-starting a connect
    	if (shareState != null) {
            // Every request carries this activity's sessionKey.
            shareState.shareKey = this.sessionKey;

            // Take the pin from the state if it's greater than the one we have.
            if (pinMembers == null || shareState.pin.compareTo(pinMembers) > 0) {
				pinMembers = shareState.pin;
			}

            syncClient.connect(shareState.uri,
    			shareState.shareKey, pinMembers.pin, shareState);
    	}
    }

    public final void syncAccount() {
    	syncClient.syncAccount(Preferences.getAccount());
    }

    // -------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------

    public final void resetState() {
    	// Called from onPause just before resetConnect, which then clears currentPin and stops the
    	// decoder; here only the connect flags, the last forwarded pin and the callbacks are
    	// cleared.
    	pendingStart = false;
    	connecting = false;
    	pinMembers = null;
    	clearConnectCallbacks();
    }
}
