/*
 * Screen for logging a new encounter with an existing contact: it stamps the encounter time,
 * tracks the device location, lets the user take one photo and shows the contact's fields for
 * review before saving. createContentView first restores any saved state, then builds the views,
 * subscribes the location listener and picks one of three paths. A positive contactId runs a load
 * task on the app executor. A restored instance posts a delayed refresh. Otherwise it renders the
 * fields directly. setContactInfo fills the fields that updateContactViews draws, and saving runs
 * a ContactSaveTask guarded by the saving flag until onSaveFinished clears it.
 */
package com.evernote.hello.ui.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.location.LocationClientListener;
import com.evernote.hello.location.LocationProvider;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.ContactContainer;
import com.evernote.hello.ui.ContactFieldType;
import com.evernote.hello.ui.widgets.ICSSwitcher;
import com.evernote.hello.ui.widgets.location.LocationInfoWidget;
import com.evernote.hello.ui.widgets.location.MapImageListener;
import com.evernote.hello.ui.widgets.location.MapImageResult;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.executor.DataListener;
import com.evernote.sdk.executor.ReverseGeocodeTask;
import com.evernote.sdk.executor.TaskExecutor;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.EncounterSaver;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener for the photo box and as the map image listener of the location
 * widget.
 */
public class CaptureRelatedEncounterFragment extends ActionBarFragment implements OnClickListener, MapImageListener {

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; a key changed in one must be
     * changed in the other or the value comes back as null, 0 or false.
     */
    private static final String BUNDLE_CONTACT_ID = "BUNDLE_CONTACT_ID";

    private static final String BUNDLE_NAME = "BUNDLE_NAME";

    private static final String BUNDLE_PHONETIC_FIRST_NAME = "BUNDLE_PHONETIC_FIRST_NAME";

    private static final String BUNDLE_PHONETIC_LAST_NAME = "BUNDLE_PHONETIC_LAST_NAME";

    private static final String BUNDLE_FIRST_NAME = "BUNDLE_FIRST_NAME";

    private static final String BUNDLE_LAST_NAME = "BUNDLE_LAST_NAME";

    private static final String BUNDLE_FROM_ADDRESS_BOOK = "BUNDLE_FROM_ADDRESS_BOOK";

    private static final String BUNDLE_EMAIL = "BUNDLE_EMAIL";

    private static final String BUNDLE_PHONE = "BUNDLE_PHONE";

    private static final String BUNDLE_TWITTER = "BUNDLE_TWITTER";

    private static final String BUNDLE_PICTURE = "BUNDLE_PICTURE";

    private static final String BUNDLE_CONTACT_TITLE = "BUNDLE_CONTACT_TITLE";

    private static final String BUNDLE_CONTACT_ORG = "BUNDLE_CONTACT_ORG";

    /**
     * A value above zero makes createContentView load that contact in the background; 0 means the
     * fields are expected from setContactInfo or the restored bundle.
     */
    private long contactId;

    String name;

    private String phoneticFirstName;

    private String phoneticLastName;

    String firstName;

    String lastName;

    String contactTitle;

    String contactOrg;

    List<String> emailList;

    List<String> twitterList;

    List<String> phoneList;

    /**
     * Starts empty so the isEmpty check in updateContactViews has a list to test; after a camera
     * shot it holds only that one path.
     */
    List<String> photoPaths = new ArrayList();

    /**
     * Chooses which meeting title string createContentView shows; set only through
     * setFromAddressBook or a restored bundle.
     */
    boolean fromAddressBook = false;

    boolean pendingLoad = false;

    boolean pendingSync = false;

    /**
     * saved decides whether handleBackFallback asks before leaving; saving blocks a second save
     * while one is running.
     */
    boolean saved;

    boolean saving;

    boolean groupsChanged;

    boolean contactChanged;

    public String source;

    Bitmap picture;

    Uri photoUri;

    TextView displayNameView;

    ContactSyncHandler contactHandler;

    LocationClientListener locationListener = new RelatedLocationListener(this);

    Location location;

    LocationInfoWidget locationWidget;

    ImageView photoView;

    private TextView updatePhotoView;

    ICSSwitcher emailSwitch;

    ContactContainer contactContainer;

    private ImageLoader imageLoader;

    private boolean keepBackStack;

    List suggestions = new ArrayList();

    List pendingItems = new ArrayList();

    /**
     * Encounter timestamp in milliseconds, truncated to a whole second in createContentView.
     */
    long encounterTime;

    public static final String TAG = CaptureRelatedEncounterFragment.class.getSimpleName();

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoring comes first because contactId and fromAddressBook, read further down, choose
        // the title text and the load path.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Built from the application context; the same loader is handed to the location widget for
        // its map images.
        imageLoader = new ImageLoader(PeopleApp.getAppContext());

        Typeface boldTypeface = FontCache.getRobotoBold(activity);
        Typeface typeface = FontCache.getRobotoRegular(activity);
        Typeface cTypeface = FontCache.getCaeciliaRoman(activity);

        ViewGroup lcontentView = (ViewGroup) inflater.inflate(R.layout.capture_related_encounter_v2, container, false);

        displayNameView = (TextView) lcontentView.findViewById(R.id.capture_related_encounter_display_name);
        displayNameView.setTypeface(cTypeface);

        // One listener object serves every contact row the container creates.
        RelatedAddressClickListener phoneListener = new RelatedAddressClickListener(this);
        contactContainer = new ContactContainer(
                (TableLayout) lcontentView.findViewById(R.id.capture_related_encounter_contact_container), activity,
                phoneListener, lcontentView.findViewById(R.id.add_new_contact_container));

        updatePhotoView = (TextView) lcontentView.findViewById(R.id.capture_related_encounter_update_photo);
        photoView = (ImageView) lcontentView.findViewById(R.id.capture_related_encounter_pic);
        lcontentView.findViewById(R.id.capture_related_encounter_pic_box).setOnClickListener(this);

        // Integer division drops the milliseconds, e.g. 1234567890123 / 1000 * 1000 =
        // 1234567890000, so the date and time shown match the stored value to the second.
        encounterTime = (System.currentTimeMillis() / 1000) * 1000;
        final TextView encounterDate = (TextView) lcontentView.findViewById(R.id.encounter_date);
        // This local shadows the field, so the two lines below read the timestamp through
        // this.encounterTime.
        final TextView encounterTime = (TextView) lcontentView.findViewById(R.id.encounter_time);
        encounterDate.setText(StringUtils.formatDate(activity, this.encounterTime));
        encounterTime.setText(StringUtils.formatTime(activity, this.encounterTime));
        encounterDate.setTypeface(typeface);
        encounterTime.setTypeface(typeface);

        ((TextView) lcontentView.findViewById(R.id.capture_related_encounter_update_photo)).setTypeface(typeface);
        ((TextView) lcontentView.findViewById(R.id.capture_related_encounter_meeting_text)).setText(fromAddressBook ? R.string.capture_related_encounter_title_1
                : R.string.capture_related_encounter_title_1_again);
        ((TextView) lcontentView.findViewById(R.id.capture_related_encounter_meeting_text)).setTypeface(typeface);
        ((TextView) lcontentView.findViewById(R.id.capture_related_encounter_send_contact_title)).setTypeface(typeface);
        ((TextView) lcontentView.findViewById(R.id.capture_related_encounter_info_changed_title)).setTypeface(boldTypeface);

        // The sync handler gets a listener that is built around this fragment.
        NoOpHandler cancelListener = new NoOpHandler(this);
        contactHandler = new ContactSyncHandler(cancelListener);

        emailSwitch = (ICSSwitcher) lcontentView.findViewById(R.id.capture_related_encounter_send_contact_email_switch);
        PeopleApp.getAppContext();
        // The switch starts from the stored send-by-email setting, and RelatedToggleListener
        // receives the user's changes.
        emailSwitch.setSwitch(SettingsStore.isSendByEmailCustom());
        emailSwitch.setOnSwitchListener(new RelatedToggleListener(this));

        lcontentView.findViewById(R.id.set_location_text).setVisibility(View.INVISIBLE);
        locationWidget = (LocationInfoWidget) lcontentView.findViewById(R.id.location_info_widget);
        locationWidget.setBitmapHelper(imageLoader);

        LocationProvider helper = PeopleApp.getLocationSource();
        PeopleApp.getAppContext();
        // The spinner is shown only while the provider is active; showLocation hides it once a
        // usable fix is known.
        if (helper.isActive()) {
            locationWidget.showProgress();
        }
        // The listener is registered before the last location is read, so a fix is either shown
        // now or delivered later through the listener.
        helper.addListener(locationListener);
        location = helper.getLastLocation();
        if (location != null) {
            showLocation();
        }
        locationWidget.setOnMapImageChangedListener(this);

        setupActionBar();

        // Three start paths: a stored contact id loads in the background, a restored instance
        // refreshes after 200 ms, and a new screen with values from setContactInfo renders them at
        // once.
        if (contactId > 0) {
            loadRelatedContact(contactId);
        } else if (savedInstanceState != null) {
            lcontentView.postDelayed(new RefreshRelatedRunnable(this), 200);
        } else {
            updateContactViews();
        }

        getActionBar().setMoreMenuButtonVisibility(View.GONE);
        return lcontentView;
    }

    /**
     * Expects location to be non-null, since it is read without a check. A fix of exactly (0.0,
     * 0.0) is treated as no fix, so the spinner stays up and no reverse geocode runs. Any other
     * fix places the map and starts a background reverse geocode whose result goes to
     * RelatedLocationCallback.
     */
    final void showLocation() {
        if (locationWidget != null) {
            double lat = location.getLatitude(), lng = location.getLongitude();
            if (lat != 0 || lng != 0) {
                locationWidget.hideProgress();
                locationWidget.setLocation(lat, lng, true);
                reverseGeocode(location, new RelatedLocationCallback(this));
            }
        }
    }

    /**
     * Clearing first lets this run again without duplicating items; the bar ends with exactly two
     * items, Cancel then Done.
     */
    final void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.clearItems();
        actionBar.setDivided(true);

        ActionItem cancelItem = new ActionItem(activity.getString(R.string.action_bar_cancel), true);
        cancelItem.setOnClickListener(new RelatedBackClickListener(this));
        actionBar.addItem(cancelItem);

        ActionItem sendItem = new ActionItem(activity.getString(R.string.action_bar_done), true);
        sendItem.setOnClickListener(new RelatedSaveClickListener(this, actionBar));
        actionBar.addItem(sendItem);
    }

    /**
     * Null or empty lists are left out, so restoreState returns null for them. The lists are
     * copied into ArrayList because putStringArrayList accepts only that type. The photo bitmap is
     * stored as a Parcelable and may be null.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_CONTACT_ID, contactId);
        outState.putBoolean(BUNDLE_FROM_ADDRESS_BOOK, fromAddressBook);
        outState.putString(BUNDLE_NAME, name);
        outState.putString(BUNDLE_FIRST_NAME, firstName);
        outState.putString(BUNDLE_LAST_NAME, lastName);
        outState.putString(BUNDLE_CONTACT_TITLE, contactTitle);
        outState.putString(BUNDLE_CONTACT_ORG, contactOrg);
        if (phoneticFirstName != null) {
            outState.putString(BUNDLE_PHONETIC_FIRST_NAME, phoneticFirstName);
        }
        if (phoneticLastName != null) {
            outState.putString(BUNDLE_PHONETIC_LAST_NAME, phoneticLastName);
        }
        if (emailList != null && emailList.size() > 0) {
            outState.putStringArrayList(BUNDLE_EMAIL, new ArrayList(emailList));
        }
        if (phoneList != null && phoneList.size() > 0) {
            outState.putStringArrayList(BUNDLE_PHONE, new ArrayList(phoneList));
        }
        if (twitterList != null && twitterList.size() > 0) {
            outState.putStringArrayList(BUNDLE_TWITTER, new ArrayList(twitterList));
        }
        outState.putParcelable(BUNDLE_PICTURE, picture);
    }

    /**
     * Absent keys give 0, false or null, so a restored screen without a contact id does not reload
     * from storage.
     */
    private void restoreState(Bundle savedInstanceState) {
        contactId = savedInstanceState.getLong(BUNDLE_CONTACT_ID);
        fromAddressBook = savedInstanceState.getBoolean(BUNDLE_FROM_ADDRESS_BOOK);
        name = savedInstanceState.getString(BUNDLE_NAME);
        firstName = savedInstanceState.getString(BUNDLE_FIRST_NAME);
        lastName = savedInstanceState.getString(BUNDLE_LAST_NAME);
        phoneticFirstName = savedInstanceState.getString(BUNDLE_PHONETIC_FIRST_NAME);
        phoneticLastName = savedInstanceState.getString(BUNDLE_PHONETIC_LAST_NAME);
        contactTitle = savedInstanceState.getString(BUNDLE_CONTACT_TITLE);
        contactOrg = savedInstanceState.getString(BUNDLE_CONTACT_ORG);
        emailList = savedInstanceState.getStringArrayList(BUNDLE_EMAIL);
        phoneList = savedInstanceState.getStringArrayList(BUNDLE_PHONE);
        twitterList = savedInstanceState.getStringArrayList(BUNDLE_TWITTER);
        picture = (Bitmap) savedInstanceState.getParcelable(BUNDLE_PICTURE);
    }

    /**
     * Reverse geocode the given Location and call the DataListener when completed
     * 
     * @param location
     *            the location to resolve; nothing is done when it is null
     * @param listener
     *            the listener to notify
     */
    private static void reverseGeocode(Location location, DataListener listener) {
        // The task runs on the shared TaskExecutor, and the listener is attached before execution
        // so no result is missed.
        if (location != null) {
            final ReverseGeocodeTask task = new ReverseGeocodeTask(location);
            task.addListener(listener);
            TaskExecutor.getInstance().execute(task);
        }
    }

    final void hideKeyboard() {
        AppUtils.hideKeyboard(this.activity, photoView);
    }

    /**
     * Only records the flag; onResume passes it to PeopleActivity and onPause resets it to false.
     */
    public final void setKeepBackStack() {
        this.keepBackStack = true;
    }

    /**
     * Only the photo box registers this fragment as its click listener, so other ids fall through
     * the switch.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.capture_related_encounter_pic_box:
            launchCamera();
            break;
        }
    }

    /**
     * Must be called before the view is created for createContentView to start loading the
     * contact.
     */
    public final void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public final void setFromAddressBook() {
        this.fromAddressBook = true;
    }

    /**
     * Save the contact.
     */
    final void saveContact() {
        // The flag turns repeat taps into no-ops until onSaveFinished. Clearing the action bar
        // removes Done and Cancel while the ContactSaveTask runs on the app executor and reports
        // through RelatedSaveCallback.
        if (!saving) {
            saving = true;
            getActionBar().clearItems();
            EncounterSaver saver = new EncounterSaver(activity, new RelatedSaveCallback(this));
            PeopleApp.getExecutor().execute(new ContactSaveTask(this, saver));
        }

    }

    /**
     * Static so it can run without a fragment instance; it builds its own sync handler with a null
     * listener for the one request.
     */
    static void sendThankYouEmail(List suggestions) {
        ContactSyncHandler contactHandler = new ContactSyncHandler(null);
        contactHandler.requestThankYouEmail(suggestions);
    }

    /**
     * Returns true when the back press is consumed. An unsaved screen shows a discard dialog whose
     * buttons are handled by the two dialog listeners. A saved screen returns false so the default
     * back handling goes on.
     */
    public final boolean handleBackFallback() {
        boolean handled;
        if (!saved) {
            new AlertDialog.Builder(activity).setTitle(R.string.capture_leave_title).setMessage(R.string.capture_leave)
                    .setPositiveButton(R.string.capture_leave_discard, new RelatedBackDialogListener(this))
                    .setNegativeButton(R.string.cancel, new RelatedDialogCancelListener(this)).create().show();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    final void onSaveFinished() {
        saving = false;
    }

    /**
     * The id check repeats the caller's guard; the load itself runs off the UI thread on the app
     * executor.
     */
    private void loadRelatedContact(long contactId) {
        if (contactId > 0) {
            PeopleApp.getExecutor().execute(new LoadRelatedContactRunnable(this, contactId));
        }
    }

    /**
     * Stores the given lists by reference and does not touch the views; updateContactViews must
     * run afterwards to show them. The toList argument becomes emailList.
     */
    public final void setContactInfo(String name, String firstName, String lastName, String phoneticFirstName,
            String phoneticLastName, List<String> toList, List<String> twitterList, List<String> phoneList,
            List<String> photoPaths, String contactTitle, String contactOrg) {
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneticFirstName = phoneticFirstName;
        this.phoneticLastName = phoneticLastName;
        this.emailList = toList;
        this.twitterList = twitterList;
        this.phoneList = phoneList;
        this.photoPaths = photoPaths;
        this.contactTitle = contactTitle;
        this.contactOrg = contactOrg;
    }

    /**
     * Needs the views from createContentView. Each list type adds one row per entry, or a single
     * empty row when the list is null or empty, so every field type gets a row to fill in. The
     * third addField argument is the negated classifier flag from resolveDisplayName.
     */
    public final void updateContactViews() {
        displayNameView.setText(name);

        Pair<String, Boolean> displayName = resolveDisplayName(firstName, lastName);
        contactContainer.addField(ContactFieldType.NAME, displayName.first, !displayName.second);

        // Only the language code is compared, so every Japanese locale, whatever the region, gets
        // the two phonetic rows; empty phonetic strings are passed as null.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
            String phoneticlastName = TextUtils.isEmpty(phoneticLastName) ? null : phoneticLastName;
            String phoneticfirstName = TextUtils.isEmpty(phoneticFirstName) ? null : phoneticFirstName;
            contactContainer.addField(ContactFieldType.PHONETIC_FAMILY_NAME, phoneticlastName, false);
            contactContainer.addField(ContactFieldType.PHONETIC_GIVEN_NAME, phoneticfirstName, false);
        }

        if (emailList != null && emailList.size() > 0) {
            for (Object item : emailList) {
                String email = (String) item;
                contactContainer.addField(ContactFieldType.EMAIL, email, false);
            }
        } else {
            contactContainer.addField(ContactFieldType.EMAIL, null, false);
        }

        if (phoneList != null && phoneList.size() > 0) {
            for (Object item : phoneList) {
                String number = (String) item;
                contactContainer.addField(ContactFieldType.PHONE, number, false);
            }
        } else {
            contactContainer.addField(ContactFieldType.PHONE, null, false);
        }

        if (twitterList != null && twitterList.size() > 0) {
            for (Object item : twitterList) {
                String handle = (String) item;
                contactContainer.addField(ContactFieldType.TWITTER, handle, false);
            }
        } else {
            contactContainer.addField(ContactFieldType.TWITTER, null, false);
        }

        if (!TextUtils.isEmpty(contactTitle)) {
            contactContainer.addField(ContactFieldType.CONTACT_TITLE, contactTitle, false);
        } else {
            contactContainer.addField(ContactFieldType.CONTACT_TITLE, null, false);
        }

        if (!TextUtils.isEmpty(contactOrg)) {
            contactContainer.addField(ContactFieldType.CONTACT_ORG, contactOrg, false);
        } else {
            contactContainer.addField(ContactFieldType.CONTACT_ORG, null, false);
        }

        // Decoding the stored photo runs on the app executor rather than the UI thread.
        if (!photoPaths.isEmpty()) {
            PeopleApp.getExecutor().execute(new DecodeRelatedPhotoRunnable(this));
        }
    }

    /**
     * The camera opens only if its lock is free; request code 1001 ties the result to
     * onActivityResult, which releases the lock.
     */
    private void launchCamera() {
        if (SingleShotCameraActivity.tryLockCamera()) {
            Intent intent = new Intent(activity, SingleShotCameraActivity.class);
            intent.putExtra("INITIAL_CAMERA_EXTRA", false);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1001:
            // Releases the lock taken in launchCamera whatever the result, so a cancelled capture
            // does not leave the camera locked.
            SingleShotCameraActivity.unlockCamera();
            if (resultCode == Activity.RESULT_OK) {
                String picturePath = data.getStringExtra("PICTURE_PATH_EXTRA");
                if (picturePath != null) {
                    // The ImageView is detached before recycle so it never draws a recycled
                    // bitmap.
                    if (picture != null) {
                        photoView.setImageBitmap(null);
                        picture.recycle();
                    }
                    // Replaces any earlier photo path, so the list holds only the newest shot.
                    photoPaths.clear();
                    photoPaths.add(picturePath);
                    picture = BitmapFactory.decodeFile(picturePath);
                    photoView.setImageBitmap(picture);
                }
                // Runs even when no path came back, so the label always matches what the ImageView
                // shows.
                updatePhotoLabel();
            }
            break;
        }
    }

    /**
     * The label reads "retake" whenever the ImageView has any drawable, including one set by the
     * background decode.
     */
    final void updatePhotoLabel() {
        updatePhotoView
                .setText(photoView.getDrawable() != null ? R.string.retake_photo : R.string.take_photo);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Passes the flag set by setKeepBackStack; onPause resets it to false.
        PeopleActivity.setKeepBackStack(keepBackStack);

        if (locationWidget != null) {
            locationWidget.onResume();

            //  show progress while no location is known yet
            if (location == null) {
                // The spinner comes back after a pause only while no fix is known and the provider
                // is still active.
                LocationProvider helper = PeopleApp.getLocationSource();
                PeopleApp.getAppContext();
                if (helper.isActive()) {
                    locationWidget.showProgress();
                }
            }

        }
        // clear / add listener before calling any location APIs
        PeopleApp.getLocationSource().removeListener(locationListener);
        // createContentView has already added this listener, so removing it first keeps a resumed
        // screen from being registered twice.
        PeopleApp.getLocationSource().addListener(locationListener);

        PeopleApp.getLocationSource().isAvailable(PeopleApp.getAppContext());
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Unregistered on pause so location updates stop reaching a screen that is not visible.
        PeopleApp.getLocationSource().removeListener(locationListener);

        PeopleActivity.setKeepBackStack(false);
        if (locationWidget != null) {
            locationWidget.hideProgress();
            locationWidget.onPause();
        }

    }

    /**
     * Resolve the given first name and last name to a single display string,
     * using the name classifier to decide which of the two comes first.
     * 
     * @param firstname
     *            the first name
     * @param lastname
     *            the last name
     * 
     * @return the name to display, or null when both names are blank, and the
     *         classification flag
     */
    static Pair<String, Boolean> resolveDisplayName(String firstname, String lastname) {
        // The classifier looks at the first non-blank name, and two blank names count as already
        // ordered. When it reports the first name as not neutral, the names swap, so ("A", "B")
        // becomes "B A". With only firstname "Ann", the result is "Ann" and the flag comes from
        // the classifier. With both blank, the name is null and the flag is the negated CJK-locale
        // check.
        boolean neutralfirst;
        if (!StringUtils.isBlank(firstname)) {
            neutralfirst = NameClassifier.isNeutral(firstname);
        } else if (!StringUtils.isBlank(lastname)) {
            neutralfirst = NameClassifier.isNeutral(lastname);
        } else {
            neutralfirst = true;
        }

        //  swap the names when the classifier says they are in the other order
        if (!neutralfirst) {
            String tmp = firstname;
            firstname = lastname;
            lastname = tmp;
        }

        // Blank first names become null so no leading space is joined on.
        if (StringUtils.isBlank(firstname)) {
            firstname = null;
        }
        if (!StringUtils.isBlank(lastname)) {
            if (firstname != null) {
                // Joined with a single space in the order chosen above.
                lastname = firstname + " " + lastname;
            }
        } else {
            lastname = firstname;
        }

        // When the result is blank the flag no longer comes from the classifier but from the
        // locale.
        return Pair.create(lastname, StringUtils.isBlank(lastname) ? !AppUtils.isCjkLocale() : neutralfirst);
    }

    @Override
    public final void onMapImageChanged(LocationInfoWidget widget, MapImageResult result) {
        Log.i(TAG, "location: onMapImageChanged() LocationInfoWidget");
        // The result is applied through runOnUiThread so the widget is updated on the main thread
        // whichever thread delivers the callback.
        activity.runOnUiThread(new SetLocationMapRunnable(this, result, widget));
    }

    @Override
    public final void onMapImageError(LocationInfoWidget widget, int errorId) {
        Log.i(TAG, "onError() LocationInfoWidget");
        // The error id is passed as is to the runnable, which also runs on the main thread.
        activity.runOnUiThread(new SetLocationErrorRunnable(this, widget, errorId));
    }

}
