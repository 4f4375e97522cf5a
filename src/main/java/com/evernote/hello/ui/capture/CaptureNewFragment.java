/*
 * Runs a multi-step screen for capturing a new contact: an email address, an optional photo, then
 * a name plus editable rows of emails, phones and Twitter or Weibo handles. The state field, set
 * before the view is built, picks the layout: DEFAULT and DIY use a stepped layout driven by
 * setStep, while RELATED and MERGE use a single form with Cancel and Done in the action bar.
 * Reaching step 1 starts a background search by email. Skip either goes straight to step 2 or
 * submits a load on the shared executor, and applyContactInfo later rewrites the name, title and
 * rows from a MergedProfile. Field values and the photo are kept across recreation through Bundle
 * keys, onPause cancels the running search, and importContacts starts the save.
 */
package com.evernote.hello.ui.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.LinkedInPhone;
import com.evernote.hello.contact2.MergedProfile;
import com.evernote.hello.contact2.SearchRequest;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.widgets.EmailSuggestionViewV2;
import com.evernote.hello.ui.widgets.HelloPhoneEditText;
import com.evernote.hello.ui.widgets.ICSSwitcher;
import com.evernote.hello.ui.widgets.TwitterEditText;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.EncounterSaver;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public class CaptureNewFragment extends ActionBarFragment implements View.OnClickListener {

    public static final String TAG = CaptureNewFragment.class.getSimpleName();

    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreState; a key must match
     * in both places or that value comes back as its default.
     */
    static final String BUNDLE_CONTACT_ID = "BUNDLE_CONTACT_ID";
    static final String BUNDLE_FROM_ADDRESS_BOOK = "BUNDLE_FROM_ADDRESS_BOOK";
    static final String BUNDLE_STATE = "BUNDLE_STATE";
    static final String BUNDLE_EMAIL = "BUNDLE_EMAIL";
    static final String BUNDLE_PHONE = "BUNDLE_PHONE";
    static final String BUNDLE_NAME = "BUNDLE_NAME";
    static final String BUNDLE_TWITTER = "BUNDLE_TWITTER";
    static final String BUNDLE_PICTURE = "BUNDLE_PICTURE";

    /**
     * Request code for the camera activity, matched in onActivityResult to release the camera lock
     * and read the photo path.
     */
    static final int REQUEST_CAMERA = 1001;

    /**
     * Values for state: DEFAULT and DIY get the stepped capture_new_fragment layout, while RELATED
     * and MERGE get capture_related_encounter, which setStep leaves untouched.
     */
    static final int DEFAULT = 0;
    static final int DIY = 1;
    static final int RELATED = 2;
    static final int MERGE = 3;

    EmailSuggestionViewV2 emailView;
    ICSSwitcher sendEmailSwitch;
    ViewGroup contactContainer;
    ProgressBar progressBar;

    /**
     * Read once by createContentView to choose the layout, so setState must be called before the
     * view is created; a later change does not re-inflate.
     */
    int state = DEFAULT;
    /**
     * When true, handleBackFallback lets the screen close without the discard dialog.
     */
    boolean leaveAllowed;
    /**
     * Set by importContacts so a repeated Done tap while a save runs starts no second save.
     */
    boolean importing;
    /**
     * Pending LoadContactRunnable submitted by onSkipClicked; an unfinished one is cancelled
     * before a new one is submitted.
     */
    private Future sendFuture;
    /**
     * A positive id makes createContentView load that contact in the background instead of filling
     * fields from the restored lists.
     */
    private long contactId;
    /*package*/ EditText nameText;
    ContactSyncHandler syncHandler;
    /**
     * Volatile, so a profile written on an executor thread is seen by the UI thread without extra
     * locking.
     */
    volatile MergedProfile contactResult;
    /*package*/ SearchRequest contactSearchTask;
    volatile Collection<SocialContact> pendingContacts;
    private TextView titleThree;
    private ImageView picture;
    private View snapPhoto;
    private String name;
    /**
     * Current step, 0 to 2; handleBackFallback reads it to turn Back at step 2 into a return to
     * step 1.
     */
    private int step = 0;
    private View step1Root;
    private View step2Root;
    private View step2Cover;
    private View addressBookButton;
    private TextView nextButton;
    private TextView skipButton;
    /**
     * Raw lists of strings restored from the bundle; populateFields makes one row per entry. Empty
     * lists are not saved, so an empty list comes back as null.
     */
    List emails;
    List phones;
    List twitterHandles;
    Uri pictureUri;
    /**
     * Current photo, saved as a parcelable in the bundle and recycled when a new photo replaces
     * it.
     */
    Bitmap picture2;
    private boolean peopleFlag;
    List emailBuffer = new ArrayList();
    List phoneBuffer = new ArrayList();
    boolean fromAddressBook = false;
    RelativeLayout step4Layout;

    /**
     * Cleared at step 2 and on skip so startContactSearch starts nothing; only setStep(0) sets it
     * back to true.
     */
    private boolean searchEnabled = true;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        // Restore has to come first because the restored state picks the layout and the restored
        // name and lists feed populateFields below.
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        if(state == RELATED || state == MERGE) {
            root = (ViewGroup) inflater.inflate(R.layout.capture_related_encounter, container, false);
        } else {
            root = (ViewGroup) inflater.inflate(R.layout.capture_new_fragment, container, false);
        }

        contactContainer = (ViewGroup) root.findViewById(R.id.contact_container);

        // findViewById returns null when the inflated layout has no such id, so emailView is
        // null-checked here and in the methods that read it.
        emailView = (EmailSuggestionViewV2) root.findViewById(R.id.email);
        if (emailView != null) {
            emailView.setOnEditorActionListener(new NoteEditorActionListener(this));
        }

        // These views are found only for the stepped states and stay null in RELATED and MERGE,
        // which is why setStep returns early for those states.
        if (state == DEFAULT || state == DIY) {
            step1Root = root.findViewById(R.id.step_1_root);
            step2Root = root.findViewById(R.id.step_2_root);

            addressBookButton = root.findViewById(R.id.address_book);

            nextButton = (TextView) root.findViewById(R.id.next1);
            nextButton.setOnClickListener(this);

            skipButton = (TextView) root.findViewById(R.id.skip);
            skipButton.setOnClickListener(this);

            step2Cover = root.findViewById(R.id.step_2_cover);
            step2Cover.setOnTouchListener(new TouchConsumeListener(this));

            progressBar = (ProgressBar) root.findViewById(R.id.progress_linked_in);
        }

        syncHandler = new ContactSyncHandler(null);
        TextView title1 = (TextView) root.findViewById(R.id.title_1);
        TextView title2 = (TextView) root.findViewById(R.id.title_2);

        titleThree = (TextView) root.findViewById(R.id.title_3);

        picture = (ImageView) root.findViewById(R.id.pic);
        picture.setOnClickListener(this);

        snapPhoto = root.findViewById(R.id.snap_photo);

        // After recreation a kept photo is shown again, the snap prompt is hidden and Skip reads
        // as Next, matching what onActivityResult does for a new photo.
        if (picture2 != null) {
            picture.setImageBitmap(picture2);
            snapPhoto.setVisibility(View.GONE);
            // the skip button only exists in the default and DIY layouts
            if (skipButton != null) {
                skipButton.setText(R.string.capture_next);
            }
        }

        nameText = (EditText) root.findViewById(R.id.name);
        // Compared by language code, so every region of Chinese, Japanese or Korean gets the
        // last-name-first hint.
        String locale = Locale.getDefault().getLanguage();
        if(locale.equalsIgnoreCase(Locale.CHINESE.getLanguage())
                || locale.equalsIgnoreCase(Locale.JAPANESE.getLanguage())
                || locale.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
            nameText.setHint(R.string.last_first_name_hint);
        }

        step4Layout = (RelativeLayout) root.findViewById(R.id.capture_step4_layout);
        sendEmailSwitch = (ICSSwitcher) root.findViewById(R.id.send_contact_email_switch);
        // In DEFAULT the switch keeps the position set by the layout; every other state takes the
        // stored send-by-email setting.
        if(state != DEFAULT) {
            PeopleApp.getAppContext();
            sendEmailSwitch.setSwitch(SettingsStore.isSendByEmailCustom());
        }
        sendEmailSwitch.setOnSwitchListener(new CaptureNewFragmentToggleListener(this));

        // DEFAULT hides the address book button and the step-4 block and turns off address-book
        // suggestions in the email field; DIY shows both and turns them on. Both focus the email
        // field with a delayed keyboard.
        switch (state) {
            case RELATED:
                setupActionBar();
                break;
            case MERGE:
                setupActionBar();
                title1.setText(R.string.capture_address_book_title_1);
                title2.setText(R.string.capture_address_book_title_2);
                break;
            case DEFAULT:
                title1.setText(R.string.capture_step_1_pass);
                title2.setText(R.string.capture_step_2_pass);
                titleThree.setText(R.string.capture_step_3b_pass);
                addressBookButton.setVisibility(View.GONE);
                step4Layout.setVisibility(View.GONE);
                emailView.setSearchInAddressbook(false);
                showKeyboardDelayed(emailView);
                break;
            case DIY:
                title1.setText(R.string.capture_step_1_diy);
                title2.setText(R.string.capture_step_2_diy);
                titleThree.setText(R.string.capture_step_3b_diy);
                addressBookButton.setVisibility(View.VISIBLE);
                addressBookButton.setOnClickListener(this);
                step4Layout.setVisibility(View.VISIBLE);
                emailView.setSearchInAddressbook(true);
                showKeyboardDelayed(emailView);
                break;
        }

        if (contactId > 0) {
            loadContact(contactId);
        }
        else {
            populateFields();
        }

        getActionBar().setMoreMenuButtonVisibility(View.GONE);

        return root;
    }

    /**
     * Replaces every action bar item with Cancel and Done; called at creation for RELATED and
     * MERGE, and on reaching step 2 for the stepped states.
     */
    final void setupActionBar() {
        ActionBar bar = getActionBar();
        bar.clearItems();
        bar.setDivided(true);
        ActionItem cancel = new ActionItem(activity.getString(R.string.action_bar_cancel), true);
        cancel.setOnClickListener(new NewCaptureBackClickListener(this));
        bar.addItem(cancel);
        ActionItem done = new ActionItem(activity.getString(R.string.action_bar_done), true);
        done.setOnClickListener(new NewCaptureSaveClickListener(this));
        bar.addItem(done);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong(BUNDLE_CONTACT_ID, contactId);
        savedInstanceState.putBoolean(BUNDLE_FROM_ADDRESS_BOOK, fromAddressBook);
        savedInstanceState.putString(BUNDLE_NAME, name);
        savedInstanceState.putInt(BUNDLE_STATE, state);

        // putStringArrayList takes an ArrayList, so each raw list is copied; its elements must be
        // Strings to be read back by getStringArrayList.
        if (emails != null && emails.size() > 0) {
            savedInstanceState.putStringArrayList(BUNDLE_EMAIL, new ArrayList(emails));
        }

        if (phones != null && phones.size() > 0) {
            savedInstanceState.putStringArrayList(BUNDLE_PHONE, new ArrayList(phones));
        }

        if (twitterHandles != null && twitterHandles.size() > 0) {
            savedInstanceState.putStringArrayList(BUNDLE_TWITTER, new ArrayList(twitterHandles));
        }

        // A null photo is stored as null, and restoreState then leaves picture2 null so no photo
        // is shown.
        savedInstanceState.putParcelable(BUNDLE_PICTURE, picture2);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Restore value of members from saved state
        contactId = savedInstanceState.getLong(BUNDLE_CONTACT_ID);
        fromAddressBook = savedInstanceState.getBoolean(BUNDLE_FROM_ADDRESS_BOOK);
        name = savedInstanceState.getString(BUNDLE_NAME);
        state = savedInstanceState.getInt(BUNDLE_STATE);

        emails = savedInstanceState.getStringArrayList(BUNDLE_EMAIL);
        phones = savedInstanceState.getStringArrayList(BUNDLE_PHONE);
        twitterHandles = savedInstanceState.getStringArrayList(BUNDLE_TWITTER);

        picture2 = savedInstanceState.getParcelable(BUNDLE_PICTURE);
    }

    /**
     * True when the main email field or any email row holds non-blank text. Rows are recognised by
     * the tag addContactField puts on input_view_container (0 email, 1 phone, 2 Twitter);
     * containers without a child or a tag are skipped.
     */
    final boolean hasEmailInput() {
        if ((emailView != null && emailView.getText() != null && emailView.getText().toString().trim().length() > 0)) {
            return true;
        }
        else {
            int childCount = contactContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup contactItem = (ViewGroup) contactContainer.getChildAt(i);
                ViewGroup container = (ViewGroup) contactItem.findViewById(R.id.input_view_container);
                if (container != null && container.getChildCount() > 0) {
                    Integer containerType = (Integer) container.getTag();
                    if (containerType != null && containerType.intValue() == 0) {
                        EditText editField = (EditText) container.getChildAt(0);
                        if (editField.getText().toString().trim().length() > 0) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Same scan as hasEmailInput but only for rows tagged 1 (phone); whitespace-only text counts
     * as empty.
     */
    final boolean hasPhoneInput() {
        int childCount = contactContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup contactItem = (ViewGroup) contactContainer.getChildAt(i);
            ViewGroup container = (ViewGroup) contactItem.findViewById(R.id.input_view_container);
            if (container != null && container.getChildCount() > 0) {
                Integer containerType = (Integer) container.getTag();
                if (containerType != null && containerType.intValue() == 1) {
                    EditText editField = (EditText) container.getChildAt(0);
                    if (editField.getText().toString().trim().length() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Posts to the view's own queue so the keyboard request runs on the UI thread 200 ms later; a
     * null view does nothing.
     */
    private void showKeyboardDelayed(final View focusView) {
        if (focusView != null) {
            focusView.postDelayed(new ShowKeyboardRunnable(this, focusView), 200);
        }
    }

    /**
     * Any view in the window gives a usable token; picture is found in every layout, since
     * createContentView dereferences it without a null check.
     */
    final void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(picture.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // The address_book listener is only registered in DIY, so that case is reached only there.
        switch (v.getId()) {
            case R.id.pic:
                launchCamera();
                break;
            case R.id.next1: {
                onNextClicked();
                break;
            }
            case R.id.skip:
                onSkipClicked();
                break;
            case R.id.address_book:
                showAddressBook();
                break;
        }
    }

    /**
     * Autocomplete runs first so the check sees the completed address. Blank input also passes and
     * moves to step 1 without a search; text such as "bob" fails the pattern and shows the error
     * dialog.
     */
    final void onNextClicked() {
        if (emailView != null) {
            emailView.autoCompleteText();
        }
        String txt = null;
        if (emailView != null && emailView.getText() != null) {
            txt = emailView.getText().toString().trim();
        }

        // if the email text is blank, or is not blank and is an email
        if (StringUtils.isBlank(txt) || Patterns.EMAIL_ADDRESS.matcher(txt).matches()) {
            setStep(1);
        }
        else {
            showEmailFormatError();
        }
    }

    /**
     * Same email check as Next. With no running search it jumps to step 2; otherwise it replaces
     * any unfinished load with a new LoadContactRunnable and shows the progress bar while it runs.
     */
    private void onSkipClicked() {
        String emailstr = null;
        if (emailView != null && emailView.getText() != null) {
            emailstr = emailView.getText().toString().trim();
        }
        if (StringUtils.isBlank(emailstr) || Patterns.EMAIL_ADDRESS.matcher(emailstr).matches()) {
            if (contactSearchTask == null || contactSearchTask.isCancelled()) {
                setStep(2);
            }
            else {
                // cancel(true) may interrupt the earlier load while it runs, so only the newest
                // load keeps going.
                if (sendFuture != null && !sendFuture.isDone() && !sendFuture.isCancelled()) {
                    sendFuture.cancel(true);
                }
                searchEnabled = false;
                pendingContacts = null;
                pendingContacts = null;
                progressBar.setVisibility(View.VISIBLE);
                sendFuture = PeopleApp.getExecutor().submit(new LoadContactRunnable(this));
            }
        } else {
            showEmailFormatError();
        }
    }

    final void showEmailFormatError() {
        new AlertDialog.Builder(activity).setMessage(R.string.email_format_error).setPositiveButton(R.string.ok, new NewCaptureAlertDismissListener(this)).create().show();
    }

    /**
     * Added on top of fragment_container and put on the back stack, so Back removes it and returns
     * to this screen.
     */
    private void showAddressBook() {
        AddFromAddressBookFragment fragment = new AddFromAddressBookFragment();
        getFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, AddFromAddressBookFragment.class
                        .getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Ignored for RELATED and MERGE, whose layout lacks the step views touched here.
     */
    final void setStep(int step) {
        if (state != RELATED && state != MERGE) {
            switch (step) {
                // Step 0 covers the lower part, turns search back on and disables the photo and
                // Skip until a valid email is entered.
                case 0:
                    this.step = 0;

                    searchEnabled = true;

                    step2Cover.setVisibility(View.VISIBLE);
                    step1Root.setVisibility(View.VISIBLE);
                    step2Root.setVisibility(View.GONE);
                    picture.setEnabled(false);
                    skipButton.setEnabled(false);

                    showKeyboardDelayed(emailView);
                    break;
                case 1:
                    // Runs before the flags change; when Back returns here from step 2,
                    // searchEnabled is still false, so no new search starts.
                    startContactSearch();

                    this.step = 1;

                    step2Cover.setVisibility(View.GONE);
                    step1Root.setVisibility(View.VISIBLE);
                    step2Root.setVisibility(View.GONE);
                    picture.setEnabled(true);
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(Color.DKGRAY);
                    skipButton.setEnabled(true);

                    // Hides the keyboard using the email field's window and moves the cursor to
                    // the end of the entered text.
                    InputMethodManager keyboard = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(emailView.getWindowToken(), 0);
                    emailView.setSelection(emailView.length());
                    break;
                case 2:
                    // Step 2 stops further searching, swaps in the name and rows panel, installs
                    // Cancel and Done, and focuses the name field.
                    searchEnabled = false;

                    this.step = 2;

                    step1Root.setVisibility(View.GONE);
                    step2Root.setVisibility(View.VISIBLE);

                    setupActionBar();
                    showKeyboardDelayed(nameText);
                    break;
            }
        }
    }



    /**
     * Must be called before the view is created; createContentView starts a background load when
     * the id is positive.
     */
    public final void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public final void setFromAddressBook() {
        fromAddressBook = true;
    }

    /** Empties the email, phone and Twitter rows. */
    final void clearContactFields() {
        contactContainer.removeAllViews();
    }

    /**
     * Must be called before the view is created, since createContentView picks the layout and the
     * setup branch from this value.
     */
    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Clears the action bar and shows progress, then runs SaveNoteRunnable on the executor with
     * the last known location and an EncounterSaver that reports back through
     * NewCaptureSaveCallback.
     */
    final void importContacts() {
        if (!importing) {
            importing = true;
            getActionBar().clearItems();
            getActionBar().showProgress();
            Location location = PeopleApp.getLocationSource().getLastLocation();
            EncounterSaver encounterSaver = new EncounterSaver(activity, new NewCaptureSaveCallback(this));
            PeopleApp.getExecutor().execute(new SaveNoteRunnable(this, location, encounterSaver));
        }
    }

    /**
     * Static, and builds a new ContactSyncHandler for each call rather than using the syncHandler
     * field.
     */
    static void uploadContacts(List contacts) {
        new ContactSyncHandler(null).requestThankYouEmail(contacts);
    }

    /**
     * Returns true when Back is handled here. Step 2 of a stepped state goes back to step 1;
     * otherwise, unless leaveAllowed, the discard dialog appears when a stepped state has email
     * text, and always in RELATED and MERGE. Example: DEFAULT at step 1 with an empty email
     * returns false and the screen closes.
     */
    @Override
    public final boolean handleBackFallback() {
        boolean b = false;
        if ((state == DIY || state == DEFAULT) && step == 2) {
            setStep(1);
            b = true;
        }
        else if (!leaveAllowed && (((state == DIY || state == DEFAULT) && emailView != null && emailView.length() > 0)
                || state == RELATED || state == MERGE)) {
            new AlertDialog.Builder(activity).setTitle(R.string.capture_leave_title).setMessage(R.string.capture_leave).setPositiveButton(R.string.capture_leave_discard, new ExitDialogListener(this)).setNegativeButton(R.string.cancel, new CancelDialogListener(this)).create().show();
            b = true;
        }
        return b;
    }

    private void loadContact(long id) {
        if (id > 0) {
            PeopleApp.getExecutor().execute(new ContactLoadRunnable(this, id));
        }
    }

    /**
     * No saved emails adds a blank email row only when the layout has no main email field, while
     * phones and handles always get at least one row. Only the blank Twitter row gets the save
     * action; rows made from saved handles do not.
     */
    private void populateFields() {
        nameText.setText(name);
        if (emails != null && emails.size() > 0) {
            for (Iterator iterator = emails.iterator(); iterator.hasNext(); ) {
                String email = (String) iterator.next();
                addContactField(0, email, false);
            }
        }
        else if (emailView == null) {
            addContactField(0, null, false);
        }

        if(phones != null && phones.size() > 0) {
            for (Iterator iterator = phones.iterator(); iterator.hasNext(); ) {
                String phoneNum = (String) iterator.next();
                addContactField(1, phoneNum, false);
            }
        }
        else {
            addContactField(1, null, false);
        }

        if(twitterHandles != null && twitterHandles.size() > 0) {
            for(Iterator iterator = twitterHandles.iterator(); iterator.hasNext(); ) {
                String handle = (String) iterator.next();
                addContactField(2, handle, false);
            }
        }
        else {
            addContactField(2, null, true);
        }
    }

    /**
     * Builds one row from capture_contact_item, puts a typed EditText in its input container and
     * tags the container with fieldType for the scans in hasEmailInput and hasPhoneInput. Any
     * other fieldType adds a row with no input and no tag; a null contactContainer adds nothing.
     */
    final void addContactField(int fieldType, String defaultValue, boolean add) {
        if (contactContainer != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewGroup contactItem = (ViewGroup) inflater.inflate(R.layout.capture_contact_item, contactContainer, false);
            ImageView icon = (ImageView) contactItem.findViewById(R.id.icon);
            ViewGroup inputContainer = (ViewGroup) contactItem.findViewById(R.id.input_view_container);
            EditText editField = null;
            switch (fieldType) {
                case 0:
                    icon.setImageResource(R.drawable.profile_icn_email_idle_white);
                    editField = new EmailSuggestionViewV2(activity);
                    editField.setHint(R.string.email_hint);
                    editField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editField.setOnEditorActionListener(new AutoCompleteEditorListener(this));
                    break;
                case 1:
                    icon.setImageResource(R.drawable.profile_icn_phone_idle_white);
                    editField = new HelloPhoneEditText(activity);
                    editField.setHint(R.string.phone_hint);
                    editField.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.profile_icn_twitter_idle_white);
                    editField = new TwitterEditText(activity);
                    editField.setHint(R.string.twitter_hint);

                    // In the China build the Twitter row shows a Weibo hint and icon but uses the
                    // same TwitterEditText.
                    if(BootstrapHelper.isEvernoteChina()) {
                        editField.setHint(R.string.weibo_hint);
                        icon.setImageResource(R.drawable.profile_icn_weibo_idle_white);
                    }

                    break;
            }
            if (editField != null) {
                // Fills the width on one line with white text and no background or padding so the
                // field sits inside the row's own styling.
                editField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                editField.setTextColor(getResources().getColor(R.color.solid_white));
                editField.setSingleLine();
                editField.setBackgroundDrawable(null);
                editField.setPadding(0, 0, 0, 0);
                if (defaultValue != null) {
                    editField.setText(defaultValue);
                }
                inputContainer.addView(editField);
                inputContainer.setTag(Integer.valueOf(fieldType));
                // A TextView holds a single editor action listener, so on an email row this
                // replaces the autocomplete listener set above.
                if (add) {
                    editField.setOnEditorActionListener(new SaveEditorActionListener(this));
                }
            }
            contactContainer.addView(contactItem);
        }
    }

    /**
     * Opens the camera only when the lock is acquired; onActivityResult releases it for every
     * result code.
     */
    private void launchCamera() {
        if(SingleShotCameraActivity.tryLockCamera()) {
            Intent intent = new Intent(activity, SingleShotCameraActivity.class);

            if (state == DEFAULT || state == RELATED) {
                intent.putExtra("INITIAL_CAMERA_EXTRA", true);
            }
            else {
                intent.putExtra("INITIAL_CAMERA_EXTRA", false);
            }

            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Unlocks before checking the result so a cancelled capture still frees the camera
                // for the next tap.
                SingleShotCameraActivity.unlockCamera();
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                else {
                    String path = data.getStringExtra("PICTURE_PATH_EXTRA");
                    if (path != null) {
                        // The old bitmap is detached from the ImageView before recycle so the view
                        // never draws a recycled bitmap.
                        if (picture2 != null) {
                            picture.setImageBitmap(null);
                            picture2.recycle();
                        }
                        picture2 = BitmapFactory.decodeFile(path);
                        picture.setImageBitmap(picture2);
                        // RELATED keeps the prompt's space with INVISIBLE; other states remove it,
                        // and Skip is relabelled only where it exists.
                        if (state != RELATED) {
                            if (skipButton != null) {
                                skipButton.setText(R.string.capture_next);
                            }
                            snapPhoto.setVisibility(View.GONE);
                        }
                        else {
                            snapPhoto.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Runs even when no path came back; in RELATED and MERGE it does nothing, and
                    // in stepped states it may start the email search again.
                    setStep(1);
                }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Starts location updates so importContacts can read a last known location later.
        PeopleApp.getLocationSource().startUpdates(PeopleApp.getAppContext());

        PeopleActivity.setKeepBackStack(peopleFlag);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Cancels the search and drops the reference, so after a resume onSkipClicked sees no
        // search and goes straight to step 2.
        if (contactSearchTask != null) {
            contactSearchTask.cancel();
            contactSearchTask = null;
        }

        PeopleActivity.setKeepBackStack(false);
    }

    /**
     * Searches only when enabled and the email field is non-empty, sending the untrimmed text as a
     * one-element request and cancelling any earlier search first.
     */
    private void startContactSearch() {
        String emailaddr = null;
        if (emailView != null && emailView.length() > 0) {
            emailaddr = emailView.getText().toString();
        }
        if (searchEnabled && emailaddr != null) {
            if (contactSearchTask != null) {
                contactSearchTask.cancel();
            }
            contactSearchTask = new SearchRequest();

            Collection request = new ArrayList();
            request.add(emailaddr);

            contactSearchTask.start(request);
        }
    }

    /**
     * Sets the name and title first, then drops blank rows so new rows are not mixed with empty
     * ones; filled rows stay. Example: phones "" and "555" give a single "555" row, and no phones
     * give one blank phone row. The headline fills the Twitter row, which always carries the save
     * action.
     */
    final void applyContactInfo(MergedProfile mp) {
        applyContactHeader(mp);

        // remove any empty rows
        removeEmptyRows();

        // merge phones
        Collection<LinkedInPhone> phones = mp.getPhones();
        if (phones != null && phones.size() > 0) {
            for (LinkedInPhone result : phones) {
                String phonestr = result.getPhoneNumber();
                if (phonestr != null && phonestr.trim().length() > 0) {
                    addContactField(1, phonestr, false);
                }
            }
        }
        else {
            addContactField(1, null, false);
        }

        // merge twitter
        String headline = mp.getHeadline();
        if (!StringUtils.isBlank(headline)) {
            addContactField(2, headline, true);
        }
        else {
            addContactField(2, null, true);
        }
    }

    /**
     * Rows are collected first and removed afterwards, because removing while indexing up to the
     * old childCount would shift later rows and run past the end. Rows without an input are kept.
     */
    private void removeEmptyRows() {
        int childCount = contactContainer.getChildCount();
        List viewsToRemove = new ArrayList();
        for (int i = 0; i < childCount; i++) {
            ViewGroup contactItem = (ViewGroup) contactContainer.getChildAt(i);
            ViewGroup container = (ViewGroup) contactItem.findViewById(R.id.input_view_container);
            if (container != null && container.getChildCount() > 0) {
                EditText editField = (EditText) container.getChildAt(0);
                if (editField.length() == 0) {
                    viewsToRemove.add(contactItem);
                }
            }
        }
        for (Iterator iterator = viewsToRemove.iterator(); iterator.hasNext(); ) {
            View v = (View) iterator.next();
            contactContainer.removeView(v);
        }
    }

    private void applyContactHeader(MergedProfile mp) {
        String firstName = mp.getId();
        String lastName = mp.getName();
        StringUtils.isBlank(firstName);

        Collection<Pair<ContactSource, String>> extraData = mp.getAddresses();
        // getAddresses must not return null here. More than one source gives the general title; a
        // single LinkedIn, Facebook or address book source gives the pass wording in DEFAULT and
        // the DIY wording otherwise; any other single source leaves the title as it was.
        if (!extraData.isEmpty()) {
            ContactSource source;

            if (extraData.size() > 1) {
                titleThree.setText(activity.getString(R.string.capture_step_3a_diy));
            }
            else {
                Pair<ContactSource, String> pair = extraData.iterator().next();
                source = pair.first;
                if (source == ContactSource.LINKEDIN) {
                    titleThree.setText((state == DEFAULT) ? activity.getString(R.string.capture_step_3a_pass_empty) : activity.getString(R.string.capture_step_3a_diy_linkedin));
                }
                else if (source == ContactSource.FACEBOOK) {
                    titleThree.setText((state == DEFAULT) ? activity.getString(R.string.capture_step_3a_pass_empty_facebook) : activity.getString(R.string.capture_step_3a_diy_facebook));
                }
                else if (source == ContactSource.ADDRESSBOOK) {
                    titleThree.setText((state == DEFAULT) ? activity.getString(R.string.capture_step_3a_pass_empty_addressbook) : activity.getString(R.string.capture_step_3a_diy_addressbook));
                }
            }
        }

        // The two parts are joined with one space: "Ann" and "Lee" give "Ann Lee"; if only one is
        // non-null it is used alone, and if both are null the name field keeps its text.
        String fullname = null;
        if (firstName != null) {
            fullname = firstName;
        }
        if (lastName != null) {
            if (fullname != null) {
                fullname = fullname + " " + lastName;
            }
            else {
                fullname = lastName;
            }
        }
        if (fullname != null) {
            nameText.setText(fullname);
        }
    }
}
