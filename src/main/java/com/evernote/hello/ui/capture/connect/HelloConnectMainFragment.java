/*
 * Runs a pin-based connect screen with two layouts: a listen layout with audio and manual tabs,
 * and a connect layout listing members found for a pin. A pin arrives from the host PeopleActivity
 * through onPinFound, from the adjust or manual buttons, or from the ARGS_PIN arguments.
 * onPinReceived stores the pin on the activity and switches once to the connect layout, where
 * MembersAdapter fills the list and onCaptureResult updates the header and Connect button.
 * Pressing Connect turns the checked members into Contact objects and saves them through
 * LocationEncounterSaver. onResume and onPause must pair up: they attach and detach
 * connectHandler, swap the volume-key stream, and arm or cancel the activity's timeouts.
 */
package com.evernote.hello.ui.capture.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evernote.api.type.NoteAttributes;
import com.evernote.hello.CaptureConnectListener;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.widgets.CompletionListener;
import com.evernote.hello.ui.widgets.HelloEditText;
import com.evernote.hello.ui.widgets.HelloListView;
import com.evernote.hello.ui.widgets.RoundProgress;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.encounter.EncounterFetcher;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.name.ParsedName;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.LocationEncounterSaver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HelloConnectMainFragment extends ActionBarFragment
        implements View.OnClickListener, CaptureConnectListener, ConnectListener {

    static final String TAG = HelloConnectMainFragment.class.getSimpleName();

    // main layout
    View overlay;
    RoundProgress progressRing;
    View listenLayout;
    View connectLayout;
    HelloListView membersList;

    // listen layout
    private TextSwitcher statusSwitcher;
    private View adjustButton;
    private View listenAgainButton;
    private TextView debugInfo;
    ImageSwitcher topImageSwitcher;

    TextView audioTab;
    private View audioTabLine;
    private View audioModeContainer;

    TextView manualTab;
    private View manualTabLine;
    private View manualModeContainer;

    // connect layout
    private TextSwitcher headerStatusSwitcher;
    ImageView avatarImage;
    private TextView nameText;
    View pinContainer;
    TextView codeLabel;
    HelloEditText codeEdit;
    View codeLine;
    private View connectButton;

    // Header view of the members list
    private View membersHeader;

    // list adapter
    MembersAdapter membersAdapter;

    // error overlay
    private View errorOverlay;
    private TextView errorText;

    private HelloConnectHandler connectHandler;
    private ContactSyncHandler contactSyncHandler;

    private LocationEncounterSaver membersUploader;

    private int savedVolumeStream;

    /**
     * Set each time listen mode starts a ProgressRunnable thread, and set back to null when
     * leaving audio mode, opening the connect layout or pausing.
     */
    Thread animationThread = null;

    /**
     * Running totals fed by onProgress. For example, chunks 0.2, 0.4 and 0.6 give volumeSum 1.2
     * and count 3, so averageVolume is 0.4. The adjust button then passes that value to
     * HelloAudioUtil.adjustVolume, and startListening zeroes all three values.
     */
    private int volumeSampleCount = 0;
    private float volumeSum = 0f;
    float averageVolume = 0f;

    // UI modes
    private int currentMode = CONNECT_AUDIO_MODE;
    /**
     * Starts in the listen layout. currentMode above starts in audio mode.
     */
    private int layoutState = LAYOUT_LISTEN;

    /**
     * -1 means the adjust button has not changed the volume. onPause() restores the volume only when
     * this holds a saved level.
     */
    private int previousVolumeLevel = -1;

    // connect modes
    private static final int CONNECT_AUDIO_MODE = 2001;
    /**
     * The two values currentMode can take; switchMode throws for anything else.
     */
    private static final int CONNECT_MANUAL_MODE = 2002;

    // listen UI modes
    private static final int UI_MODE_LISTEN = 1001;
    /**
     * Modes accepted by setListenMode; any other value throws UnsupportedOperationException.
     */
    private static final int UI_MODE_ADJUST = 1002;
    private static final int UI_MODE_NOISY = 1003;

    // LayoutStates
    private static final int LAYOUT_LISTEN = 3001;
    /**
     * Values of layoutState; onPinReceived switches layouts only while the state is not
     * LAYOUT_CONNECT.
     */
    private static final int LAYOUT_CONNECT = 3002;

    // resource
    String avatarPath;

    Random random = new Random();

    /**
     * At most one player is held: playAsset releases the previous player before creating a new
     * one, and onPause releases it and sets the field to null.
     */
    MediaPlayer mediaPlayer = null;

    /**
     * Created by setLoading(false) when no usable location exists, and dismissed by onPause if it
     * is still showing.
     */
    private Dialog locationDialog = null;

    /**
     * Installed on membersList by lockPinInput.
     */
    private CompletionListener scrollListener = new ScrollAvailableListener(this);

    public HelloConnectMainFragment() {
        markHostManaged();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
                                           ViewGroup container,
                                           Bundle savedInstanceState) {
        // Every field is looked up before setupPinInput, setupActionBar and applyTypefaces run,
        // because those methods dereference the fields directly.
        View v = inflater.inflate(
                R.layout.hello_connect_main_fragment, container, false);
        // Keeps the display awake while this view is on screen, so listening and capture are not
        // cut off by the screen timeout.
        v.setKeepScreenOn(true);

        // debugInfo stays null unless this setting is on, and updateDebugInfo checks for null
        // before writing to it.
        if (SettingsStore.isShowHelloConnectDebugInfo()) {
            debugInfo = (TextView) v.findViewById(R.id.debug_info);
            debugInfo.setVisibility(View.VISIBLE);
        }

        progressRing = (RoundProgress) v.findViewById(R.id.round_progress);
        statusSwitcher = (TextSwitcher) v.findViewById(R.id.status_switcher);

        topImageSwitcher = (ImageSwitcher) v.findViewById(R.id.top_image);

        adjustButton = v.findViewById(R.id.btn_adjust);
        listenAgainButton = v.findViewById(R.id.btn_listen_again);

        audioTab = (TextView) v.findViewById(R.id.tab_audio);
        audioTabLine = v.findViewById(R.id.tab_audio_line);
        audioModeContainer = v.findViewById(R.id.audio_mode_container);
        manualTab = (TextView) v.findViewById(R.id.tab_manual);
        manualTabLine = v.findViewById(R.id.tab_manual_line);
        manualModeContainer = v.findViewById(R.id.manual_mode_container);

        adjustButton.setOnClickListener(this);
        listenAgainButton.setOnClickListener(this);

        v.findViewById(R.id.join_with_number_btn).setOnClickListener(this);
        v.findViewById(R.id.set_number_btn).setOnClickListener(this);

        listenLayout = v.findViewById(R.id.listen_layout);
        connectLayout = v.findViewById(R.id.connect_layout);

        membersList = (HelloListView) v.findViewById(R.id.members_list);
        // The header holds the avatar, name and status switcher. It is added as not selectable, so
        // it takes list position 0 and shifts every member position by getHeaderViewsCount(),
        // which the Connect handler subtracts.
        membersHeader = inflater.inflate(R.layout.hello_connect_members_list_header, null);
        avatarImage = (ImageView) membersHeader.findViewById(R.id.avatar);
        nameText = (TextView) membersHeader.findViewById(R.id.name);
        headerStatusSwitcher = (TextSwitcher) membersHeader.findViewById(R.id.status_switcher);
        membersList.addHeaderView(membersHeader, null, false);
        membersList.setItemsCanFocus(false);
        // The adapter is registered with the activity for connect callbacks; onPause() calls
        // resetConnectCallback.
        membersAdapter = new MembersAdapter(activity, membersList);
        membersList.setAdapter(membersAdapter);
        if (activity instanceof PeopleActivity) {
            ((PeopleActivity) activity).addConnectCallback(membersAdapter);
        }

        // Item clicks go to MemberItemClickListener, and the checked state it leaves on the list
        // is what updateConnectButton and the Connect button read.
        membersList.setOnItemClickListener(new MemberItemClickListener(this));

        // one touch listener shared by the audio mode container and both layouts
        ConnectConsumeTouchListener touchListener = new ConnectConsumeTouchListener(this);
        audioModeContainer.setOnTouchListener(touchListener);
        listenLayout.setOnTouchListener(touchListener);
        connectLayout.setOnTouchListener(touchListener);

        connectButton = v.findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(this);

        pinContainer = v.findViewById(R.id.pin_container);
        codeLine = v.findViewById(R.id.code_line);
        codeLabel = (TextView) v.findViewById(R.id.code_label);
        codeEdit = (HelloEditText) v.findViewById(R.id.code);
        // Runs only after codeEdit has been assigned, since every listener it adds targets that
        // view.
        setupPinInput();

        // The uploader receives the last known location at creation time. uploadMembers reads the
        // location again for each contact's coordinates.
        membersUploader = new LocationEncounterSaver(
                activity,
                new ConnectionCallback(this),
                PeopleApp.getLocationSource().getLastLocation());

        errorOverlay = v.findViewById(R.id.overlay_error);
        errorText = (TextView) v.findViewById(R.id.overlay_error_text);

        overlay = v.findViewById(R.id.overlay);
        // The overlay gets a touch listener that consumes events, so touches on it do not reach
        // the layouts underneath.
        overlay.setOnTouchListener(new ConsumeTouchListener(this));

        setupActionBar();
        applyTypefaces();

        // init handlers
        connectHandler = new HelloConnectHandler(this);
        // contactSyncHandler is built around connectHandler, and onResume uses it to request the
        // avatar.
        contactSyncHandler = new ContactSyncHandler(connectHandler);

        // Saved before onResume() switches to STREAM_MUSIC, so that onPause() can put back the activity's
        // original volume-key stream.
        savedVolumeStream = activity.getVolumeControlStream();

        return v;
    }

    /**
     * Formats the stored pin, its member count and the location to four decimals. For example, pin
     * 4821 with 3 members at 51.50735, -0.12776 reads "pin: 4821; members: 3; loc:
     * (51.5074;-0.1278)" in a dot-decimal locale, and a null location prints 0.0000 for both
     * coordinates.
     */
    final void updateDebugInfo() {
        if (debugInfo != null) {
            Location lastLocation = PeopleApp.getLocationSource().getLastLocation();
            ConnectPin pin = currentPin();
            debugInfo.setText(String.format("pin: %s; members: %d; loc: (%.4f;%.4f)",
                    pin.pin,
                    pin.members,
                    lastLocation == null ? 0d : lastLocation.getLatitude(),
                    lastLocation == null ? 0d : lastLocation.getLongitude()));
        }
    }

    /**
     * Apply proper typefaces to each UI component.
     */
    private void applyTypefaces() {
        // Bold is used for tabs, buttons and the first manual label; light for the listen status
        // and pin input; regular for the name, header status, manual buttons and error text.
        Typeface robotoBold = FontCache.getRobotoBold(activity);
        Typeface robotoRegular = FontCache.getRobotoRegular(activity);
        Typeface robotoLight = FontCache.getRobotoLight(activity);

        audioTab.setTypeface(robotoBold);
        manualTab.setTypeface(robotoBold);

        int i, childCount;
        childCount = statusSwitcher.getChildCount();
        for (i = 0; i < childCount; i++)
            ((TextView) statusSwitcher.getChildAt(i)).setTypeface(robotoLight);
        ((TextView) adjustButton).setTypeface(robotoBold);
        ((TextView) listenAgainButton).setTypeface(robotoBold);

        ((TextView) connectButton).setTypeface(robotoBold);

        nameText.setTypeface(robotoRegular);
        childCount = statusSwitcher.getChildCount();
        for (i = 0; i < childCount; i++)
            ((TextView) headerStatusSwitcher.getChildAt(i)).setTypeface(robotoRegular);
        ((TextView) pinContainer.findViewById(R.id.code_label)).setTypeface(robotoLight);
        codeEdit.setTypeface(robotoLight);

        // manual mode tab
        ((TextView) manualModeContainer.findViewById(R.id.set_number_btn))
                .setTypeface(robotoRegular);
        ((TextView) manualModeContainer.findViewById(R.id.join_with_number_btn))
                .setTypeface(robotoRegular);
        ((TextView) manualModeContainer.findViewById(R.id.or_text))
                .setTypeface(robotoRegular);
        ((TextView) manualModeContainer.findViewById(R.id.manual_image_label_1))
                .setTypeface(robotoBold);
        ((TextView) manualModeContainer.findViewById(R.id.manual_image_label_2))
                .setTypeface(robotoRegular);

        errorText.setTypeface(robotoRegular);
    }

    /**
     * Attaches the editor, keyboard, click and text listeners to the pin input.
     */
    private void setupPinInput() {
        // Editor actions, keyboard submit, clicks and text changes on the pin field each go to a
        // separate listener that holds this fragment.
        codeEdit.setOnEditorActionListener(new EditorActionListener(this));
        codeEdit.setKeyboardListener(new SubmitCallbackListener(this));
        codeEdit.setOnClickListener(new FocusClickListener(this));
        codeEdit.addTextChangedListener(new PinTextWatcher(this));
    }

    /**
     * Makes the pin field non-focusable and starts reacting to list scroll availability through
     * scrollListener.
     */
    final void lockPinInput() {
        codeEdit.setFocusable(false);
        membersList.setOnScrollAvailableListener(scrollListener);
    }

    private void setupActionBar() {
        getActionBar().setTitle(activity.getString(R.string.hello_connect_title));
        getActionBar().setArrowVisibility(View.VISIBLE);
        // Tapping the action bar icon goes through BackClickListener.
        getActionBar().setOnIconClickListener(new BackClickListener(this));
    }

    /**
     * Shows specific error message to the user.
     */
    private void showError(String text) {
        // The overlay stays up until a later onResume passes both the network and location checks
        // and sets it to GONE.
        errorText.setText(text);
        errorOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResume() {
        // Order matters here: attach the handler, load the name or avatar, check network and
        // location, reset the activity state, switch the volume stream, and finally pick the
        // layout from the arguments.
        super.onResume();

        // Attach only when detached; onPause() detaches again.
        if (connectHandler != null) {
            // The check keeps a resume from attaching twice; onPause detaches again.
            if (!connectHandler.isAttached()) {
                connectHandler.attach(this);
            }
        }

        // request the avatar if neither name nor avatar is known yet
        if (TextUtils.isEmpty(nameText.getText()) && TextUtils.isEmpty(avatarPath)) {
            contactSyncHandler.requestCustomCommand(4004, (Object) null);
        } else {
            // avatar was already loaded before
            showAvatar(avatarPath);
        }

        // The feature requires internet and location.
        if (!AppUtils.isNetworkConnected((Context) activity)) {
            // Returning early leaves the error overlay showing. Neither layout is set up, the
            // volume stream is not switched and no pin is restored. The location check below
            // behaves the same way.
            showError(activity.getString(R.string.hello_connect_requires_an_internet_connection));
            return;
        }
        if (!AppUtils.isLocationEnabled(activity)) {
            showError(activity.getString(R.string.hello_connect_requires_location_services));
            return;
        }

        // hide error screen
        errorOverlay.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);

        PeopleActivity mainActivity = null;
        if (activity instanceof PeopleActivity) {
            mainActivity = (PeopleActivity) activity;
        }

        if (mainActivity != null) {
            // The activity is cleared of any pending start and reset before syncing. If the first
            // account sync has never finished, it is started here; refreshSync runs in every case.
            mainActivity.setPendingStart(false);
            mainActivity.resetState();

            if (!SettingsStore.isFirstSyncFinished()) {
                mainActivity.syncAccount();
            }

            mainActivity.refreshSync();
        }

        // While the screen is visible, the volume keys control the music stream, which is the
        // stream the pin sounds use. onPause puts back savedVolumeStream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final Bundle b = getArguments();
        ConnectPin pin = null;
        // A pin is restored only when both keys are present. For example, ARGS_PIN "4821" with
        // ARGS_MEMBERS_COUNT 3 becomes ConnectPin("4821", 3), the activity's connect callbacks are
        // notified, and the connect layout opens without animation. If either key is missing, the
        // callbacks are cleared and the listen layout is shown.
        if (b != null && b.containsKey("ARGS_PIN")
                && b.containsKey("ARGS_MEMBERS_COUNT")) {
            String pinText = b.getString("ARGS_PIN");
            int count = b.getInt("ARGS_MEMBERS_COUNT");
            pin = new ConnectPin(pinText, count);

            if (mainActivity != null) {
                mainActivity.notifyConnectCallbacks();
            }
        } else {
            if (mainActivity != null) {
                mainActivity.clearConnectCallbacks();
            }
        }

        if (pin == null) {
            // show the default state of screen if no pin established
            showListenLayout();
        } else {
            onPinReceived(pin, false);
        }
    }

    /**
     * Shows the name of the given contact and loads its avatar.
     *
     * @param contact HelloContact
     */
    final void showPersonInfo(HelloContact contact) {
        // A null contact leaves the name and avatar unchanged.
        if (contact == null) {
            return;
        }

        // The avatar is fetched through EncounterFetcher, and the result comes back to
        // ContactLookupCallback.
        loadAvatar(contact.getContactId());

        String name = "";
        // The order depends on NameClassifier: for given "Anna" and family "Lee", a neutral "Anna"
        // gives "Anna Lee", and otherwise the result is "Lee Anna". With only one part, that part
        // is shown. With neither, the name is an empty string, so the next onResume requests the
        // avatar again if avatarPath is also empty.
        if (contact.hasGivenName() && contact.hasFamilyName()) {
            String given, family;
            if (NameClassifier.isNeutral(contact.getGivenName())) {
                given = contact.getGivenName();
                family = contact.getFamilyName();
            } else {
                given = contact.getFamilyName();
                family = contact.getGivenName();
            }
            name = String.format("%s %s", given, family);
        } else if (contact.hasGivenName() && !contact.hasFamilyName()) {
            name = contact.getGivenName();
        } else if (contact.hasFamilyName() && !contact.hasGivenName()) {
            name = contact.getFamilyName();
        }

        nameText.setText(name);
    }

    private void loadAvatar(long contactId) {
        EncounterFetcher.fetchEncounters(
                contactId,
                false,
                new ContactLookupCallback(this));
    }

    final void showAvatar(String path) {
        // BitmapFactory.decodeFile returns null for a file it cannot decode, so the image is then
        // cleared.
        avatarImage.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    private void switchMode(int mode) {
        // Only the two connect modes are valid; showListenLayout passes currentMode here.
        switch (mode) {
            case CONNECT_AUDIO_MODE:
                showAudioMode();
                break;
            case CONNECT_MANUAL_MODE:
                showManualMode();
                break;
            default:
                throw new UnsupportedOperationException("unsupported mode supplied: " + mode);
        }
    }

    final void showView(View v) {
        fadeInView(v);
    }

    private void fadeInView(View v) {
        fadeInView(v, 200, null);
    }

    /**
     * Runs only when the view is not already VISIBLE, so repeated calls on a shown view do
     * nothing. ShowViewAnimationListener receives the view and endRunnable for the end of the
     * animation.
     */
    final void fadeInView(final View v, int duration, final Runnable endRunnable) {
        if (v.getVisibility() != View.VISIBLE) {
            Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            fadeIn.setDuration(duration);
            fadeIn.setAnimationListener(new ShowViewAnimationListener(this, v, endRunnable));
            v.startAnimation(fadeIn);
        }
    }

    final void hideView(View v) {
        fadeOutView(v);
    }

    private void fadeOutView(View v) {
        fadeOutView(v, null);
    }

    /**
     * The counterpart of fadeInView, with a fixed 200 ms duration, and it runs only when the view
     * is currently VISIBLE.
     */
    final void fadeOutView(final View v, final Runnable endRunnable) {
        if (v.getVisibility() == View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            fadeOut.setDuration(200);
            fadeOut.setAnimationListener(new HideViewAnimationListener(this, v, endRunnable));
            v.startAnimation(fadeOut);
        }
    }

    /**
     * Sampling totals are cleared so the next adjust uses only new samples. The timeout from onPause()
     * is cancelled before the connector restarts.
     */
    final void startListening() {
        // force reset the data from previous sampling
        volumeSampleCount = 0;
        volumeSum = 0f;
        averageVolume = 0f;

        // starting pin connector
        if (activity instanceof PeopleActivity) {
            // The listener is set to this fragment before the connector starts, so progress and
            // pins from this run reach onProgress and onPinFound.
            PeopleActivity mainActivity = (PeopleActivity) activity;
            mainActivity.cancelTimeout();
            mainActivity.setPinListener(this);
            mainActivity.startPinConnector();
        }
    }

    /**
     * Stops recording pins and removes pin listener.
     */
    private void stopPinAudio() {
        // Only the listener is cleared here. The connector is left as is and is restarted by
        // onPause.
        if (activity instanceof PeopleActivity) {
            PeopleActivity mainActivity = (PeopleActivity) activity;
            mainActivity.clearPinListener();
        }
    }

    /**
     * Sets the UI mode of the listen layout.
     */
    final void setListenMode(int mode) {
        // LISTEN hides both buttons, sets the ring to 0 of 200 and starts a new ProgressRunnable
        // thread. ADJUST shows the speaker image, resets the ring and fades in the adjust button.
        // NOISY hides the adjust button and fades in "listen again".
        switch (mode) {
            case UI_MODE_LISTEN:
                topImageSwitcher.setImageResource(R.drawable.hello_connect_logo);
                statusSwitcher.setText(activity.getString(R.string.hello_connect_listening));
                resetAnimation(listenAgainButton);
                resetAnimation(adjustButton);
                progressRing.setProgress(0);
                progressRing.setMax(200);
                // Every LISTEN call starts a new thread and overwrites the previous reference, so
                // pressing "listen again" starts another thread.
                animationThread = new Thread(new ProgressRunnable(this));
                animationThread.start();
                break;
            // adjust volume
            case UI_MODE_ADJUST:
                topImageSwitcher.setImageResource(R.drawable.speaker_big);
                statusSwitcher.setText(activity.getString(R.string.hello_connect_adjust_volume));
                progressRing.setProgress(0);
                showView(adjustButton);
                break;
            // too noisy
            case UI_MODE_NOISY:
                topImageSwitcher.setImageResource(R.drawable.hello_connect_logo);
                statusSwitcher.setText(activity.getString(R.string.hello_connect_too_noisy));
                resetAnimation(adjustButton);
                showView(listenAgainButton);
                break;
            default:
                throw new UnsupportedOperationException("unsupported UI mode supplied: " + mode);
        }
    }

    /**
     * Just brings 'listen' layout to user.
     */
    private void showListenLayout() {
        // Reapplying currentMode shows whichever tab was last active. In audio mode this also
        // restarts listening and the progress thread.
        layoutState = LAYOUT_LISTEN;
        connectLayout.setVisibility(View.GONE);
        listenLayout.setVisibility(View.VISIBLE);
        switchMode(currentMode);
    }

    /**
     * @param pinCode       pin to connect with, or null
     * @param animateLayout switches layout with animation if set to true,
     *                      otherwise not
     */
    private void showConnectLayout(final ConnectPin pinCode, final boolean animateLayout) {
        // layoutState is set before the UI runnable is posted, so a second pin arriving meanwhile
        // is stored by onPinReceived without switching layouts again.
        layoutState = LAYOUT_CONNECT;

        if (animateLayout) {
            // Only animated switches (from the manual buttons) clear the pin listener here. Pins
            // from audio or arguments leave it in place.
            stopPinAudio();
        }

        if (animationThread != null) {
            animationThread = null;
        }

        // runOnUiThread runs the runnable at once on the UI thread and posts it from any other
        // thread, so callbacks from any thread can open the layout.
        this.activity.runOnUiThread(new ConnectStateRunnable(this, animateLayout, pinCode));
    }

    private void raiseUp(View v) {
        Animation ani = AnimationUtils.loadAnimation(activity, R.anim.raise_up_in);
        ani.setDuration(500);
        ani.setFillAfter(true);
        ani.setAnimationListener(new FadeInListener(this, v));
        v.startAnimation(ani);
    }

    private void showManualMode() {
        // The active tab's click listener is removed so it cannot re-trigger the mode, and the
        // other tab is wired to onClick.
        currentMode = CONNECT_MANUAL_MODE;

        manualTab.setOnClickListener(null);
        audioTab.setOnClickListener(this);

        manualTab.setTextColor(Color.WHITE);
        audioTab.setTextColor(Color.LTGRAY);

        manualTabLine.setVisibility(View.VISIBLE);
        audioTabLine.setVisibility(View.GONE);

        showView(manualModeContainer);
        hideView(audioModeContainer);

        // Switching to manual input stops audio pin delivery and drops the progress thread
        // reference.
        stopPinAudio();

        if (animationThread != null) {
            animationThread = null;
        }
    }

    private void showAudioMode() {
        // Mirrors showManualMode, and also restarts the listen animation and the pin connector
        // every time audio mode is shown.
        currentMode = CONNECT_AUDIO_MODE;

        audioTab.setOnClickListener(null);
        manualTab.setOnClickListener(this);

        audioTab.setTextColor(Color.WHITE);
        manualTab.setTextColor(Color.LTGRAY);

        audioTabLine.setVisibility(View.VISIBLE);
        manualTabLine.setVisibility(View.GONE);

        showView(audioModeContainer);
        hideView(manualModeContainer);

        setListenMode(UI_MODE_LISTEN);
        startListening();
    }

    /**
     * Teardown counterpart of onResume(). It restores the volume and stream, releases the player and
     * dialog, and then re-arms the activity. With a pin still held, a pending start and a 600000
     * ms (10 minute) timeout are set. Without one, the state is reset and a 120000 ms (2 minute)
     * timeout is set. The pin connector is restarted in both cases.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // Only a level saved by the adjust button is restored; -1 means the volume was never
        // changed here.
        if (previousVolumeLevel != -1) {
            HelloAudioUtil.setVolume(activity, previousVolumeLevel, false);
        }
        activity.setVolumeControlStream(savedVolumeStream);
        stopPinAudio();

        if (animationThread != null) {
            animationThread = null;
        }

        if (connectHandler != null) {
            // Detached even when the screen bailed out on an error, so the attach check in the
            // next onResume works again.
            connectHandler.detach();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The keyboard opened for the pin field is hidden before the screen goes away.
        AppUtils.hideKeyboard(activity, codeEdit);

        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }

        PeopleActivity peopleActivity = null;
        if (activity instanceof PeopleActivity) {
            peopleActivity = (PeopleActivity) activity;
            // Undoes the adapter registration made in createContentView and drops the avatar
            // listener set by registerPin.
            peopleActivity.resetConnectCallback();
            peopleActivity.clearAvatarListener();
        }

        if (peopleActivity != null) {
            // A held pin keeps the session for a later start with the long timeout; otherwise the
            // state is reset and the short timeout applies.
            if (pinOf(peopleActivity) != null) {
                peopleActivity.setPendingStart(true);
                peopleActivity.startTimeout(600000L);
            } else {
                peopleActivity.startTimeout(120000L);
                peopleActivity.resetState();
            }
            peopleActivity.startPinConnector();
        }

        // When the fragment is paused but not being removed, the host's back action runs, so this
        // screen does not stay on the back stack.
        if (!isRemoving()) {
            activity.onBackPressed();
        }
    }

    /**
     * Cancelling and turning off fill-after stop a finished fade from keeping its end state.
     * Setting the view to GONE means the next showView fades it in again, since fadeInView skips
     * views that are already VISIBLE.
     */
    private static void resetAnimation(View v) {
        Animation a = v.getAnimation();
        if (a != null) {
            a.cancel();
            a.setFillAfter(false);
            a.reset();
        }
        v.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_audio:
                showAudioMode();
                break;
            case R.id.tab_manual:
                showManualMode();
                break;
            case R.id.btn_adjust:
                // adjusting volume before the playback
                previousVolumeLevel = HelloAudioUtil.getCurrentVolume(activity);
                HelloAudioUtil.adjustVolume(activity, averageVolume);

                ConnectPin pin = new ConnectPin(HelloAudioUtil.generateCode());

                // play the sound
                onPinReceived(pin, false);
                break;
            case R.id.btn_listen_again:
                setListenMode(UI_MODE_LISTEN);
                break;
            case R.id.set_number_btn:
                // Manual "set number" generates a code and opens the connect layout with
                // animation.
                pin = new ConnectPin(HelloAudioUtil.generateCode());

                onPinReceived(pin, true);
                break;
            case R.id.join_with_number_btn:
                // A null pin opens the connect layout so a pin can be typed in manually.
                onPinReceived(null, true);
                break;
            case R.id.btn_connect:
                // The checked positions are list positions that include the header.
                SparseBooleanArray checked = membersList.getCheckedItemPositions();
                if (checked == null) {
                    return;
                }

                List<ConnectionDetails> data = new ArrayList<ConnectionDetails>();

                // SparseBooleanArray can hold false entries for unchecked rows, so each value is
                // tested. For example, with one header and entries {1:true, 3:false, 4:true},
                // adapter items 0 and 3 are collected.
                int count = checked.size();
                for (int i = 0; i < count; i++) {
                    if (checked.valueAt(i)) {
                        Object item = membersAdapter.getItem(
                                checked.keyAt(i) - membersList.getHeaderViewsCount());
                        if (item != null) {
                            data.add((ConnectionDetails) item);
                        }
                    }
                }

                // don't continue if no members are selected
                if (data.isEmpty()) {
                    return;
                }

                // The session is reset before saving, so the activity stops capturing while the
                // selected members are uploaded.
                leaveConnect();
                uploadMembers(data);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onProgress(float chunk) {
        volumeSum += chunk;
        volumeSampleCount++;
        averageVolume = volumeSum / volumeSampleCount;
    }

    @Override
    public final void onPinFound(ConnectPin pin) {
        onPinReceived(pin, false);
    }

    /**
     * Called when pin code is ready to be submitted.
     *
     * @param pin pin to connect with, or null to enter one manually
     */
    final void onPinReceived(ConnectPin pin, boolean animate) {
        ((PeopleActivity) activity).setPinMembers(pin);

        // The pin is stored on the activity every time, but the layout switches only once per
        // visit. A null pin is stored too.
        if (layoutState != LAYOUT_CONNECT) {
            showConnectLayout(pin, animate);
        }
    }

    final void showConnectFragment(ConnectPin pinObj) {
        // Sends the pin to connectHandler as a message, so it is handled on that handler's thread.
        connectHandler.obtainMessage(4001, pinObj).sendToTarget();
    }

    /**
     * Returns whether the host activity is currently connecting.
     */
    final boolean hasPin() {
        // The result comes from isConnecting, not from the stored pin; any other host activity
        // gives false.
        if (activity instanceof PeopleActivity) {
            PeopleActivity act = (PeopleActivity) activity;
            return act.isConnecting();
        }
        return false;
    }

    private static ConnectPin pinOf(PeopleActivity act) {
        // The pin stored by setPinMembers, or null when none is held; onPause uses it to choose
        // between the two timeouts.
        return act.getPinMembers();
    }

    /**
     * Returns null for hosts that are not a PeopleActivity.
     */
    final ConnectPin currentPin() {
        if (activity instanceof PeopleActivity) {
            PeopleActivity act = (PeopleActivity) activity;
            return pinOf(act);
        }
        return null;
    }

    /**
     * Leaves currently active hello connect state.
     */
    final void leaveConnect() {
        // The avatar listener is cleared before the reset, so no avatar update arrives for the old
        // session.
        if (activity instanceof PeopleActivity) {
            PeopleActivity connectActivity = (PeopleActivity) activity;
            // we resetting current session
            connectActivity.clearAvatarListener();
            connectActivity.resetState();
        }
    }

    /**
     * Registers this fragment as avatar listener and starts
     * hello connect with the given pin code.
     *
     * @param pin pin code to connect with
     */
    final void registerPin(String pin) {
        // This fragment becomes the avatar listener before the connection starts, so the first
        // avatar result can reach it.
        if (activity instanceof PeopleActivity) {
            PeopleActivity mainActivity = (PeopleActivity) activity;
            mainActivity.setAvatarListener(this);
            mainActivity.startHelloConnectWithPin(pin);
        }
    }

    /**
     * Updates 'Connect' button visibility state.
     */
    final void updateConnectButton() {
        // getCount includes the header row at position 0, which is never checked, so every row is
        // scanned and the loop stops at the first checked one.
        int count = membersList.getCount();
        boolean hasChecked = false;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (membersList.isItemChecked(i)) {
                    hasChecked = true;
                    break;
                }
            }
        }

        // Visibility is changed only when it differs from the wanted state.
        if (hasChecked) {
            // make visible 'Connect' button if item is checked
            if (connectButton.getVisibility() != View.VISIBLE) {
                connectButton.setVisibility(View.VISIBLE);
            }
        } else if (connectButton.getVisibility() == View.VISIBLE) {
            // Hide 'Connect' button if no item is checked
            // and it is visible
            connectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Plays specific asset file.
     *
     * @param asset path to asset to play
     */
    final void playAsset(String asset) {
        // A null or empty name is ignored. Any other name is first mapped to a file by
        // HelloAudioUtil.getSoundFile.
        if (TextUtils.isEmpty(asset)) {
            return;
        }

        asset = HelloAudioUtil.getSoundFile(asset);

        AssetFileDescriptor afd = null;
        try {
            // The old player is released only after openFd succeeds, so a missing asset leaves the
            // current playback running. Any failure while opening, preparing or starting is
            // swallowed.
            afd = activity.getAssets().openFd(asset);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            // The offset and length select this asset's bytes within the descriptor returned by
            // openFd.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // playback failure is ignored
        } finally {
            // The descriptor is closed in every case once the player has its data source.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // nothing to do if closing fails
                }
            }
        }
    }

    /**
     * Creates Evernote Contact and save it.
     *
     * @param data Selected members for saving.
     */
    private void uploadMembers(List<ConnectionDetails> data) {
        // The progress UI is posted to the UI thread before the contacts are built.
        activity.runOnUiThread(new ShowProgressRunnable(this));

        // The location is read once, so every saved contact gets the same coordinates.
        Location lastLocation = PeopleApp.getLocationSource().getLastLocation();

        for (ConnectionDetails details : data) {
            Contact contact = new Contact();
            String firstName = details.getFirstName();
            String lastName = details.getLastName();

            // Set contact name.
            String name = !TextUtils.isEmpty(firstName) ? firstName : lastName;
            if (!NameClassifier.isNeutral(name)) {
                name = details.getLastName();
                String family = details.getFirstName();
                firstName = name;
                lastName = family;
            }
            name = String.format("%s %s",
                    TextUtils.isEmpty(firstName) ? "" : firstName,
                    TextUtils.isEmpty(lastName) ? "" : lastName).trim();

            ParsedName parsedName = NameClassifier.parseName(activity, name);
            // If the name cannot be parsed, the built name is used for display and no language is
            // set.
            if (parsedName != null) {
                contact.setDisplayAs(parsedName.getRawName());
                contact.setLanguage(parsedName.getRomanized());
            } else {
                contact.setDisplayAs(name);
            }

            // Set given and family names and the remaining details.
            contact.setGivenName(details.getFirstName());
            contact.setFamilyName(details.getLastName());
            contact.setPhoneticGivenName(details.getPhoneNumber());
            contact.setPhoneticFamilyName(details.getCompany());
            contact.setCreated(System.currentTimeMillis());

            // Generate attributes if required.
            AttributeList attributes = new AttributeList();

            // let interests take priority over jobTitle
            List<String> items = details.getInterests();
            if (items != null && items.size() > 0) {
                for (int i = 0, count = items.size(); i < count; i++) {
                    String interest = items.get(i);
                    if (!TextUtils.isEmpty(interest)) {
                        attributes.addTypeZero(AttributeList.createTypeZero(interest));
                    }
                }
            } else if (!TextUtils.isEmpty(details.getJobTitle())) {
                attributes.addTypeZero(AttributeList.createTypeZero(details.getJobTitle()));
            }

            // let skills take priority over photo
            items = details.getSkills();
            if (items != null && items.size() > 0) {
                for (int i = 0, count = items.size(); i < count; i++) {
                    String skill = items.get(i);
                    if (!TextUtils.isEmpty(skill)) {
                        attributes.addTypeOne(AttributeList.createTypeOne(skill));
                    }
                }
            } else if (!TextUtils.isEmpty(details.getPhotoUrl())) {
                attributes.addTypeOne(AttributeList.createTypeOne(details.getPhotoUrl()));
            }

            // let links take priority over bio
            items = details.getLinks();
            if (items != null && items.size() > 0) {
                for (int i = 0, count = items.size(); i < count; i++) {
                    String link = items.get(i);
                    if (!TextUtils.isEmpty(link)) {
                        attributes.addTypeTwo(AttributeList.createTypeTwo(link));
                    }
                }
            } else if (!TextUtils.isEmpty(details.getBio())) {
                attributes.addTypeTwo(AttributeList.createTypeTwo(details.getBio()));
            }

            // Only the first hobby is used, and only when it is non-empty; later hobbies are
            // dropped.
            items = details.getHobbies();
            if (items != null && items.size() > 0) {
                String item = items.get(0);
                if (!TextUtils.isEmpty(item)) {
                    attributes.add(AttributeList.createTypeSeven(item));
                }
            }

            // City, region and country are written to the organization, title and nickname fields,
            // and each empty value is skipped.
            if (!TextUtils.isEmpty(details.getCity())) {
                contact.setContactOrganization(details.getCity());
            }
            if (!TextUtils.isEmpty(details.getRegion())) {
                contact.setContactTitle(details.getRegion());
            }
            if (!TextUtils.isEmpty(details.getCountry())) {
                contact.setNickname(details.getCountry());
            }

            if (!TextUtils.isEmpty(details.getZipCode())) {
                attributes.add(AttributeList.createTypeFour(details.getZipCode()));
            }

            if (!TextUtils.isEmpty(details.getTimeZone())) {
                attributes.add(AttributeList.createTypeFive(details.getTimeZone()));
            }

            // Set contact location.
            if (lastLocation != null) {
                if (!contact.hasAttributes()) {
                    contact.setAttributes(new NoteAttributes());
                }
                NoteAttributes location = contact.getAttributes();
                location.setLatitude(lastLocation.getLatitude());
                location.setLongitude(lastLocation.getLongitude());
            }


            // images and addresses stay null rather than empty when the member has no avatar or
            // address.
            List<byte[]> images = null;
            if (details.getAvatar() != null) {
                images = new ArrayList<byte[]>();
                images.add(details.getAvatar());
            }

            List<String> addresses = null;
            if (!TextUtils.isEmpty(details.getAddress())) {
                addresses = new ArrayList<String>();
                addresses.add(details.getAddress());
            }

            // Saving member as Contact instance
            membersUploader.saveEncounter(
                    contact,
                    attributes,
                    images,
                    addresses);
        }

        // saveWithLocation runs once, after every member has gone through saveEncounter. Results
        // go to the ConnectionCallback given to the uploader in createContentView.
        membersUploader.saveWithLocation();
    }

    @Override
    public final void onCaptureResult(ConnectPin pinObj, int count, boolean active) {
        // The header text depends only on the adapter's active count; the pin, count and active
        // flag passed in are not read.
        updateDebugInfo();
        if (membersAdapter.getActiveCount() > 0) {
            headerStatusSwitcher.setText(
                    activity.getString(R.string.hello_connect_select_and_add));
        } else {
            headerStatusSwitcher.setText(
                    activity.getString(R.string.hello_connect_waiting_for_connection));
        }
        // The Connect button is refreshed 200 ms later on the UI thread through the list's message
        // queue.
        membersList.postDelayed(new UpdateConnectButtonRunnable(this), 200);
    }

    @Override
    public final void onCaptureDone() {
        // Posted to the UI thread, since the capture callback's thread is not fixed here.
        this.activity.runOnUiThread(new CaptureDoneRunnable(this));
    }

    @Override
    public final void setLoading(boolean loading) {
        // Only the end of loading is checked; setLoading(true) does nothing.
        if (!loading) {
            Location lastLocation = PeopleApp.getLocationSource().getLastLocation();
            // A fix at exactly 0,0 counts as no location. The dialog cannot be cancelled; its only
            // button goes through BackPressDialogListener, and onPause() dismisses it if still shown.
            if (lastLocation == null || (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0)) {
                locationDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.hello_connect_no_location_error_title)
                        .setIcon(R.drawable.warning_sign_small)
                        .setMessage(R.string.hello_connect_no_location_error_text)
                        .setPositiveButton(R.string.ok, new BackPressDialogListener(this))
                        .setCancelable(false)
                        .create();
                locationDialog.show();
            }
        }
    }
}
