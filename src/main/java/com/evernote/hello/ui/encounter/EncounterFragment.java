/*
 * Shows one encounter, meaning a contact met at a recorded time and place, as a fragment with two
 * tabs. The first tab is a list whose header holds the avatar, names, work title, related people
 * and the encounter item (date, time, map, attachments, related notes and note). The second tab
 * holds editable email, phone, twitter, job-title and company rows. createContentView restores
 * saved ids, inflates the views, creates the Handler and the ContactSyncHandler that is built on
 * it, and asks the syncer for the encounter's photo; bindEncounter later fills names, work title
 * and the encounter item from the `encounter` field. The details rows are built from profileState,
 * read back into a fresh ContactBook on save, compared with profileState, copied into it and
 * written out by runnables on a single-thread executor. onResume registers the fragment's tag with
 * PeopleActivity and onPause removes the same set; when the fragment is being removed, onPause
 * also releases the syncer and drops the handler.
 */
package com.evernote.hello.ui.encounter;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.api.type.NoteAttributes;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.CaptureConnectProvider;
import com.evernote.hello.CaptureStateProvider;
import com.evernote.hello.EncounterListProvider;
import com.evernote.hello.EncounterListenerProvider;
import com.evernote.hello.EncounterLocationActivity;
import com.evernote.hello.EncounterLocationAutoNaviActivity;
import com.evernote.hello.EncounterLocationJSActivity;
import com.evernote.hello.EncounterPresenterProvider;
import com.evernote.hello.EncounterProvider;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.WidgetControllerProvider;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.NoteRef;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.CurrentPosition;
import com.evernote.hello.social.EmailAddress;
import com.evernote.hello.contact2.MergedProfile;
import com.evernote.hello.contact2.SearchRequest;
import com.evernote.hello.contact2.LinkedInPhone;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.social.SocialSyncTask;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.adapters.ActionListener;
import com.evernote.hello.ui.adapters.AttachmentAdapter;
import com.evernote.hello.ui.adapters.AttachmentSelectionListener;
import com.evernote.hello.ui.adapters.EncounterAdapter;
import com.evernote.hello.ui.adapters.NoteSelectionListener;
import com.evernote.hello.ui.adapters.PeopleAdapter;
import com.evernote.hello.ui.adapters.Person;
import com.evernote.hello.ui.adapters.RelatedNotesAdapter;
import com.evernote.hello.ui.capture.CaptureListener;
import com.evernote.hello.ui.capture.CaptureRelatedEncounterFragment;
import com.evernote.hello.ui.capture.ContactPickedCallback;
import com.evernote.hello.ui.capture.EntityIdsCallback;
import com.evernote.hello.ui.capture.ResultsCallback;
import com.evernote.hello.ui.capture.PictureViewFragment;
import com.evernote.hello.ui.dialog.SyncDialogBuilder;
import com.evernote.hello.ui.social.profilescreen.ProfilePhotoCallback;
import com.evernote.hello.ui.social.profilescreen.ProfileScreenType;
import com.evernote.hello.ui.social.profilescreen.ProfileSectionsDispatcher;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;
import com.evernote.hello.ui.widgets.AttachmentGroup;
import com.evernote.hello.ui.widgets.CrossfadeDrawable;
import com.evernote.hello.ui.widgets.DatePickerFragment;
import com.evernote.hello.ui.widgets.DateTimePickerBaseFragment;
import com.evernote.hello.ui.widgets.EmailSuggestionViewV2;
import com.evernote.hello.ui.widgets.FillProfileDialogBuilder;
import com.evernote.hello.ui.widgets.PeopleGridView;
import com.evernote.hello.ui.widgets.PhotoPickerDialogBuilder;
import com.evernote.hello.ui.widgets.PhotoPickerListener;
import com.evernote.hello.ui.widgets.TimePickerFragment;
import com.evernote.hello.ui.widgets.ProgressListener;
import com.evernote.hello.ui.widgets.location.LocationInfoWidget;
import com.evernote.hello.ui.widgets.location.MapImageListener;
import com.evernote.hello.ui.widgets.location.MapImageResult;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.cache.BitmapLruCache;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.encounter.EncounterFetcher;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.network.CheckFailedException;
import com.evernote.sdk.network.CheckList;
import com.evernote.sdk.network.ConnectivityCheck;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.SparseLongArray;
import com.evernote.sdk.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The listener interfaces are served either by methods near the end of this class or by small
 * callback objects that the get... methods create lazily, each constructed with this fragment.
 */
public class EncounterFragment extends ActionBarFragment implements View.OnClickListener, CaptureStateProvider,
		CaptureConnectProvider, WidgetControllerProvider, EncounterProvider, EncounterPresenterProvider,
		EncounterListProvider, EncounterListenerProvider, ActionListener, NoteSelectionListener,
		AttachmentSelectionListener, ContactPickedCallback, ProfilePhotoCallback, PhotoPickerListener,
		MapImageListener, CaptureListener {

	static final String TAG = EncounterFragment.class.getSimpleName();
	ContactSyncHandler syncer;
	private ViewGroup firstNameLayout;
	private ViewGroup lastNameLayout;
	TextView nameView;
	TextView lastNameView;
	TextView phoneticNameView;
	TextView phoneticLastNameView;
	private ViewGroup cjkNamesLayout;
	private TextView cjkNameView;
	private TextView cjkPhoneticNameView;
	private View addFieldView;
	private View addFieldTriangle;
	View addContactChooser;
	private View addEmailView;
	private View addPhoneView;
	private ImageView addTwitterView;
	private View socialNetworksView;
	View relativeContactField;
	TextView relativeContactTitle;
	PeopleGridView relatedPeopleGrid;
	TextView noteView;
	private View encounterItemView;
	private AttachmentGroup attachmentGroup;
	private LocationInfoWidget locationWidget;
	String placeName;
	String address;
	EncounterAdapter contactAdapter;
	PeopleAdapter relatedPeopleAdapter;
	ListView encounterList;
	private ViewGroup headerView;
	ViewGroup aggregatedContainer;
	private TextView contactTitleView;
	private TextView noLinkedContactsView;
	private View contactTitleLine;
	ImageView headerAvatar;
	TextView headerRetakePhoto;
	private ViewGroup headerNamesLayout;
	private ViewGroup headerFirstNameLayout;
	private ViewGroup headerLastNameLayout;
	private TextView headerNameView;
	private TextView headerLastNameView;
	private TextView headerPhoneticNameView;
	private TextView headerPhoneticLastNameView;
	private ViewGroup headerCjkNamesLayout;
	private TextView headerCjkNameView;
	private TextView headerCjkPhoneticNameView;
	private ViewGroup workTitleLayout;
	TextView workTitleView;
	/**
	 * Set by updateWorkTitle to the opposite of its twoLines argument, and only when a title or
	 * organization exists; volatile, so a write made on one thread is seen by others without
	 * locking.
	 */
	volatile boolean workTitleVisible;
	ImageView avatarView;
	TextView retakePhotoView;
	private ViewGroup namesLayout;
	private ActionBar actionBar2;
	boolean inEditMode;
	private View encountersLineSelected;
	private View detailsLineSelected;
	View encounterDetailsView;
	private ViewGroup detailsPeopleContainer;
	private View overlayView;
	private String savedFirstName;
	private String savedLastName;
	private String savedPhoneticName;
	private String savedPhoneticLastName;
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private Typeface lightTypeface;
	private Typeface titleTypeface;
	private Typeface italicTypeface;
	private boolean editing;
	private int restoredTab;
	private ActionItem saveToContactsItem;
	/**
	 * Coordinates of the shown encounter; bindEncounterItem and resetViews write 0 for both when
	 * there is no location.
	 */
	double latitude;
	double longitude;
	/**
	 * Timestamp that updateDateTime formats into both the date and the time view; resetViews sets
	 * it to 0.
	 */
	long encounterTime;
	private TextView dateView;
	private TextView timeView;
	List<Person> pendingItems;
	private Bitmap avatarBitmap;
	ImageView initialAvatarView;
	private boolean hasAvatarBitmap;
	ImageLoader bitmapHelper;
	private ImageView mapImageView;
	PeopleGridView relatedPeopleGridAlt;
	AttachmentGroup relatedNotesList;
	ProgressBar relatedNotesProgress;
	TextView relatedNotesTitle;
	TextView noRelatedNotesText;
	TextView relatedNotesText;
	/**
	 * Deadline 30 seconds after the last scheduleRefresh call, on the elapsedRealtime clock, so
	 * wall-clock changes do not move it.
	 */
	long nextRefreshTime;
	Dialog dialog;
	SocialSyncTask syncTask;
	/**
	 * While true, notifyProfileFieldsChanged posts nothing, so repeated field changes do not queue
	 * extra CheckRunnable posts.
	 */
	volatile boolean updatePosted;
	boolean isSaving;
	SearchRequest contactSaveTask;
	String accountName;
	String accountType;
	Dialog saveDialog;
	/**
	 * Starts from the stored preference shown in the checkbox when showSaveToContactsDialog opens.
	 */
	protected boolean saveToGoogleContacts;
	/**
	 * Pixel sizes read from the profile-details text size dimensions each time the content view is
	 * created.
	 */
	int textSizeMax;
	int textSizeMin;
	/**
	 * Checks that isItemExpanded runs before asking the syncer for work; startNetworkCheck refills
	 * it with a single connectivity check.
	 */
	CheckList requestQueue = new CheckList();
	/**
	 * The saved contact details: emails, phones, twitters, linked accounts, job title and company.
	 * Edits live only in the row views until saveProfile copies them here.
	 */
	final ContactBook profileState = new ContactBook(this);
	/**
	 * Encounter shown by this fragment; -1 means none. setEncounterId and restoreState set it, and
	 * most syncer requests are keyed by it.
	 */
	long encounterId = -1L;
	long pendingEncounterId = -1L;
	/**
	 * Output location read back for request code 0; onSaveInstanceState stores it, so it survives
	 * the fragment being recreated while the other activity runs.
	 */
	Uri tempPictureUri = null;
	/**
	 * Encounter that the next picked or taken image is attached to; -1 means none. Set by
	 * pickAttachmentFor, reset after one attachment request, and kept in saved state.
	 */
	private long attachmentEncounterId = -1L;
	Contact encounter = null;
	AttributeList encounterDetails = null;
	Handler handler = null;
	/**
	 * True between onAttach and onDetach; bindEncounter only builds the encounter item while it is
	 * set.
	 */
	private volatile boolean attached = false;
	/**
	 * Selected tab: 0 is the encounter list, 1 the details. Saved under STATE_BUNDLE_KEY.
	 */
	int currentTab = 0;
	/**
	 * Each of these callbacks is made by its getter on first use and then reused, so every caller
	 * gets the same instance for this fragment.
	 */
	private ValueCallback encounterController = null;
	private ResultsCallback connectListener = null;
	private EntityIdsCallback captureCallback = null;
	private PlaceSelectionListener encounterPresenter = null;
	private ProgressListener widgetController = null;
	private ContactCallback encounterListener = null;
	private IdCallback idCallback = null;
	ProfileSectionsDispatcher profileScreenManager = new ProfileSectionsDispatcher();
	/**
	 * One worker thread, so profile saves and bitmap saves run one at a time in the order they are
	 * submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Click handlers for read-only detail rows; addContactRow attaches them by row type only when
	 * the row is not created in the editing look.
	 */
	View.OnClickListener emailClickListener = new TextClickListener(this);
	View.OnClickListener twitterClickListener = new IntentClickListener(this);
	View.OnClickListener phoneClickListener = new PhoneActionClickListener(this);
	View.OnClickListener linkedInClickListener = new EmptyTextClickListener(this);
	View.OnClickListener relativeClickListener = new EmptyTextClickListener(this);
	/**
	 * Per-encounter adapters keyed by contact id and shared with EncounterAdapter: PeopleAdapters
	 * for related people, AttachmentAdapters and RelatedNotesAdapters. resetViews empties all
	 * three before a reload.
	 */
	SparseLongArray relatedPeopleViews = new SparseLongArray();
	SparseLongArray attachmentViews = new SparseLongArray();
	SparseLongArray relatedNotesViews = new SparseLongArray();
	/**
	 * Cleared when the view is created and on every reset; bindEncounter acquires it with the
	 * display name.
	 */
	ReferenceCounter avatarLoader = new ReferenceCounter(this);
	/**
	 * pendingAvatars receives the path of a newly cropped picture (request code 3); currentAvatars
	 * is what onResume reloads and onSaveInstanceState stores. addContactRecords fetches a social
	 * photo only while both are empty.
	 */
	ArrayList<String> pendingAvatars = new ArrayList<String>();
	List<String> currentAvatars = new ArrayList<String>();
	/**
	 * Replaced rather than reset in resetViews, since a CountDownLatch cannot be re-armed; each
	 * load gets a fresh latch and a fresh flag.
	 */
	CountDownLatch loadLatch = new CountDownLatch(1);
	AtomicBoolean loaded = new AtomicBoolean(false);

	/**
	 * Has effect only when called before the view is inflated: inflateContentView reads
	 * hasAvatarBitmap and shows this bitmap, or for null the placeholder on a black background.
	 */
	public final void setAvatarBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			avatarBitmap = bitmap;
		}
		hasAvatarBitmap = true;
	}

	/**
	 * Order matters: restoreState sets encounterId before anything uses it, and the typefaces are
	 * loaded before inflation applies them to the views.
	 */
	@Override
	public final View createContentView(LayoutInflater inflater, ViewGroup container,
	                              Bundle savedInstanceState) {
		// Empties the shared bitmap cache on every view creation, so no bitmap cached by an
		// earlier screen is reused here.
		BitmapLruCache.getInstance().clear();
		restoreState(savedInstanceState);
		textSizeMax = getResources().getDimensionPixelSize(R.dimen.profile_details_text_size_max);
		textSizeMin = getResources().getDimensionPixelSize(R.dimen.profile_details_text_size_min);
		startNetworkCheck();
		loadTypefaces();
		// Inflation also creates handler and syncer and issues the first refresh request, so it
		// comes last.
		View contentView = inflateContentView(inflater, container);
		return contentView;
	}

	/**
	 * Clears first so that recreating the view does not stack a second connectivity check.
	 */
	private void startNetworkCheck() {
		requestQueue.clear();
		requestQueue.addCheck(new ConnectivityCheck(activity, R.string.profile_no_internet_connection));
	}

	/**
	 * Bundle.getLong returns 0 for a missing key. The attachment id maps 0 back to the -1 "none"
	 * marker. CURRENT_AVATARS can come back null, and onResume() replaces null with an empty list.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			encounterId = savedInstanceState.getLong("encounter_id");
			// Pushes the restored id to every profile section as well.
			profileScreenManager.setTimestampAll(encounterId);
			attachmentEncounterId = savedInstanceState.getLong("encounter_id_for_attachment");
			if (attachmentEncounterId == 0) {
				attachmentEncounterId = -1;
			}
			String tp = savedInstanceState.getString("temp_picture_uri");
			tempPictureUri = (tp == null ? null : Uri.parse(tp));
			// A missing key gives 0; switchTab acts only when the tab differs from currentTab,
			// which also starts at 0, so restoring tab 0 leaves the layout's default visibility.
			restoredTab = savedInstanceState.getInt("STATE_BUNDLE_KEY");
			currentAvatars = savedInstanceState.getStringArrayList("CURRENT_AVATARS");
		}
	}

	/**
	 * Fills the five typeface fields from FontCache; inflateContentView and bindEncounterItem
	 * apply them, so this runs before inflation.
	 */
	private void loadTypefaces() {
		regularTypeface = FontCache.getCaeciliaHeavy(activity);
		boldTypeface = FontCache.getCaeciliaRoman(activity);
		titleTypeface = FontCache.getRobotoBold(activity);
		lightTypeface = FontCache.getRobotoRegular(activity);
		italicTypeface = FontCache.getRobotoItalic(activity);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putLong("encounter_id", encounterId);
		outState.putLong("encounter_id_for_attachment", attachmentEncounterId);
		outState.putString("temp_picture_uri", tempPictureUri == null ? null : tempPictureUri.toString());
		outState.putInt("STATE_BUNDLE_KEY", currentTab);
		// Every assignment to currentAvatars shown here creates an ArrayList or reads one back
		// from a Bundle, so the cast holds; a null list is stored as null and onResume replaces
		// it.
		outState.putStringArrayList("CURRENT_AVATARS", (ArrayList<String>) currentAvatars);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reloads avatars recycled by onPause() and registers this fragment's tags with PeopleActivity.
	 * onPause() must remove exactly the same set.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		// Reloads the avatar views that onPause emptied through recycleAvatars.
		if (currentAvatars == null) {
			currentAvatars = new ArrayList<String>();
		} else {
			updateAvatars(currentAvatars);
		}

		// Registers this fragment's tag in seven categories plus the capture listener; onPause
		// removes every one, so the two lists must stay in step when a category is added.
		if (activity instanceof PeopleActivity) {
			PeopleActivity pa = (PeopleActivity) activity;
			pa.addAvatarTag(getTag());
			pa.addAttachmentTag(getTag());
			pa.addNoteTag(getTag());
			pa.addPlaceTag(getTag());
			pa.addDateTag(getTag());
			pa.addProfileTag(getTag());
			pa.addRelatedPeopleTag(getTag());
			pa.setCaptureListener(this);
		}

		// True while this fragment is resumed; onPause sets it back to false.
		PeopleActivity.setKeepBackStack(true);
		if (locationWidget != null) {
			locationWidget.onResume();
		}

		// Profile sections start over each time the fragment becomes visible.
		profileScreenManager.resetAll();
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (activity instanceof PeopleActivity) {
			PeopleActivity pa = (PeopleActivity) activity;
			pa.removeAvatarTag(getTag());
			pa.removeAttachmentTag(getTag());
			pa.removeNoteTag(getTag());
			pa.removePlaceTag(getTag());
			pa.removeDateTag(getTag());
			pa.removeProfileTag(getTag());
			pa.removeRelatedPeopleTag(getTag());
			pa.clearCaptureListener();
		}

		// Stops and detaches crossfading avatars while not visible; onResume reloads them from
		// currentAvatars.
		recycleAvatars();

		PeopleActivity.setKeepBackStack(false);
		if (locationWidget != null) {
			locationWidget.onPause();
		}
		// An unfinished sync task is cancelled and dropped rather than left running while paused.
		if (syncTask != null && !syncTask.isCancelled()) {
			syncTask.cancel();
			syncTask = null;
		}

		// When isRemoving() is true the sync handler is released and the handler is dropped. Anything
		// that posts to `handler` must not run until inflateContentView creates a new one.
		profileScreenManager.setActiveAll(isRemoving());
		if (isRemoving()) {
			if (syncer != null) {
				syncer.release();
			}
			if (handler != null) {
				// Removes every pending message and runnable, so nothing queued runs after the
				// handler is dropped.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}
	}

	/**
	 * recycleDrawable ignores views without a CrossfadeDrawable, so recycling again after onPause()
	 * is harmless.
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		recycleAvatars();
	}

	/**
	 * Builds the whole view tree. Steps depend on each other: the ImageLoader exists before any
	 * adapter takes it, actionBar2 is fetched before updateActionBar, and handler and syncer are
	 * created before the profile sections attach and before inflateHeader calls scheduleRefresh.
	 */
	private View inflateContentView(LayoutInflater inflater, ViewGroup container) {
		bitmapHelper = new ImageLoader(PeopleApp.getAppContext());
		// Drops avatar references left from an earlier view.
		avatarLoader.clear();

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_encounter_standalone_fragment, container,
				false);

		overlayView = view.findViewById(R.id.overlay);
		// The overlay is made visible by showProgress and hidden by hideProgress; its touch
		// listener is attached once here.
		overlayView.setOnTouchListener(new EncounterTouchListener(this));

		encountersLineSelected = view.findViewById(R.id.profile_tab_encountes_line_selected);
		detailsLineSelected = view.findViewById(R.id.profile_tab_detiles_line_selected);
		TextView encounters = (TextView) view.findViewById(R.id.profile_tab_encountes);
		encounters.setOnClickListener(this);

		TextView personDetails = (TextView) view.findViewById(R.id.profile_tab_details);
		personDetails.setOnClickListener(this);

		detailsPeopleContainer = (ViewGroup) view.findViewById(R.id.profile_details_people_container);

		socialNetworksView = view.findViewById(R.id.social_networks);

		TextView peopleTitle = (TextView) view.findViewById(R.id.encounter_details_people_title);

		aggregatedContainer = (ViewGroup) view.findViewById(R.id.profile_details_aggregated_container);
		contactTitleView = (TextView) view.findViewById(R.id.encounter_details_contact_title);
		contactTitleLine = view.findViewById(R.id.encounter_details_contact_title_line);
		noLinkedContactsView = (TextView) view.findViewById(R.id.profile_details_no_linked_contacts);

		contactTitleView.setTypeface(titleTypeface);
		noLinkedContactsView.setTypeface(italicTypeface);
		encounters.setTypeface(lightTypeface);
		personDetails.setTypeface(lightTypeface);
		peopleTitle.setTypeface(titleTypeface);

		encounterDetailsView = view.findViewById(R.id.encounter_details);
		encounterList = (ListView) view.findViewById(R.id.encounter_list);

		actionBar2 = getActionBar();

		initialAvatarView = (ImageView) view.findViewById(R.id.initital_avatar);
		// Shown only when setAvatarBitmap ran before inflation; clearAvatar later hides it and
		// recycles the bitmap.
		if (hasAvatarBitmap) {
			initialAvatarView.setVisibility(View.VISIBLE);
			if (avatarBitmap != null) {
				initialAvatarView.setImageBitmap(avatarBitmap);
			} else {
				initialAvatarView.setImageResource(R.drawable.contact_placeholder);
				initialAvatarView.setBackgroundColor(activity.getResources().getColor(R.color.solid_black));
			}
		}

		// A new handler per view; onPause sets the field to null when the fragment is removed, and
		// the syncer built next takes this handler.
		handler = new EncounterHandler(this);
		syncer = new ContactSyncHandler(handler);
		// Sections receive the root view, this fragment, profileState and the handler.
		profileScreenManager.attachAll(view, this, profileState, handler);
		// The action bar always starts in view mode.
		updateActionBar(false);

		avatarView = (ImageView) view.findViewById(R.id.profile_avatar);
		avatarView.setOnClickListener(this);
		retakePhotoView = (TextView) view.findViewById(R.id.retake_photo);

		// load names
		namesLayout = (ViewGroup) view.findViewById(R.id.profile_names_layout);
		firstNameLayout = (ViewGroup) view.findViewById(R.id.profile_name_layout);
		lastNameLayout = (ViewGroup) view.findViewById(R.id.profile_last_name_layout);
		nameView = (TextView) view.findViewById(R.id.profile_name);
		lastNameView = (TextView) view.findViewById(R.id.profile_last_name);
		phoneticNameView = (TextView) view.findViewById(R.id.profile_phonetic_name);
		phoneticLastNameView = (TextView) view.findViewById(R.id.profile_phonetic_last_name);

		// set typefaces
		nameView.setTypeface(boldTypeface);
		lastNameView.setTypeface(boldTypeface);

		cjkNamesLayout = (ViewGroup) view.findViewById(R.id.profile_cjk_names_layout);
		cjkNameView = (TextView) view.findViewById(R.id.profile_cjk_name);
		cjkPhoneticNameView = (TextView) view.findViewById(R.id.profile_cjk_phonetic_name);

		addFieldView = view.findViewById(R.id.add_new_field);
		addFieldTriangle = view.findViewById(R.id.add_new_field_triangle);
		addContactChooser = view.findViewById(R.id.add_new_contact_choser);
		addEmailView = view.findViewById(R.id.add_email);
		addPhoneView = view.findViewById(R.id.add_phone);
		addTwitterView = (ImageView) view.findViewById(R.id.add_twitter);

		// Under the China bootstrap check the add-account icon uses a different selector.
		if (BootstrapHelper.isEvernoteChina()) {
			addTwitterView.setImageResource(R.drawable.profile_icn_weibo_selector);
		}

		addEmailView.setOnClickListener(this);
		addPhoneView.setOnClickListener(this);
		addTwitterView.setOnClickListener(this);

		// The header is added to the list here, before setAdapter below; older ListView versions
		// reject addHeaderView once an adapter is set.
		inflateHeader(inflater);

		// The list adapter gets the same three SparseLongArray maps, so fragment and adapter share
		// one set of per-encounter adapters.
		contactAdapter = new EncounterAdapter(activity, bitmapHelper, attachmentViews, relatedPeopleViews, relatedNotesViews, this);
		encounterList.setAdapter(contactAdapter);
		// Applies the tab restored from saved state; see restoreState for the tab 0 case.
		switchTab(restoredTab);
		return view;
	}

	/**
	 * Appended last among the view-mode items.
	 */
	private void addDeleteMenuItem() {
		ActionItem controller = new ActionItem(activity.getString(R.string.action_bar_menu_encounter_delete), false);
		controller.setOnClickListener(new DeleteEncounterClickListener(this));
		actionBar2.addItem(controller);
	}

	/**
	 * Rebuilds the action bar from scratch. inEditMode records the mode so hideProgress can
	 * rebuild the same set after showProgress hid it.
	 */
	void updateActionBar(boolean editMode) {
		actionBar2.clearItems();
		actionBar2.showItemsInBar();
		inEditMode = editMode;
		if (editMode) {
			addEditModeMenuItems();
		} else {
			addViewModeMenuItems();
		}
		actionBar2.setArrowVisibility(View.VISIBLE);
		setIconClickHandler();
	}

	/**
	 * Two text items, cancel wired to SaveClickListener and done wired to SubmitClickListener,
	 * with the divider on and the overflow button hidden.
	 */
	private void addEditModeMenuItems() {
		actionBar2.setDivided(true);

		ActionItem editCloseController = new ActionItem(activity.getString(R.string.action_bar_cancel),
				true);
		editCloseController.setOnClickListener(new SaveClickListener(this));
		actionBar2.addItem(editCloseController);

		ActionItem submitStartController = new ActionItem(activity.getString(R.string.action_bar_done),
				true);
		submitStartController.setOnClickListener(new SubmitClickListener(this));
		actionBar2.addItem(submitStartController);

		actionBar2.setMoreMenuButtonVisibility(View.GONE);
	}

	/**
	 * View-mode order: add, edit, save to contacts, one item per linked contact source, delete.
	 * Save to contacts is still listed but disabled when no supported account exists.
	 */
	private void addViewModeMenuItems() {
		ActionItem addController = new ActionItem(R.drawable.action_bar_add_selector);
		addController.setOnClickListener(new OpenRunnable(this));
		actionBar2.addItem(addController);

		ActionItem editStartController = new ActionItem(activity.getString(R.string.profile_details_menu_edit),
				false);
		editStartController.setOnClickListener(new StartClickListener(this));
		actionBar2.addItem(editStartController);

		Account[] accounts = AppUtils.getSupportedAccounts();
		saveToContactsItem = new ActionItem(activity.getString(R.string.profile_details_save_to_phone_contacts), false);
		if (accounts != null && accounts.length != 0) {
			saveToContactsItem.setOnClickListener(new AccountCheckClickListener(this));
		} else {
			saveToContactsItem.setDisabled();
		}
		actionBar2.addItem(saveToContactsItem);
		addContactSourceItems();
		addDeleteMenuItem();
	}

	/**
	 * Lists the supported accounts with the stored sync account preselected. Example: accounts a/x
	 * and b/y with stored name b and type y select index 1; with no match index 0 is used.
	 * accountName and accountType start as the preselected account. With no accounts nothing is
	 * shown.
	 */
	void showSaveToContactsDialog(Context context) {
		Account[] accounts = AppUtils.getSupportedAccounts();

		if (accounts != null && accounts.length > 0) {

			String[] displayNames = new String[accounts.length];
			String[] accountTypes = new String[accounts.length];
			int selected = 0;
			String googleAccount = SettingsStore.getSyncToGoogleAccountName();
			String accountTypeExtra = SettingsStore.getSyncToAccountType();

			for (int i = 0; i < accounts.length; ++i) {
				displayNames[i] = accounts[i].name;
				accountTypes[i] = accounts[i].type;
				// Name and type must both match; when several accounts match, the last one wins.
				if (TextUtils.equals(googleAccount, displayNames[i]) && TextUtils.equals(accountTypeExtra, accountTypes[i])) {
					selected = i;
				}
			}

			accountName = displayNames[selected];
			accountType = accountTypes[selected];
			View extraView = View.inflate(context, R.layout.save_to_google_contacts_box, null);
			if (Build.VERSION.SDK_INT >= 11) {
				extraView.findViewById(R.id.save_to_google_contacts_divider).setVisibility(View.VISIBLE);
			}
			CheckBox checkbox = (CheckBox) extraView.findViewById(R.id.save_to_google_contacts_checkbox);
			float density = context.getResources().getDisplayMetrics().density;
			// Adds 10 dp of left padding rounded to pixels: at density 2.0, 10 * 2.0 + 0.5 = 20.5
			// gives 20 px.
			checkbox.setPadding(checkbox.getPaddingLeft() + (int) ( 10.0f * density + 0.5f),
					checkbox.getPaddingTop(),
					checkbox.getPaddingRight(),
					checkbox.getPaddingBottom());
			checkbox.setChecked(SettingsStore.isSyncToGoogleAccount());
			saveToGoogleContacts = checkbox.isChecked();

			checkbox.setOnCheckedChangeListener(new CheckedChangeListener(this));
			AlertDialog.Builder builder = SyncDialogBuilder.newBuilder(context);
			builder.setTitle(R.string.settings_phone_accounts_dialog_label)
					.setSingleChoiceItems(displayNames, selected, new ChoiceListener(this, displayNames, accountTypes));
			if (extraView != null) {
				builder.setView(extraView);
			}
			builder.setPositiveButton(R.string.save, new EncounterSyncDialogListener(this))
					.setNegativeButton(R.string.cancel, null).create().show();
		}
	}

	/**
	 * Unlinks source `controller` from this encounter and returns whether the profile changed. The
	 * source's position is read first, because its contact is removed next. If the encounter's
	 * title and organization equal that position (trimmed, ignoring case), they are replaced by
	 * findPrimaryName's result or cleared, and the header and rows are rebuilt.
	 */
	boolean onPinFound(ContactSource controller) {
		SocialContact contact = controller.getContact(encounterId);
		CurrentPosition pos = null;
		if (contact != null) {
			pos = contact.getCurrentPosition();
		}

		controller.removeContact(encounterId);

		boolean changed = profileState.removeAccount(controller);
		if (encounter != null) {
			// Needs a title or organization on the encounter and a position from the removed
			// source.
			if ((encounter.hasContactTitle() || encounter.hasContactOrganization()) && pos != null
					&& StringUtils.equalsTrimmedIgnoreCase(encounter.getContactTitle(), pos.title)
					&& StringUtils.equalsTrimmedIgnoreCase(encounter.getContactOrganization(), pos.company)) {
				CurrentPosition primary = findPrimaryName();
				if (primary != null) {
					profileState.setCompany(primary.company);
					profileState.setJobTitle(primary.title);
				} else {
					profileState.setCompany(null);
					profileState.setJobTitle(null);
				}
				updateContactTitle(profileState.getCompany(), profileState.getJobTitle());
				rebuildContactFields();
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Walks ContactSource.values() in declaration order, skipping sources that are disabled, lack
	 * a loaded connector or have no contact for this encounter. Returns the first position with a
	 * company or title; when none has one, it returns what the last examined contact gave, which
	 * may be null or empty, and null when no source qualified.
	 */
	private CurrentPosition findPrimaryName() {
		CurrentPosition pos = null;
		for (ContactSource controller : ContactSource.values()) {
			if (!controller.isEnabled() || controller.getConnector() == null
					|| !controller.getConnector().isLoaded()) {
				continue;
			}

			SocialContact contact = controller.getContact(encounterId);
			if (contact == null) {
				continue;
			}

			pos = contact.getCurrentPosition();
			if (pos != null && (!TextUtils.isEmpty(pos.company) || !TextUtils.isEmpty(pos.title))) {
				break;
			}
		}
		return pos;
	}

	/**
	 * Adds one item per enabled source that has a non-blank action URL and a contact for this
	 * encounter; the URL string is the item's label. Adds none while encounterId is -1.
	 */
	private void addContactSourceItems() {
		for (ContactSource controller : ContactSource.values()) {
			if (controller.isEnabled() && controller.getActionSection() != null
					&& !StringUtils.isBlank(controller.getActionSection().getUrl()) && encounterId != -1
					&& controller.getContact(encounterId) != null) {
				ActionItem item = new ActionItem(controller.getActionSection().getUrl(), false);
				item.setOnClickListener(new EncounterItemClickListener(this, controller));
				actionBar2.addItem(item);
			}
		}
	}

	/**
	 * Shows progress, clears every view and state field, then asks the syncer again.
	 */
	final void beginRefresh() {
		showProgress();
		resetViews();
		scheduleRefresh();
	}

	final void showProgress() {
		overlayView.setVisibility(View.VISIBLE);

		// The action items are hidden so nothing can be triggered while loading; hideProgress puts
		// them back.
		actionBar2.hideItemsInBar();
		actionBar2.setMoreMenuButtonVisibility(View.GONE);
		actionBar2.showProgress();
	}

	/**
	 * Rebuilds the items through updateActionBar in the mode the last call recorded.
	 */
	final void hideProgress() {
		actionBar2.hideProgress();
		updateActionBar(inEditMode);
		overlayView.setVisibility(View.GONE);
	}

	/**
	 * Returns the screen to empty before a reload. Related-people adapters are cleared one by one
	 * before the map is emptied, the latch and flag are replaced, and the encounter item is taken
	 * out of the header so bindEncounterItem can add a fresh one.
	 */
	private void resetViews() {
		if (relatedPeopleViews != null) {
			final int sparseArrayCount = relatedPeopleViews.size();
			for (int i = 0; i < sparseArrayCount; ++i) {
				// Every value stored in relatedPeopleViews is a PeopleAdapter; bindEncounterItem
				// puts only those here.
				PeopleAdapter adapter = (PeopleAdapter) relatedPeopleViews.valueAt(i);
				adapter.clearPeople();
			}
			relatedPeopleViews.clear();
		}

		attachmentViews.clear();
		relatedNotesViews.clear();

		contactAdapter.clear();
		contactAdapter.notifyDataSetChanged();

		relativeContactField.setVisibility(View.GONE);
		relativeContactTitle.setVisibility(View.GONE);
		relatedPeopleAdapter.clearPeople();
		relatedPeopleAdapter.notifyDataSetChanged();

		headerNameView.setText("");
		headerLastNameView.setText("");
		headerPhoneticNameView.setText("");
		headerPhoneticLastNameView.setText("");
		headerCjkNameView.setText("");
		headerCjkPhoneticNameView.setText("");

		nameView.setText("");
		lastNameView.setText("");
		phoneticNameView.setText("");
		phoneticLastNameView.setText("");
		cjkNameView.setText("");
		cjkPhoneticNameView.setText("");

		workTitleView.setText("");
		profileState.clear();
		placeName = "";
		address = "";
		latitude = 0;
		longitude = 0;
		encounterTime = 0;
		dateView.setText("");
		timeView.setText("");

		avatarLoader.clear();

		encounter = null;
		encounterDetails = null;

		hideContactSection();

		// Detaches every profile section from its views.
		profileScreenManager.detachAll();

		loadLatch = new CountDownLatch(1);
		loaded = new AtomicBoolean(false);

		pendingAvatars = new ArrayList<String>();
		currentAvatars = new ArrayList<String>();
		if (encounterItemView != null) { // remove encounter item from header
			headerView.removeView(encounterItemView);
		}
	}

	/**
	 * Set again each time updateActionBar rebuilds the bar.
	 */
	private void setIconClickHandler() {
		actionBar2.setOnIconClickListener(new EncounterBackClickListener(this));
	}

	/**
	 * Returning true consumes the back press while the discard dialog is open; without edit mode
	 * or without unsaved changes the default back handling runs.
	 */
	@Override
	protected final boolean handleBackFallback() {
		if (editing && hasUnsavedChanges()) {
			confirmDiscard(new EncounterBackListener(this));
			return true;
		} else {
			return false;
		}
	}

	private void recycleAvatars() {
		recycleDrawable(avatarView);
		recycleDrawable(headerAvatar);
	}

	/**
	 * Only CrossfadeDrawable content is touched: the view lets go of the drawable first, then its
	 * animation is stopped. Null views and other drawables are ignored.
	 */
	static void recycleDrawable(ImageView imageView) {
		if (imageView != null) {
			Drawable base = imageView.getDrawable();
			if (base != null && base instanceof CrossfadeDrawable) {
				imageView.setImageDrawable(null);
				((CrossfadeDrawable) base).stop();
			}
		}
	}

	/**
	 * Inflates the list header and binds its own copies of the avatar, name, work-title and
	 * related-people views; the same ids exist in the details layout, so lookups go through
	 * headerView. Ends with scheduleRefresh, which needs syncer to exist already.
	 */
	private void inflateHeader(LayoutInflater inflater) {
		// Inflate the header and attach it to the listview
		headerView = (ViewGroup) inflater.inflate(R.layout.encounter_header, encounterList, false);

		headerAvatar = (ImageView) headerView.findViewById(R.id.profile_avatar);
		headerAvatar.setOnClickListener(this);

		headerRetakePhoto = (TextView) headerView.findViewById(R.id.retake_photo);
		headerNamesLayout = (ViewGroup) headerView.findViewById(R.id.profile_names_layout);

		headerFirstNameLayout = (ViewGroup) headerView.findViewById(R.id.profile_name_layout);
		headerLastNameLayout = (ViewGroup) headerView.findViewById(R.id.profile_last_name_layout);
		headerNameView = (TextView) headerView.findViewById(R.id.profile_name);
		headerNameView.setEllipsize(TextUtils.TruncateAt.END);
		headerLastNameView = (TextView) headerView.findViewById(R.id.profile_last_name);
		headerLastNameView.setEllipsize(TextUtils.TruncateAt.END);
		headerLastNameView.setSelected(true);
		headerLastNameView.setSingleLine();

		headerPhoneticNameView = (TextView) headerView.findViewById(R.id.profile_phonetic_name);
		headerPhoneticNameView.setEllipsize(TextUtils.TruncateAt.END);
		headerPhoneticLastNameView = (TextView) headerView.findViewById(R.id.profile_phonetic_last_name);
		headerPhoneticLastNameView.setEllipsize(TextUtils.TruncateAt.END);

		headerCjkNamesLayout = (ViewGroup) headerView.findViewById(R.id.profile_cjk_names_layout);
		headerCjkNameView = (TextView) headerView.findViewById(R.id.profile_cjk_name);
		headerCjkPhoneticNameView = (TextView) headerView.findViewById(R.id.profile_cjk_phonetic_name);

		headerNameView.setTypeface(boldTypeface);
		headerLastNameView.setTypeface(boldTypeface);

		workTitleLayout = (ViewGroup) headerView.findViewById(R.id.profile_titel_org_layout);
		workTitleView = (TextView) headerView.findViewById(R.id.profile_work_title);
		workTitleView.setTypeface(lightTypeface);
		// The pre-draw listener on the work title is added once per header inflation.
		workTitleView.getViewTreeObserver().addOnPreDrawListener(new EncounterPreDrawListener(this));

		relativeContactField = headerView.findViewById(R.id.relative_contact_field);
		relativeContactTitle = (TextView) headerView.findViewById(R.id.relative_contact_field_title);
		relativeContactTitle.setTypeface(lightTypeface);
		relatedPeopleGrid = (PeopleGridView) headerView.findViewById(R.id.related_people_grid);
		relatedPeopleAdapter = new PeopleAdapter(activity, bitmapHelper);
		relatedPeopleGrid.setAdapter(relatedPeopleAdapter);
		// The grid shows at most two rows; updateRelatedLayout reveals the view-all link when
		// there are more.
		relatedPeopleGrid.setMaxRow(2L);
		final View relatedPeopleViewAll = headerView.findViewById(R.id.related_people_view_all);
		relatedPeopleGrid.setOnItemClickListener(new EncounterItemSelectListener(this));

		relatedPeopleGrid.setOnLayoutFinishedListener(new EncounterLayoutListener(this, relatedPeopleViewAll));
		relatedPeopleViewAll.setOnClickListener(new EncounterShareClickListener(this));

		encounterList.addHeaderView(headerView);
		scheduleRefresh();
	}

	/**
	 * Both views are null until bindEncounterItem creates them, so earlier calls change nothing.
	 */
	final void updateDateTime() {
		if (dateView != null) {
			dateView.setText(StringUtils.formatDate(activity, encounterTime));
		}
		if (timeView != null) {
			timeView.setText(StringUtils.formatTime(activity, encounterTime));
		}
	}

	/**
	 * Builds the encounter item and adds it to the header. The attachment, related-notes and
	 * related-people adapters are registered under this encounter's contact id, which is how later
	 * results such as addNoteRef find them. The local encounterId is the argument's contact id,
	 * not the field.
	 */
	private void bindEncounterItem(Contact encounter) {
		long encounterId = encounter.getContactId();
		encounterItemView = activity.getLayoutInflater().inflate(R.layout.encounter_item, null);

		dateView = (TextView) encounterItemView.findViewById(R.id.encounter_date);
		timeView = (TextView) encounterItemView.findViewById(R.id.encounter_time);
		dateView.setTypeface(lightTypeface);
		timeView.setTypeface(lightTypeface);

		encounterItemView.findViewById(R.id.encounter_date_box).setOnClickListener(
				new EncounterFlagOnListener(this));

		encounterItemView.findViewById(R.id.encounter_time_box).setOnClickListener(
				new EncounterFlagOffListener(this));

		// Date and time both come from the encounter timestamp.
		encounterTime = encounter.getTimestamp();
		updateDateTime();

		encounterItemView.findViewById(R.id.loaction_photo_widget).setVisibility(View.GONE);
		locationWidget = (LocationInfoWidget) encounterItemView.findViewById(R.id.location_info_widget);
		locationWidget.setVisibility(View.VISIBLE);

		placeName = encounter.getPlace();
		address = encounter.getAddress();
		locationWidget.setBitmapHelper(bitmapHelper);
		if (!StringUtils.isBlank(placeName)) {
			locationWidget.setPlaceName(placeName);
		}
		locationWidget.setAddress(address);
		locationWidget.setOnMapImageChangedListener(this);
		if (encounter.hasLocation()) {
			latitude = encounter.getLocation().getLatitude();
			longitude = encounter.getLocation().getLongitude();
			// The coordinates are stored either way, but the map is set only when both are
			// non-zero.
			if (latitude != 0 && longitude != 0) {
				locationWidget.setLocation(latitude, longitude, true);
			}
		} else {
			latitude = 0;
			longitude = 0;
		}
		mapImageView = (ImageView) locationWidget.findViewById(R.id.map_image);
		mapImageView.setOnClickListener(new EncounterRefreshClickListener(this));
		locationWidget.findViewById(R.id.geo_info_holder).setOnClickListener(new EncounterRetryClickListener(this));
		encounterItemView.bringToFront();

		// add attachement view for encounter
		AttachmentAdapter attachementAdapter = new AttachmentAdapter(activity, this, bitmapHelper);
		// Keyed by contact id; addNoteRef ignores notes whose id has no adapter here.
		attachmentViews.put(encounterId, attachementAdapter);

		attachmentGroup = (AttachmentGroup) encounterItemView.findViewById(R.id.attachement_list);
		attachmentGroup.setAdapter(attachementAdapter);

		// add related notes view for encounter
		RelatedNotesAdapter relatedNotesAdapter = new RelatedNotesAdapter(activity, this);
		relatedNotesViews.put(encounterId, relatedNotesAdapter);
		relatedNotesList = (AttachmentGroup) encounterItemView.findViewById(R.id.related_notes_list);
		relatedNotesList.setAdapter(relatedNotesAdapter);

		// take photo button
		View takePhotoButton = encounterItemView.findViewById(R.id.take_photo_button);
		View photoField = encounterItemView.findViewById(R.id.photo_field);

		// photo field title label
		TextView photoFieldTitleView = (TextView) encounterItemView.findViewById(R.id.photo_field_text);
		photoFieldTitleView.setTypeface(lightTypeface);

		// One listener serves both the take-photo button and the photo field.
		OpenItemClickListener openItemClickListener = new OpenItemClickListener(this, encounter);

		takePhotoButton.setOnClickListener(openItemClickListener);
		photoField.setOnClickListener(openItemClickListener);

		((TextView) encounterItemView.findViewById(R.id.relative_contact_field_title)).setTypeface(lightTypeface);

		final View relativeContactFied = encounterItemView.findViewById(R.id.relative_contact_field);
		relatedPeopleGridAlt = (PeopleGridView) encounterItemView.findViewById(R.id.related_people_grid);
		PeopleAdapter adapter = new PeopleAdapter(activity, bitmapHelper);
		relatedPeopleGridAlt.setAdapter(adapter);
		relatedPeopleGridAlt.setMaxRow(2L);
		final View relatedPeopleViewAll = encounterItemView.findViewById(R.id.related_people_view_all);
		relatedPeopleGridAlt.setOnItemClickListener(new ActivityItemClickListener(this, adapter));

		relatedPeopleGridAlt.setOnLayoutFinishedListener(
				new ViewRefreshListener(this, relatedPeopleViewAll));
		// The view-all link carries the encounter id in its tag for ContactRowClickListener.
		relatedPeopleViewAll.setTag(Long.valueOf(encounterId));
		relatedPeopleViewAll.setOnClickListener(new ContactRowClickListener(this));

		adapter.setListener(new ProgressVisibilityListener(this, relativeContactFied));
		relatedPeopleViews.put(encounterId, adapter);
		relatedNotesProgress = (ProgressBar) encounterItemView.findViewById(R.id.related_notes_progress);
		noRelatedNotesText = (TextView) encounterItemView.findViewById(R.id.no_related_notes_text);
		noRelatedNotesText.setTypeface(italicTypeface);
		relatedNotesText = (TextView) encounterItemView.findViewById(R.id.related_notes_text);
		relatedNotesText.setTypeface(lightTypeface);
		relatedNotesTitle = (TextView) encounterItemView.findViewById(R.id.related_notes_title);
		relatedNotesTitle.setTypeface(lightTypeface);

		relatedNotesTitle.setOnClickListener(new RevealOnClickListener(this));

		noteView = (TextView) encounterItemView.findViewById(R.id.note);
		noteView.setTypeface(lightTypeface);
		// Left empty when the encounter has no note.
		if (encounter.hasNote()) {
			noteView.setText(encounter.getNote());
		}
		noteView.setOnClickListener(new SaveFieldClickListener(this));

		((ImageView) encounterItemView.findViewById(R.id.encounter_item_time_spinter_triangle))
				.setOnClickListener(new ApplyFieldClickListener(this));

		// resetViews removes this view again before the next bind.
		headerView.addView(encounterItemView);
		headerView.postInvalidate();
		// Uses the field, which bindEncounter passes in as the argument.
		requestEncounterUpload(this.encounter);
	}

	/**
	 * Shows the view-all link only when the grid has more rows than the two it displays, with its
	 * top margin set to the grid's gap. Example: 3 rows show the link, 2 rows hide it.
	 */
	static void updateRelatedLayout(View all, PeopleGridView grid) {
		if (grid.getRowCount() > 2L) {
			RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams) all.getLayoutParams();
			params.setMargins(params.leftMargin, grid.getGapSize(), params.rightMargin, params.bottomMargin);
			all.setLayoutParams(params);
			all.setVisibility(View.VISIBLE);
		} else {
			all.setVisibility(View.GONE);
		}
	}

	/**
	 * The target is stored before the menu opens because the image comes back later through
	 * onActivityResult; it is also kept in saved state.
	 */
	void pickAttachmentFor(long encounterId) {
		attachmentEncounterId = encounterId;
		showAttachmentMenu();
	}

	/**
	 * The items come from the attachment image menu array, and PhotoPickerDialogListener handles
	 * the choice.
	 */
	private void showAttachmentMenu() {
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.attachement_dialog_title))
				.setItems(R.array.attachement_image_menu_text, new PhotoPickerDialogListener(this)).create()
				.show();
	}

	/**
	 * Does nothing when there is no FragmentManager, as when the fragment is detached.
	 */
	void showRelatedPeople(List relatedPeople) {
		if (getFragmentManager() != null) {
			RelatedPeopleFragment relatedPeopleFragment = new RelatedPeopleFragment();
			relatedPeopleFragment.setPeople(relatedPeople);
			relatedPeopleFragment.setClient(bitmapHelper);
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, relatedPeopleFragment, RelatedPeopleFragment.class.getSimpleName())
					.addToBackStack(null)
					.commit();
		}
	}

	/**
	 * Request codes: 2 is the single-shot camera and 3 is the cropping picker (both started in
	 * onPhotoOptionSelected). 0 and 1 handle a taken or picked image for an attachment. 4 and 5
	 * are the map activities from openLocationMap.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The camera was locked by tryLockCamera in onPhotoOptionSelected; it is unlocked whatever
		// the result, then a returned path is passed to handlePicturePath.
		case 2:
			// result of single capture camera

			SingleShotCameraActivity.unlockCamera();

			if (resultCode == Activity.RESULT_OK && data != null) {
				String picPath = data.getStringExtra("PICTURE_PATH_EXTRA");
				handlePicturePath(picPath);
			}
			break;

		case 1: // fall through
		case 0:
			// result of picking / taking image

			if (resultCode == Activity.RESULT_OK) {
				// uri stays null on any failure, and then nothing is attached.
				Uri uri = null;
				// Request 0 reads the file at tempPictureUri and rotates by default; the URI is
				// cleared once the resize has run. An OutOfMemoryError only leaves uri null.
				if (requestCode == 0) {
					try {
						Uri sourceUri = Uri.fromFile(new File(tempPictureUri.getPath()));
						File modifiedFile = BitmapUtils.createProfilePicFile();
						uri = resizeImage(sourceUri, Uri.fromFile(modifiedFile), true);
						tempPictureUri = null;
					} catch (OutOfMemoryError oom) {
					}
				} else if (requestCode == 1 && data != null) {
					// Request 1 resizes the content the picker returned, without default rotation.
					Uri sourceUri = data.getData();
					File modifiedFile = BitmapUtils.createProfilePicFile();
					uri = resizeImage(sourceUri, Uri.fromFile(modifiedFile), false);
				}
				if (uri != null) {
					// The remembered encounter is reset to -1 after one request, so a later image
					// is not attached to it unasked; without a target the image is only logged.
					if (attachmentEncounterId != -1) {
						syncer.requestAddAttachment(attachmentEncounterId, activity.getString(R.string.mime_image),
								uri.getPath());
						attachmentEncounterId = -1;
					} else {
						Log.w(TAG, "we don't know the encounter to attach the image");
					}
				}
			}
			break;

		case 3: // result of cropping the image

			if (data != null) {
				// The picker in onPhotoOptionSelected asks for return-data, so the cropped bitmap
				// arrives in the "data" extra instead of a file.
				Bitmap croppedBitmap = data.getParcelableExtra("data");
				SoftReference<Bitmap> bitmapSoft = new SoftReference<Bitmap>(croppedBitmap);
				if (bitmapSoft.get() != null) {
					Bitmap bitmap = bitmapSoft.get();
					File picFile = BitmapUtils.createProfilePicFile();
					FileOutputStream os = null;
					try {
						os = new FileOutputStream(picFile);
						// JPEG at quality 100. On success the file becomes the only pending
						// avatar, both avatar views reload, the retake prompts are hidden and a
						// loaded encounter is saved; when compression fails or the file cannot be
						// opened, the bitmap is recycled.
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
							pendingAvatars.clear();
							pendingAvatars.add(picFile.getAbsolutePath());
							updateAvatars(pendingAvatars);

							// hiding button
							headerRetakePhoto.setVisibility(View.GONE);
							retakePhotoView.setVisibility(View.GONE);

							if (encounter != null) {
								notifyProfileChanged();
							}

						} else {
							if (bitmap != null) {
								bitmap.recycle();
							}
						}
					} catch (FileNotFoundException e) {
						if (bitmap != null) {
							bitmap.recycle();
						}
					} finally {
						if (os != null) {
							try {
								// Flushes and closes the stream; a failure here is ignored and the
								// state set above stands.
								os.flush();
								os.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
			break;

		// Result from the map activity started with code 4. Missing coordinates read as 0.0, and
		// both being 0.0 leaves the map where it is. The id may name another encounter, in which
		// case updateLocationWidget updates the list adapter instead.
		case 4:
			if (getActivity() != null && Activity.RESULT_OK == resultCode) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					final Double lat = extras.getDouble("BUNDLE_LATITUDE");
					final Double lng = extras.getDouble("BUNDLE_LONGITUDE");
					final String addr = extras.getString("BUNDLE_ADDRESS");
					final String place = extras.getString("BUNDLE_PLACE");
					final long encounterId = extras.getLong("BUNDLE_ENCOUNTER_ID");

					updateLocationWidget(encounterId, place, addr, lat, lng);
				}
			}
			break;
		// Same extras, from the JavaScript map started with code 5.
		case 5:
			if (getActivity() != null && Activity.RESULT_OK == resultCode) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					final Double lat = extras.getDouble("BUNDLE_LATITUDE");
					final Double lng = extras.getDouble("BUNDLE_LONGITUDE");
					final String addr = extras.getString("BUNDLE_ADDRESS");
					final String place = extras.getString("BUNDLE_PLACE");
					final long encounterId = extras.getLong("BUNDLE_ENCOUNTER_ID");

					updateLocationWidget(encounterId, place, addr, lat, lng);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the work through the handler instead of inline; a null path is ignored.
	 */
	void handlePicturePath(String picPath) {
		if (picPath != null) {
			handler.post(new SetSingleNameRunnable(this, picPath));
		}
	}

	/**
	 * Evicts each path's thumbnail from ImageLoader first, then loads both the header and the
	 * details avatar on the UI thread.
	 */
	void updateAvatars(List<String> paths) {
		if (paths != null) {
			for (String path : paths) {
				ImageLoader.removeThumbnail(path);
			}
		}

		setAvatarOnUi(headerAvatar, paths);
		setAvatarOnUi(avatarView, paths);
	}

	private void setAvatarOnUi(ImageView avatar, List<String> paths) {
		activity.runOnUiThread(new LoadPhotoRunnable(this, paths, avatar));
	}

	/**
	 * Looks up the file path for a content URI in the MediaStore DATA column; returns null when
	 * the resolver yields no cursor. The cursor is closed in every case.
	 */
	private String getPathFromUri(Uri uri) {
		String result = null;
		String[] filePathColumns = {MediaStore.Images.Media.DATA};
		Cursor cursor = activity.getContentResolver().query(uri, filePathColumns, null, null, null);
		if (cursor != null) {
			try {
				int indexPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(indexPath);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Decodes an image downsampled toward screen size, rotates it if needed, saves it as JPEG to
	 * outUri and returns outUri or null. The stream is opened twice because the bounds-only pass
	 * consumes it. Example: a 3264x2448 image without EXIF rotation on a 720x1280 screen with
	 * rotateByDefault true keeps rotate true, so width is 720 and height 1280; calcSampleSize
	 * gives round(2448 / 1280) = 2, and the 1632x1224 decode is turned 90 degrees to 1224x1632 and
	 * saved.
	 */
	private Uri resizeImage(Uri inUri, Uri outUri, boolean rotateByDefault) {
		InputStream is = null;
		try {
			is = PeopleApp.getAppContext().getContentResolver().openInputStream(inUri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;

			// The stream is set to null after each close, so the finally block does not close it
			// again.
			is.close();
			is = null;

			// handle orientation
			boolean rotate = true;
			// EXIF 90, 180 and 270 rotate by that angle. Any other value, including the -101
			// returned for a missing tag, and a URI with no file path fall back to rotateByDefault
			// at 90 degrees.
			boolean hasExifRotation;
			int rotateDegree = 90;
			String path = getPathFromUri(inUri);
			if (path != null) {
				int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -101);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					hasExifRotation = true;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					rotateDegree = 180;
					hasExifRotation = true;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					rotateDegree = 270;
					hasExifRotation = true;
				} else {
					hasExifRotation = false;
					rotate = rotateByDefault;
				}
			} else {
				hasExifRotation = false;
				rotate = rotateByDefault;
			}
			// portrait images without orientation info are kept as they are
			if (!hasExifRotation && imageHeight > imageWidth) {
				// A taller-than-wide image without an EXIF rotation is never turned, even when
				// rotateByDefault is true.
				rotateDegree = 0;
				rotate = false;
			}
			final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// When rotating, the screen's width and height are used as given; otherwise they are
			// swapped.
			final int width = rotate ? dm.widthPixels : dm.heightPixels;
			final int height = rotate ? dm.heightPixels : dm.widthPixels;

			options = new BitmapFactory.Options();
			// calcSampleSize takes its arguments as width, height, requiredHeight, requiredWidth,
			// in that order.
			options.inSampleSize = calcSampleSize(imageWidth, imageHeight, height, width);
			is = PeopleApp.getAppContext().getContentResolver().openInputStream(inUri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			is = null;
			// The rotated copy replaces the decoded bitmap, which is recycled at once.
			if (bitmap != null && rotate) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotateDegree);
				Bitmap oldBitmap = bitmap;
				bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(),
						oldBitmap.getHeight(), matrix, false);
				oldBitmap.recycle();
			}
			// The result is written and recycled; a failed decode or a null outUri makes the
			// method return null.
			if (bitmap != null && outUri != null) {
				BitmapUtils.saveJpeg(bitmap, outUri.getPath());
				bitmap.recycle();
			} else {
				outUri = null;
			}
			return outUri;
		} catch (OutOfMemoryError ex) {
			// Out of memory and a missing source each show a toast and return null; other I/O
			// failures return null without a message. The finally block closes a stream any of
			// these left open.
			Toast.makeText(activity, R.string.profile_too_large_attachment_image,
					Toast.LENGTH_SHORT).show();
			return null;
		} catch (FileNotFoundException ex) {
			Toast.makeText(activity, R.string.cant_open_file_from_gallery,
					Toast.LENGTH_LONG).show();
			return null;
		} catch (IOException ex) {
			return null;
		} finally {
			if (is != null) {
				try { is.close(); } catch (Exception ignore) {}
			}
		}
	}

	/**
	 * Returns 1 when the image fits the target on both sides. Otherwise a portrait image divides
	 * its width by requiredWidth and any other divides its height by requiredHeight, rounded; a
	 * height of 2448 against 1280 gives 2. A short side under half its target rounds to 0, which
	 * BitmapFactory treats as 1.
	 */
	private static int calcSampleSize(int currentWidth, int currentHeight, int requiredHeight,
			int requiredWidth) {
		int inSampleSize = 1;

		if (currentHeight > requiredHeight || currentWidth > requiredWidth) {
			if (currentHeight > currentWidth) {
				inSampleSize = Math.round((float) currentWidth / (float) requiredWidth);
			} else {
				inSampleSize = Math.round((float) currentHeight / (float) requiredHeight);
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns the path of a cached thumbnail next to the file (filePath + ".thumb"), creating it
	 * if missing. An existing thumbnail is reused as is without decoding the source. Returns null
	 * when decoding fails, the image has zero size or the thumbnail cannot be saved.
	 */
	private String createThumbnail(String filePath) {
		// The thumbnail path is derived from the source path, so one source always maps to the
		// same thumbnail file.
		String thumbnailPath = filePath + ".thumb";
		File thumbnailFile = new File(thumbnailPath);
		if (thumbnailFile.exists()) {
			return thumbnailPath;
		}
		if (filePath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap != null) {
				int width = 400; // use some safe default value
				// Once the attachment group exists, its measured width replaces the default.
				if (attachmentGroup != null) {
					width = attachmentGroup.getMeasuredWidth();
				}
				int height = (int) PeopleApp.getAppContext().getResources().getDimension(R.dimen.attachement_item_height);
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				if (w == 0 || h == 0) {
					return null;
				}
				// Scales so the width equals the target width and the height keeps the aspect
				// ratio. Example: 2000x1500 into width 1000 gives factor 2.0 and 1000x750.
				double scaleFactorX = (double) w / width;

				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (w / scaleFactorX),
						(int) (h / scaleFactorX), false);
				bitmap.recycle();
				if (scaled != null) {
					scaled.getWidth();
					Bitmap cropped;
					// crop the middle part to the attachment item height
					if (scaled.getHeight() - height > 0) {
						// Keeps the vertical middle: with a 750 px tall image and an item height
						// of 300 px, the crop starts at (750 - 300) / 2 = 225 and is 300 high.
						// Images no taller than the item are kept whole.
						cropped = Bitmap.createBitmap(scaled, 0, (scaled.getHeight() - height) / 2, scaled.getWidth(),
								height, null, false);
					} else {
						cropped = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(),
								scaled.getHeight(), null, false);
					}
					scaled.recycle();
					if (cropped != null) {
						FileOutputStream os = null;
						boolean saved = false;
						try {
							os = new FileOutputStream(thumbnailFile);
							// Saved as PNG, which is lossless, so the quality argument has no
							// effect.
							saved = cropped.compress(Bitmap.CompressFormat.PNG, 90, os);
						} catch (Exception e) {
							Toast.makeText(PeopleApp.getAppContext(),
									"Can't save thumbnail", Toast.LENGTH_SHORT).show();
						} finally {
							if (os != null) {
								try {
									os.close();
								} catch (IOException e) {
									saved = false;
								}
							}
						}
						cropped.recycle();
						// A failed save or close deletes the file, so a partial thumbnail is not
						// found as existing next time.
						if (!saved) {
							thumbnailFile.delete();
							return null;
						}
						return thumbnailFile.getAbsolutePath();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Records when the next refresh is due and asks the syncer for this encounter's photo.
	 */
	private void scheduleRefresh() {
		nextRefreshTime = SystemClock.elapsedRealtime() + 30000L;

		syncer.requestPhotoForEncounter(encounterId);
	}

	/**
	 * Safe to call from any thread; the reload itself runs on the UI thread.
	 */
	final void refreshViews() {
		activity.runOnUiThread(new ReloadRunnable(this));
	}

	/**
	 * Fills names, phonetic names, work title and the encounter item from the `encounter` field,
	 * which must be non-null here. It also starts a fetch of encounters that answers through
	 * ContactLoadCallback.
	 */
	final void bindEncounter() {
		EncounterFetcher.fetchEncounters(encounterId, true, new ContactLoadCallback(this));

		String source = encounter.getDisplayAs();

		// Neutral names are shown first-then-last in the split layout; others use the combined
		// layout that shows the whole display name.
		boolean isEvernote = NameClassifier.isNeutral(source);
		String firstName = null;
		String lastName = null;
		if (encounter.hasGivenName()) {
			firstName = encounter.getGivenName();
		}
		if (encounter.hasFamilyName()) {
			lastName = encounter.getFamilyName();
		}

		updateNameLayouts(isEvernote);

		// When joinValidEmail accepts the pair, both names are replaced by the two parts
		// splitEmailAddress returns.
		String joined = StringUtils.joinValidEmail(firstName, lastName);
		if (joined != null) {
			String[] parts = StringUtils.splitEmailAddress(joined);
			firstName = parts[0];
			lastName = parts[1];
		}

		// The saved names are what hasUnsavedChanges compares against and what restoreNames puts
		// back.
		if (firstName != null || lastName != null) {
			if (firstName != null) {
				nameView.setText(firstName);
				headerNameView.setText(firstName);
				savedFirstName = firstName;
			}
			if (lastName != null) {
				lastNameView.setText(lastName);
				headerLastNameView.setText(lastName);
				savedLastName = lastName;
			}
		} else if (StringUtils.isEvernoteName(activity, source)) {
			String[] names = StringUtils.splitFullName(source);
			if (names != null) {
				nameView.setText(names[0]);
				headerNameView.setText(names[0]);
				savedFirstName = names[0];
				lastNameView.setText(names[1]);
				headerLastNameView.setText(names[1]);
				savedLastName = names[1];
			}
		}

		// Phonetic fields are shown only under a Japanese default locale, and there only when
		// non-empty.
		String locale = Locale.getDefault().getLanguage();
		if (locale.equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
			String phoneticFirstName = encounter.getPhoneticGivenName();
			String phoneticLastName = encounter.getPhoneticFamilyName();
			if (phoneticFirstName != null) {
				phoneticNameView.setText(phoneticFirstName);
				headerPhoneticNameView.setText(phoneticFirstName);
				savedPhoneticName = phoneticFirstName;
			}
			if (phoneticLastName != null) {
				phoneticLastNameView.setText(phoneticLastName);
				headerPhoneticLastNameView.setText(phoneticLastName);
				savedPhoneticLastName = phoneticLastName;
			}
			if (!TextUtils.isEmpty(phoneticNameView.getText())) {
				phoneticNameView.setVisibility(View.VISIBLE);
				headerPhoneticNameView.setVisibility(View.VISIBLE);
			} else {
				phoneticNameView.setVisibility(View.GONE);
				headerPhoneticNameView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(phoneticLastNameView.getText())) {
				phoneticLastNameView.setVisibility(View.VISIBLE);
				headerPhoneticLastNameView.setVisibility(View.VISIBLE);
			} else {
				phoneticLastNameView.setVisibility(View.GONE);
				headerPhoneticLastNameView.setVisibility(View.GONE);
			}
		} else {
			phoneticNameView.setVisibility(View.GONE);
			phoneticLastNameView.setVisibility(View.GONE);
			headerPhoneticNameView.setVisibility(View.GONE);
			headerPhoneticLastNameView.setVisibility(View.GONE);
		}

		// Non-neutral names hide the split layout and show the whole display name with the
		// phonetic line built by updateCjkName.
		if (!isEvernote) {
			namesLayout.setVisibility(View.GONE);
			headerNamesLayout.setVisibility(View.GONE);
			cjkNamesLayout.setVisibility(View.VISIBLE);
			headerCjkNamesLayout.setVisibility(View.VISIBLE);
			cjkNameView.setText(source);
			headerCjkNameView.setText(source);
			updateCjkName();
		}
		updateNameVisibility();

		updateWorkTitle(false);
		avatarLoader.acquire(encounter.getDisplayAs());

		// `attached` is set in onAttach and cleared in onDetach(). Without an activity, inflating the
		// item and fetching the reminder cannot run.
		if (attached) {
			bindEncounterItem(encounter);

			syncer.requestSetContactTitle(encounter.getContactId(), activity.getString(R.string.mime_image));
		}
	}

	/**
	 * Shows title, postfix and organization on one line, or with a line break before the
	 * organization when twoLines is set; either part alone is shown by itself, and the layout is
	 * hidden when both are empty. Example: title Lead and organization Team with twoLines false
	 * give "Lead <postfix> Team".
	 */
	void updateWorkTitle(boolean twoLines) {
		if (TextUtils.isEmpty(encounter.getContactTitle())
				&& TextUtils.isEmpty(encounter.getContactOrganization())) {
			workTitleLayout.setVisibility(View.GONE);
		} else {
			workTitleVisible = !twoLines;
			workTitleLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(encounter.getContactTitle())) {
				workTitleView.setVisibility(View.VISIBLE);
				workTitleView.setText(encounter.getContactTitle() + (TextUtils.isEmpty(encounter.getContactOrganization()) ? ""
								: " " + activity.getString(R.string.work_title_postfix)
								+ (twoLines ? '\n' : ' ') + encounter.getContactOrganization()));
			} else if (!TextUtils.isEmpty(encounter.getContactOrganization())) {
				workTitleView.setVisibility(View.VISIBLE);
				workTitleView.setText(encounter.getContactOrganization());
			} else {
				workTitleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Joins the phonetic last and first names, last first, with one space only when both exist.
	 * Example: last "ab" and first "cd" give "ab cd"; only a first name gives "cd".
	 */
	private void updateCjkName() {
		String phoneticLastName = phoneticLastNameView.getText().toString();
		String phoneticFirstName = phoneticNameView.getText().toString();
		String phoneticName = "";
		String separator = "";
		if (!TextUtils.isEmpty(phoneticLastName)) {
			separator = " ";
			phoneticName = phoneticLastName;
		}
		if (!TextUtils.isEmpty(phoneticFirstName)) {
			phoneticName += separator + phoneticFirstName;
		}
		cjkPhoneticNameView.setText(phoneticName);
		headerCjkPhoneticNameView.setText(phoneticName);
	}

	/**
	 * swap true puts the first-name field before the last-name field, false the reverse, in both
	 * the details and the header layout. Child 0 of namesLayout shows the current order, so views
	 * are rebuilt only when it differs.
	 */
	private void updateNameLayouts(boolean swap) {
		if ((namesLayout.getChildAt(0) == firstNameLayout) != swap) {
			namesLayout.removeAllViews();
			headerNamesLayout.removeAllViews();
			if (swap) {
				namesLayout.addView(firstNameLayout);
				namesLayout.addView(lastNameLayout);
				headerNamesLayout.addView(headerFirstNameLayout);
				headerNamesLayout.addView(headerLastNameLayout);
			} else {
				namesLayout.addView(lastNameLayout);
				namesLayout.addView(firstNameLayout);
				headerNamesLayout.addView(headerLastNameLayout);
				headerNamesLayout.addView(headerFirstNameLayout);
			}
		}
	}

	/**
	 * The view lets go of the bitmap before it is recycled; a bitmap already recycled is left
	 * alone.
	 */
	final void clearAvatar() {
		initialAvatarView.setImageBitmap(null);
		initialAvatarView.setVisibility(View.GONE);
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
	}

	@Override
	public final void onDetach() {
		attached = false;
		super.onDetach();
	}

	/**
	 * Set after super.onAttach, so bindEncounter sees true only once the activity is attached.
	 */
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
	}

	/**
	 * Rebuilds profileState from the encounter's name, company and job title and from
	 * encounterDetails, then rebuilds the rows and leaves edit mode. Lists of types 0, 1 and 2 add
	 * every entry; types 4, 5, 6, 8, 9 and 10 add one value each. The type-seven value is added as
	 * a type 2 entry only under the China bootstrap check.
	 */
	final void loadProfileFromEncounter() {
		profileState.clear();
		if (encounter != null) {
			profileState.setName(encounter.getDisplayAs());
			profileState.setCompany(encounter.getContactOrganization());
			profileState.setJobTitle(encounter.getContactTitle());
		}

		if (encounterDetails != null) {
			if (encounterDetails.hasTypeZero()) {
				for (AttachmentItem entry : (List<AttachmentItem>) encounterDetails.getTypeZeroList()) {
					profileState.addValue(entry.getValue(), 0);
				}
			}
			if (encounterDetails.hasTypeOne()) {
				for (AttachmentItem entry : (List<AttachmentItem>) encounterDetails.getTypeOneList()) {
					profileState.addValue(entry.getValue(), 1);
				}
			}
			if (encounterDetails.hasTypeTwo()) {
				for (AttachmentItem entry : (List<AttachmentItem>) encounterDetails.getTypeTwoList()) {
					profileState.addValue(entry.getValue(), 2);
				}
			}
			if (encounterDetails.hasTypeFour()) {
				profileState.addValue(encounterDetails.getTypeFour().getValue(), 4);
			}
			if (encounterDetails.hasTypeFive()) {
				profileState.addValue(encounterDetails.getTypeFive().getValue(), 5);
			}
			if (encounterDetails.hasTypeSix()) {
				profileState.addValue(encounterDetails.getTypeSix().getValue(), 6);
			}
			if (encounterDetails.hasTypeEight()) {
				profileState.addValue(encounterDetails.getTypeEight().getValue(), 8);
			}
			if (encounterDetails.hasTypeNine()) {
				profileState.addValue(encounterDetails.getTypeNine().getValue(), 9);
			}
			if (encounterDetails.hasTypeTen()) {
				profileState.addValue(encounterDetails.getTypeTen().getValue(), 10);
			}
			if (BootstrapHelper.isEvernoteChina()) {
				AttachmentItem newTwitterHandle = encounterDetails.getTypeSeven();
				if (newTwitterHandle != null) {
					String twitter = newTwitterHandle.getValue();
					if (!TextUtils.isEmpty(twitter)) {
						profileState.addValue(twitter, 2);
					}
				}
			}
		}
		rebuildContactFields();
		setEditMode(false);
	}

	/**
	 * Call before the fragment is shown; restoreState replaces the id when the fragment is
	 * recreated.
	 */
	public final void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
		profileScreenManager.setTimestampAll(this.encounterId);
	}

	/**
	 * Starts the chosen photo source. The camera path starts only when tryLockCamera succeeds and
	 * answers on code 2; the album path asks a picker for a 300x300 square crop returned inline
	 * and answers on code 3.
	 */
	@Override
	public final void onPhotoOptionSelected(int preferedType, ContactSource preferedService) {
		Intent photoIntent;
		switch (preferedType) {

		case FROM_CAMERA:
			if (SingleShotCameraActivity.tryLockCamera()) {
				photoIntent = new Intent(activity, SingleShotCameraActivity.class);
				photoIntent.putExtra("INITIAL_CAMERA_EXTRA", false);
				startActivityForResult(photoIntent, 2);
			}
			break;
		case FROM_ALBUM:
			photoIntent = new Intent();
			photoIntent.setAction(Intent.ACTION_PICK);
			photoIntent.setType("image/*");
			photoIntent.putExtra("crop", "true");
			photoIntent.putExtra("outputX", 300);
			photoIntent.putExtra("outputY", 300);
			photoIntent.putExtra("scale", true);
			photoIntent.putExtra("scaleUpIfNeeded", true);
			photoIntent.putExtra("aspectX", 1);
			photoIntent.putExtra("aspectY", 1);
			photoIntent.putExtra("return-data", true);
			startActivityForResult(photoIntent, 3);
			break;
		// Social photo: needs a network and a service. Allowed when the service's contact has a
		// non-blank photo URL, or when it has no contact but profileState holds an account for it.
		// The request passes this fragment as the photo callback and the id cast to int.
		case 2:
			if (!com.evernote.sdk.ui.helper.AppUtils.isNetworkUnavailable(PeopleApp.getAppContext())
					&& preferedService != null) {
				if (preferedService.getContact(encounterId) != null
						&& !preferedService.getContact(encounterId).getPhoto().isUrlBlank()
						|| preferedService.getContact(encounterId) == null && profileState != null
						&& profileState.getAccounts() != null
						&& profileState.getAccounts().containsKey(preferedService)) {
					showProgress();
					preferedService.getActionSection().requestOwnerInfo(this, (int) encounterId);
				}
			}
			break;
		// Clears the current avatars, tells the syncer and resets the photos through the handler.
		case REMOVE_AVATAR:
			currentAvatars.clear();
			syncer.requestUnflagContact(encounterId);
			handler.post(new ResetPhotosRunnable(this));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.add_email:
				addContactField(0);
				break;
			case R.id.add_phone:
				addContactField(1);
				break;
			case R.id.add_twitter:
				addContactField(2);
				break;
			// Loaded photos are shown as a CrossfadeDrawable; tapping one opens the picture viewer
			// on its images, and anything else opens the photo picker dialog.
			case R.id.profile_avatar:
				AppUtils.hideKeyboard(activity, encounterDetailsView);
				Drawable drawable = avatarView.getDrawable();
				if (drawable instanceof CrossfadeDrawable) {
					CrossfadeDrawable cross = (CrossfadeDrawable) drawable;
					PictureViewFragment pictureFragment = new PictureViewFragment(cross.getImages());
					pictureFragment.setUseSocialNetworks();
					pictureFragment.setShowRemoveItem();
					pictureFragment.setEncounterId(encounterId);
					pictureFragment.setProfileScreen(profileState);
					pictureFragment.hideDeleteButton();
					pictureFragment.setFromEncounter();
					pictureFragment.setFrontCamera(false);
					getFragmentManager().beginTransaction()
							.add(R.id.fragment_container, pictureFragment,
							PictureViewFragment.class.getSimpleName())
							.addToBackStack(null)
							.commit();
				} else {
					new PhotoPickerDialogBuilder(activity, this, null).setItemMapEnabled(true)
							.setContactId(encounterId).setProfileFilter(profileState).show();
				}
				break;
			case R.id.profile_tab_encountes:
				// With unsaved edits the dialog asks first, and AfterSaveCallback continues once
				// it is answered.
				if (editing && hasUnsavedChanges()) {
					confirmDiscard(new AfterSaveCallback(this));
					break;
				}
				switchTab(0);
				setEditMode(false);
				rebuildContactFields();
				break;
			case R.id.profile_tab_details:
				switchTab(1);
				break;
			default:
				break;
		}
	}

	/**
	 * BUTTON1 saves and BUTTON2 discards; each listener receives the callback to run afterwards.
	 */
	private void confirmDiscard(DoneCallback callback) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(activity.getString(R.string.profile_changed));
		alertDialog.setButton(DialogInterface.BUTTON1,
				activity.getString(R.string.save), new ConditionalCallbackListener(this, callback));
		alertDialog.setButton(DialogInterface.BUTTON2,
				activity.getString(R.string.discard), new DismissAndCallbackListener(this, callback));
		alertDialog.show();
	}

	/**
	 * Rebuilds every details row from profileState in fixed order: emails, phones, twitters, job
	 * title (-3), company (-4). An empty group still gets one blank row, so there are at least
	 * five rows. Example: 2 emails, no phone and 1 twitter give 2 + 1 + 1 + 1 + 1 = 6 rows. Each
	 * row's tag is the copyItem() of its state item.
	 */
	void rebuildContactFields() {
		detailsPeopleContainer.removeAllViews();
		List<SocialProfileItem> emails = profileState.getEmails();
		if (emails.size() > 0) {
			for (SocialProfileItem item : emails) {
				addContactRow(item.copyItem(), false, detailsPeopleContainer);
			}
		} else {
			addContactRow(new ContactEntry(this, null, 0), false,
					detailsPeopleContainer);
		}

		List<SocialProfileItem> phones = profileState.getPhones();
		if (phones.size() > 0) {
			for (SocialProfileItem item : phones) {
				addContactRow(item.copyItem(), false, detailsPeopleContainer);
			}
		} else {
			addContactRow(new ContactEntry(this, null, 1), false,
					detailsPeopleContainer);
		}

		List<SocialProfileItem> tweets = profileState.getTwitters();
		if (tweets.size() > 0) {
			for (SocialProfileItem item : tweets) {
				addContactRow(item.copyItem(), false, detailsPeopleContainer);
			}
		} else {
			addContactRow(new ContactEntry(this, null, 2), false,
					detailsPeopleContainer);
		}

		if (!TextUtils.isEmpty(profileState.getJobTitle())) {
			addContactRow(new ContactEntry(this, profileState.getJobTitle(), -3), false, detailsPeopleContainer);
		} else {
			addContactRow(new ContactEntry(this, null, -3), false,
					detailsPeopleContainer);
		}

		if (!TextUtils.isEmpty(profileState.getCompany())) {
			addContactRow(new ContactEntry(this, profileState.getCompany(), -4), false, detailsPeopleContainer);
		} else {
			addContactRow(new ContactEntry(this, null, -4), false,
					detailsPeopleContainer);
		}
	}

	/**
	 * Empties the linked-contacts container and refills it through a RefreshTask.
	 */
	final void reloadAggregated() {
		aggregatedContainer.removeAllViews();
		new RefreshTask(this).execute();
	}

	/**
	 * Puts the name fields back to the last saved values and rebuilds the rows from profileState,
	 * dropping edits. Phonetic fields are reset only when saved values exist.
	 */
	final void restoreNames() {
		nameView.setText(savedFirstName);
		lastNameView.setText(savedLastName);
		if (savedPhoneticName != null) {
			phoneticNameView.setText(savedPhoneticName);
		}
		if (savedPhoneticLastName != null) {
			phoneticLastNameView.setText(savedPhoneticLastName);
		}
		rebuildContactFields();
		setEditMode(false);
		updateActionBar(false);
	}

	/**
	 * Blank values pass and a null list passes. On the first malformed address, every row whose
	 * tag value equals it requests focus and false is returned.
	 */
	private boolean validateEmails(List<SocialProfileItem> items) {
		if (items == null) {
			return true;
		}

		for (SocialProfileItem item : items) {
			if (!StringUtils.isBlank(item.getValue())) {
				if (!Patterns.EMAIL_ADDRESS.matcher(item.getValue()).matches()) {
					int childCount = detailsPeopleContainer.getChildCount();
					for (int i = 0; i < childCount; ++i) {
						EditText editText = (EditText) detailsPeopleContainer.getChildAt(i).findViewById(R.id.encounter_details_contact);
						String value = ((ContactEntry) editText.getTag()).value;
						if (value.equals(item.getValue())) {
							editText.requestFocus();
						}
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Validates and commits the edits. Returns false with an alert when an email is malformed, or
	 * when both names are blank and there is neither an email nor a phone (twitter rows alone do
	 * not count). Otherwise it always leaves edit mode and returns true.
	 */
	final boolean saveProfile() {
		String firstName = nameView.getText().toString().trim();
		String lastName = lastNameView.getText().toString().trim();
		String phoneticFirstName = phoneticNameView.getText().toString().trim();
		String phoneticLastName = phoneticLastNameView.getText().toString().trim();
		ContactBook profile = collectContactFields();

		List<SocialProfileItem> emails = profile.getEmails();
		if (!validateEmails(emails)) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setMessage(activity.getString(R.string.email_format_error));
			alertDialog.setButton(DialogInterface.BUTTON1, activity.getString(R.string.ok),
					new NoOpDialogListener(this));
			alertDialog.show();
			return false;
		}

		if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName) && emails.isEmpty() && profile.getPhones().isEmpty()) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setMessage(activity.getString(R.string.capture_enter_data));
			alertDialog.setButton(DialogInterface.BUTTON1, activity.getString(R.string.ok),
					new NoOpDialogListener(this));
			alertDialog.show();
			return false;
		}

		// Checked before anything is copied, because after copyContactsToState the state equals
		// the rows.
		boolean updateNeeded = hasUnsavedChanges();

		boolean hasEmailsListChanged = false;
		boolean hasPhonesListChanged = false;
		boolean hasNamesChanged = false;

		if (updateNeeded) {
			ContactBook temp = collectContactFields();
			// The change flags compare the rows with the old state: a new email text sets the
			// email flag, a phone with no phone-equal match in the old list sets the phone flag.
			hasEmailsListChanged = hasAddedValues(temp.getEmails(), profileState.getEmails());
			hasPhonesListChanged = hasChangedItems(temp.getPhones(), profileState.getPhones());

			copyContactsToState();
			// Names are normalised the same way as in bindEncounter before they are compared with
			// the saved ones.
			String joined = StringUtils.joinValidEmail(firstName, lastName);
			if (joined != null) {
				String[] parts = StringUtils.splitEmailAddress(joined);
				firstName = parts[0];
				lastName = parts[1];
			}
			hasNamesChanged = !TextUtils.equals(savedFirstName, firstName)
							  || !TextUtils.equals(savedLastName, lastName);

			savedFirstName = firstName;
			savedLastName = lastName;
			savedPhoneticName = phoneticFirstName;
			savedPhoneticLastName = phoneticLastName;

			headerNameView.setText(firstName);
			headerLastNameView.setText(lastName);
			headerPhoneticNameView.setText(phoneticFirstName);
			headerPhoneticLastNameView.setText(phoneticLastName);

			nameView.setText(firstName);
			lastNameView.setText(lastName);
			phoneticNameView.setText(phoneticFirstName);
			phoneticLastNameView.setText(phoneticLastName);

			// The combined name is last name then first name with no separator.
			cjkNameView.setText(lastName + firstName);
			headerCjkNameView.setText(lastName + firstName);

			updateCjkName();
			updateNameVisibility();
		}

		rebuildContactFields();
		setEditMode(false);
		updateActionBar(false);
		// Only real changes are written out: the email flag when emails were added, the remote
		// flag when names or phones changed.
		if (updateNeeded) {
			updateEncounterAsync(hasEmailsListChanged, hasNamesChanged || hasPhonesListChanged);
		}

		return true;
	}

	/**
	 * True when some item of values1 has no phone-equal match in values2. Removals are not
	 * detected: old a, b against new a gives false. Either list null gives false.
	 */
	private static boolean hasChangedItems(List<SocialProfileItem> values1, List<SocialProfileItem> values2) {
		if (values2 != null && values1 != null) {
			for (SocialProfileItem value1 : values1) {
				boolean found = false;
				for (SocialProfileItem value2 : values2) {
					if (StringUtils.phoneNumbersEqual(value2.getValue(), value1.getValue())) {
						found = true;
						break;
					}
				}
				if (!found) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test as hasChangedItems but with exact text equality.
	 */
	private static boolean hasAddedValues(List<SocialProfileItem> values1, List<SocialProfileItem> values2) {
		if (values2 != null && values1 != null) {
			for (SocialProfileItem value1 : values1) {
				boolean found = false;
				for (SocialProfileItem value2 : values2) {
					if (TextUtils.equals(value2.getValue(), value1.getValue())) {
						found = true;
						break;
					}
				}
				if (!found) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any row differs from profileState or any name field differs from its saved value.
	 * Text is not trimmed, so a trailing space counts as a change. As a side effect, null saved
	 * names become empty strings.
	 */
	private boolean hasUnsavedChanges() {
		String firstName = nameView.getText().toString();
		String lastName = lastNameView.getText().toString();
		String phoneticFirstName = phoneticNameView.getText().toString();
		String phoneticLastName = phoneticLastNameView.getText().toString();
		boolean changed = false;

		String joined = StringUtils.joinValidEmail(firstName, lastName);
		if (joined != null) {
			String[] parts = StringUtils.splitEmailAddress(joined);
			firstName = parts[0];
			lastName = parts[1];
		}

		if (!profileState.isSameAs(collectContactFields())) {
			changed = true;
		}

		if (savedFirstName == null) {
			savedFirstName = "";
		}
		if (savedLastName == null) {
			savedLastName = "";
		}
		if (savedPhoneticName == null) {
			savedPhoneticName = "";
		}
		if (savedPhoneticLastName == null) {
			savedPhoneticLastName = "";
		}
		return changed || !firstName.equals(savedFirstName) || !lastName.equals(savedLastName)
				|| !phoneticFirstName.equals(savedPhoneticName) || !phoneticLastName.equals(savedPhoneticLastName);
	}

	/**
	 * Clears and refills the state's own email, phone and twitter lists. The company and title
	 * setters report whether they changed, and fields-changed listeners are notified only then.
	 */
	private void copyContactsToState() {
		ContactBook temp = collectContactFields();
		profileState.getEmails().clear();
		if (!temp.getEmails().isEmpty()) {
			profileState.getEmails().addAll(temp.getEmails());
		}
		profileState.getPhones().clear();
		if (!temp.getPhones().isEmpty()) {
			profileState.getPhones().addAll(temp.getPhones());
		}
		profileState.getTwitters().clear();
		if (!temp.getTwitters().isEmpty()) {
			profileState.getTwitters().addAll(temp.getTwitters());
		}

		boolean fireCallbacks = false;
		fireCallbacks |= profileState.setCompany( temp.getCompany() );
		fireCallbacks |= profileState.setJobTitle( temp.getJobTitle() );

		if( fireCallbacks ) {
			notifyProfileFieldsChanged();
		}
	}

	/**
	 * Reads every details row into a new ContactBook. Each row must contain the contact EditText
	 * with a ContactEntry tag; the tag's value is overwritten with the typed text, and the tag
	 * itself is what gets added. Focus is cleared from each field first.
	 */
	private ContactBook collectContactFields() {
		ContactBook profile = new ContactBook(this);
		int childCount = detailsPeopleContainer.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			EditText editText = (EditText) detailsPeopleContainer.getChildAt(i).findViewById(R.id.encounter_details_contact);
			editText.clearFocus();
			ContactEntry tag = (ContactEntry) editText.getTag();
			tag.value = editText.getText().toString();
			profile.addEntry(tag);
		}
		return profile;
	}

	/**
	 * Switches rows and name fields between editing and viewing. Does nothing when the mode is
	 * unchanged or no encounter is loaded.
	 */
	void setEditMode(boolean edit) {
		if (editing != edit && encounter != null) {
			editing = edit;

			int childCount = detailsPeopleContainer.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View child = detailsPeopleContainer.getChildAt(i);
				EditText editText = (EditText) child.findViewById(R.id.encounter_details_contact);
				editText.setFocusableInTouchMode(edit);
				editText.setCursorVisible(edit);
				editText.setGravity(edit ? Gravity.LEFT : Gravity.RIGHT);
				// The last row finishes input with Done and gets the editor listener; every other
				// row moves on with Next.
				if (i < childCount - 1) {
					editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				} else {
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
					editText.setOnEditorActionListener(new AutoCompleteEditorActionListener(this));
				}
				ContactEntry value = (ContactEntry) editText.getTag();
				// Row click actions are attached only outside edit mode.
				if (!edit) {
					editText.setOnClickListener(value.clickListener);
				} else {
					editText.setOnClickListener(null);
				}

				child.findViewById(R.id.encounter_detail_item_line).setVisibility(edit ? View.GONE : View.VISIBLE);
				child.findViewById(R.id.encounter_detail_item_edit_line).setVisibility(edit ? View.VISIBLE : View.GONE);
			}
			addFieldView.setVisibility(edit ? View.VISIBLE : View.GONE);
			addFieldTriangle.setVisibility(edit ? View.VISIBLE : View.GONE);

			View.OnClickListener showChoiceListener = new ToggleVisibilityClickListener(this);
			addFieldView.setOnClickListener(showChoiceListener);
			addFieldTriangle.setOnClickListener(showChoiceListener);
			// Leaving edit mode closes the add-field chooser and hides the keyboard.
			if (!edit) {
				addContactChooser.setVisibility(View.GONE);

				InputMethodManager manager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(encounterDetailsView.getWindowToken(), 0);
			}

			boolean isEvernote = NameClassifier.isNeutral(encounter.getDisplayAs());
			nameView.setFocusable(edit);
			nameView.setFocusableInTouchMode(edit);
			nameView.setEnabled(edit);
			phoneticNameView.setFocusable(edit);
			phoneticNameView.setFocusableInTouchMode(edit);
			phoneticNameView.setEnabled(edit);
			nameView.setHint(R.string.name_hint);
			phoneticNameView.setHint(R.string.phonetic_name_hint);

			lastNameView.setFocusable(edit);
			lastNameView.setFocusableInTouchMode(edit);
			lastNameView.setEnabled(edit);
			phoneticLastNameView.setFocusable(edit);
			phoneticLastNameView.setFocusableInTouchMode(edit);
			phoneticLastNameView.setEnabled(edit);
			lastNameView.setHint(R.string.last_name_hint);
			phoneticLastNameView.setHint(R.string.phonetic_last_name_hint);

			updateNameLayouts(isEvernote);
			// In view mode a name field's hint is cleared when the other name has text.
			if (!edit) {
				if (nameView.getText().length() > 0) {
					lastNameView.setHint("");
				}
				if (lastNameView.getText().length() > 0) {
					nameView.setHint("");
				}
				// Non-neutral names return to the combined layout; neutral names recheck phonetic
				// visibility under a Japanese locale.
				if (!isEvernote) {
					namesLayout.setVisibility(View.GONE);
					headerNamesLayout.setVisibility(View.GONE);
					cjkNamesLayout.setVisibility(View.VISIBLE);
					headerCjkNamesLayout.setVisibility(View.VISIBLE);
				} else {
					if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
						if (!TextUtils.isEmpty(phoneticNameView.getText())) {
							phoneticNameView.setVisibility(View.VISIBLE);
							headerPhoneticNameView.setVisibility(View.VISIBLE);
						} else {
							phoneticNameView.setVisibility(View.GONE);
							headerPhoneticNameView.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(phoneticLastNameView.getText())) {
							phoneticLastNameView.setVisibility(View.VISIBLE);
							headerPhoneticLastNameView.setVisibility(View.VISIBLE);
						} else {
							phoneticLastNameView.setVisibility(View.GONE);
							headerPhoneticLastNameView.setVisibility(View.GONE);
						}
					}
				}
			}

			// A name pair that joinValidEmail accepts is put whole into the first-name field for
			// editing.
			if (edit) {
				String joined = StringUtils.joinValidEmail(
						nameView.getText().toString(), lastNameView.getText().toString());
				if (joined != null) {
					nameView.setText(joined);
					lastNameView.setText("");
				}
				namesLayout.setVisibility(View.VISIBLE);
				cjkNamesLayout.setVisibility(View.GONE);
				if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
					phoneticNameView.setVisibility(View.VISIBLE);
					headerPhoneticNameView.setVisibility(View.VISIBLE);
					phoneticLastNameView.setVisibility(View.VISIBLE);
					headerPhoneticLastNameView.setVisibility(View.VISIBLE);
				}
			}

			// The linked-contacts section and the social networks view are hidden while editing.
			if (edit) {
				hideContactSection();
			} else {
				showContactSection();
			}
			socialNetworksView.setVisibility(edit ? View.GONE : View.VISIBLE);

			// Focuses whichever name field comes first in the current order; this local shadows
			// the field of the same name.
			if (edit) {
				TextView nameView = (TextView) ((ViewGroup) namesLayout.getChildAt(0)).getChildAt(0);
				nameView.requestFocus();
				InputMethodManager manager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(nameView, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	/**
	 * Adjusts the text size one pixel at a time between minSize and maxSize to fit the view's
	 * width. Too wide: shrink until it fits or reaches minSize. Fits: grow while the new size
	 * still fits and stays below maxSize, undoing the step that overflows. Example: size 20 with
	 * text 220 px wide in a 200 px view shrinks to 19, then 18, and so on. A view not yet laid out
	 * has width 0 and shrinks to minSize; nothing happens when maxSize is not above minSize.
	 */
	static void fitTextSize(TextView view, int minSize, int maxSize) {
		while (view != null && maxSize > minSize) {
			int actTextSize = (int) view.getTextSize();
			int actTextWidth = (int) view.getPaint().measureText(view.getText().toString());
			if (actTextWidth > view.getWidth()) {
				if (actTextSize > minSize) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, actTextSize - 1);
					continue;
				}
			} else if (actTextSize < maxSize) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, actTextSize + 1);
				actTextWidth = (int) view.getPaint().measureText(view.getText().toString());
				if (actTextWidth < view.getWidth()) {
					continue;
				}
				// restore values
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, actTextSize);
			}
			break;
		}
	}

	/**
	 * The top of the window's visible frame, which lies just below the status bar.
	 */
	private int getStatusBarHeight() {
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int statusBarHeight = rectangle.top;
		return statusBarHeight;
	}

	/**
	 * Ignored when the tab is already current. Tab 0 shows the list and tab 1 the details; both
	 * rebuild the view-mode action bar. Any other value is stored in currentTab but changes no
	 * view.
	 */
	void switchTab(int tab) {
		if (currentTab != tab) {
			currentTab = tab;
			switch (tab) {
				case 0:
					encountersLineSelected.setVisibility(View.VISIBLE);
					detailsLineSelected.setVisibility(View.GONE);
					encounterList.setVisibility(View.VISIBLE);
					encounterDetailsView.setVisibility(View.GONE);
					updateActionBar(false);
					break;
				case 1:
					encountersLineSelected.setVisibility(View.GONE);
					detailsLineSelected.setVisibility(View.VISIBLE);
					encounterList.setVisibility(View.GONE);
					encounterDetailsView.setVisibility(View.VISIBLE);
					updateActionBar(false);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Opens the related-capture screen with this contact's names, detail values, current avatars,
	 * title and company, but only when the user's own profile is filled; otherwise a dialog asks
	 * for it.
	 */
	final void openRelatedEncounters() {
		if (SettingsStore.isProfileFilled(PeopleApp.getAppContext())) {
			CaptureRelatedEncounterFragment related = new CaptureRelatedEncounterFragment();
			related.setContactInfo(encounter.getDisplayAs(), encounter.getGivenName(), encounter.getFamilyName(),
					encounter.getPhoneticGivenName(), encounter.getPhoneticFamilyName(),
					profileState.getEmailValues(), profileState.getTwitterValues(), profileState.getPhoneValues(),
					currentAvatars, profileState.getJobTitle(), profileState.getCompany());
			related.source = encounter.getSource();
			getFragmentManager().beginTransaction().add(R.id.fragment_container, related,
					CaptureRelatedEncounterFragment.class.getSimpleName())
					.addToBackStack(null).commit();
		} else {
			new FillProfileDialogBuilder(activity,
					new DismissAndFinishListener(this),
					new CancelListener(this)).show();
		}
	}

	/**
	 * Dial and SMS intents run in a new task; blank values and devices without phone support are
	 * skipped, and a start failure is logged.
	 */
	void dialPhone(String value) {
		try {
			if (!StringUtils.isBlank(value) && AppUtils.hasPhone(activity)) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + value));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot start call", e);
		}
	}

	void sendSms(String value) {
		try {
			if (!StringUtils.isBlank(value) && AppUtils.hasPhone(activity)) {
				Uri smsUri = Uri.parse("smsto:" + value);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot send SMS", e);
		}
	}

	/**
	 * Sent as ACTION_SEND with the address in EXTRA_EMAIL; unlike dial and SMS there is no phone
	 * check.
	 */
	void sendEmail(String value) {
		try {
			if (!StringUtils.isBlank(value)) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { value });
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot send email", e);
		}
	}

	/**
	 * Saves with neither the email nor the remote update flag set.
	 */
	final void notifyProfileChanged() {
		updateEncounterAsync(false, false);
	}

	/**
	 * UpdateRunnable goes to the UI thread and SaveContactRunnable to the single worker, so saves
	 * never overlap.
	 */
	private void updateEncounterAsync(final boolean updateEmails, final boolean updateRemote) {
		activity.runOnUiThread(new UpdateRunnable(this));
		executor.execute(new SaveContactRunnable(this, updateEmails, updateRemote));
	}

	/**
	 * Chooses the name to display. Family and given name are swapped when the
	 * name is not classified as neutral by NameClassifier.isNeutral().
	 *
	 * @return family + " " + given if possible / family only / given only /
	 *         first entry of titles1 / first entry of titles2
	 */
	static String chooseDisplayName(String family, String given, List<SocialProfileItem> titles1,
			List<SocialProfileItem> titles2) {
		// Example: neutral family "F" and given "G" give "F G"; a non-neutral family name swaps
		// the parts first, giving "G F". Blank names fall back to the first value of titles1, then
		// of titles2; both lists must be non-null in that case, and with both empty the result is
		// null.
		boolean neutral = true;
		if (!StringUtils.isBlank(family)) {
			neutral = NameClassifier.isNeutral(family);
		} else if (!StringUtils.isBlank(given)) {
			neutral = NameClassifier.isNeutral(given);
		}
		if (!neutral) {
			String temp = family;
			family = given;
			given = temp;
		}

		if (StringUtils.isBlank(family)) {
			family = null;
		}
		if (StringUtils.isBlank(given)) {
			given = family;
		} else if (family != null) {
			given = family + " " + given;
		}
		if (StringUtils.isBlank(given)) {
			if (!titles1.isEmpty()) {
				given = titles1.get(0).getValue();
			} else if (!titles2.isEmpty()) {
				given = titles2.get(0).getValue();
			}
		}
		return given;
	}

	/**
	 * Adds an empty editable row of the given type, focuses it, shows the keyboard and scrolls 20
	 * px.
	 */
	private void addContactField(int type) {
		EditText view = addContactRow(new ContactEntry(this, null, type), true, detailsPeopleContainer);
		view.requestFocus();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(view, 0);
		encounterDetailsView.scrollBy(0, 20);
	}

	/**
	 * Inflates one details row for entry, sets its input and click behaviour by type and inserts
	 * it after the last row of the same type, or at the end. focus selects the editing look.
	 * Returns the row's input field.
	 */
	EditText addContactRow(SocialProfileItem entry, boolean focus, ViewGroup container) {
		ViewGroup itemView = null;

		// Types 0, 1 and 2 have their own layouts; job title, company and other types share the
		// generic one.
		switch (entry.getType()) {
		case 0:
			itemView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.encounter_details_item_email,
					detailsPeopleContainer, false);
			break;

		case 1:
			itemView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.encounter_details_item_phone,
					detailsPeopleContainer, false);
			break;

		case 2:
			itemView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.encounter_details_item_twitter,
					detailsPeopleContainer, false);
			break;

		default:
			itemView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.encounter_details_item,
					detailsPeopleContainer, false);
			break;
		}
		ImageView contactTypeView = (ImageView) itemView.findViewById(R.id.encounter_details_contact_type_icon);
		EditText contactInput = (EditText) itemView.findViewById(R.id.encounter_details_contact);

		// Email rows use the suggestion view with address-book search turned off.
		if (entry.getType() == 0) {
			((EmailSuggestionViewV2) contactInput).setSearchInAddressbook(false);
			((EmailSuggestionViewV2) contactInput).setOnEditorActionListener(new AutoCompleteEditorActionListener(this));
		}

		// The tag is the entry itself; collectContactFields, validateEmails and setEditMode read
		// it back.
		contactInput.setTag(entry);
		if (entry.getHintRes() > 0) {
			contactInput.setHint(entry.getHintRes());
		}
		contactInput.setGravity(focus ? Gravity.LEFT : Gravity.RIGHT);
		contactInput.setFocusableInTouchMode(focus);
		contactInput.setTypeface(lightTypeface);
		contactInput.setOnFocusChangeListener(new FocusChangeListener(this, contactInput));
		View editLine = itemView.findViewById(R.id.encounter_detail_item_line);
		View greenLine = itemView.findViewById(R.id.encounter_detail_item_edit_line);

		editLine.setVisibility(focus ? View.GONE : View.VISIBLE);
		greenLine.setVisibility(focus ? View.VISIBLE : View.GONE);

		// Type -2 shows a text label instead of the icon, when it has one.
		if (entry.getType() == -2) {
			contactTypeView.setVisibility(View.GONE);
			if (entry.getLabel() != null) {
				TextView typeView = (TextView) itemView.findViewById(R.id.encounter_details_contact_type);
				typeView.setVisibility(View.VISIBLE);
				typeView.setText(entry.getLabel());
			}
		} else {
			contactTypeView.setImageResource(entry.getIconRes());
		}

		// -4 is company and -3 job title; rows not created in the editing look get a click action
		// by type.
		switch (entry.getType()) {
		case -4:
			contactInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			if (!focus) {
				contactInput.setOnClickListener(relativeClickListener);
			}
			break;
		case -3:
			contactInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			if (!focus) {
				contactInput.setOnClickListener(linkedInClickListener);
			}
			break;
		case 0:
			contactInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if (!focus) {
				contactInput.setOnClickListener(emailClickListener);
			}
			break;
		case 1:
			if (!focus) {
				contactInput.setOnClickListener(phoneClickListener);
			}
			break;
		case 2:
			if (!focus) {
				contactInput.setOnClickListener(twitterClickListener);
			}
			break;
		default:
			break;
		}

		// A blank value leaves the field empty so its hint shows.
		if (!StringUtils.isBlank(entry.getValue())) {
			contactInput.setText(entry.getValue());
		}

		// add entry in the right place
		int index = findInsertIndex(container, entry.getType());
		// A row that ends up last, either with no same-type row or after the final child, finishes
		// with Done and submits; one inserted in the middle moves on with Next.
		if (index == -1 || index == container.getChildCount()) {
			contactInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			contactInput.setOnEditorActionListener(new SubmitEditorActionListener(this));
		} else {
			contactInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		if (index != -1) {
			container.addView(itemView, index);
		} else {
			container.addView(itemView);
		}
		return contactInput;
	}

	/**
	 * Returns the position just after the last row of the given type, or -1 when none exists. Each
	 * same-type row found is switched to IME Next, since the new row will follow it. Example: row
	 * types 0, 0, 1, 2, -3, -4 and type 1 give 3.
	 */
	private static int findInsertIndex(ViewGroup container, int type) {
		int index = -1;
		for (int i = 0, count = container.getChildCount(); i < count; ++i) {
			EditText editText = (EditText) container.getChildAt(i).findViewById(R.id.encounter_details_contact);
			ContactEntry entry = (ContactEntry) editText.getTag();
			if (entry.type == type) {
				index = i;
				editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}
		if (index != -1) {
			index++;
		}
		return index;
	}

	/**
	 * Replaces this fragment with a new one for the chosen encounter and keeps the old one on the
	 * back stack.
	 */
	void openEncounter(long encounterId) {
		EncounterFragment fragment = new EncounterFragment();
		fragment.setEncounterId(encounterId);

		getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, EncounterFragment.class.getSimpleName())
				.addToBackStack(null).commit();
	}

	/**
	 * Needs a live handler; posts the check only while updatePosted is false.
	 */
	final void notifyProfileFieldsChanged() {
		if (!updatePosted) {
			handler.post(new CheckRunnable(this));
		}
	}

	/**
	 * Collects people met around this encounter's time from encounters, which must be sorted by
	 * ascending timestamp. Starting at the first entry not earlier than the encounter, it walks
	 * back and then forward while each step is under 15 minutes from the previous accepted entry,
	 * skipping display names already added. Example: times 10:00, 10:10, 10:30, 10:35 with the
	 * encounter at 10:30 start at index 2; back to 10:10 is 20 minutes and stops, forward keeps
	 * 10:30 and 10:35. Null or empty input returns null.
	 */
	static List<Person> buildRelatedPeople(List<Contact> encounters, Contact encounter) {
		if (encounters == null || encounters.isEmpty()) {
			return null;
		}

		final long timestamp = encounter.getTimestamp();
		List<Person> result = new ArrayList<Person>();
		int timestampIndex = 0;

		Iterator<Contact> iterator = encounters.iterator();
		// next() is called even on the failing test, so the count is the number of entries
		// strictly earlier.
		while (iterator.hasNext() && iterator.next().getTimestamp() < timestamp) {
			timestampIndex++;
		}
		Set<String> added = new HashSet<String>();
		long prevTimestamp = timestamp;
		for (int i = timestampIndex - 1; i >= 0; --i) {
			Contact neighbour = encounters.get(i);
			long nextTimestamp = neighbour.getTimestamp();
			// The gap is measured from the last accepted entry, so a chain of short gaps can reach
			// well beyond 15 minutes from the encounter.
			if (prevTimestamp - nextTimestamp < 15 * 60 * 1000) {
				if (added.add(neighbour.getDisplayAs())) {
					// Backward entries prefer the place and fall back to the address; forward
					// entries always use the address.
					result.add(new Person(neighbour.getContactId(), (neighbour.hasProfilePictures() ? neighbour.getGuid() : null), neighbour.getDisplayAs(), neighbour.getGivenName(),
							neighbour.getFamilyName(), neighbour.hasPlace() ? neighbour.getPlace() : neighbour.getAddress(),
							neighbour.getContactTitle(), neighbour.getContactOrganization()));
				}
				prevTimestamp = nextTimestamp;
			} else {
				break;
			}
		}
		prevTimestamp = timestamp;
		for (int i = timestampIndex; i < encounters.size(); ++i) {
			Contact neighbour = encounters.get(i);
			long nextTimestamp = neighbour.getTimestamp();
			if (nextTimestamp - prevTimestamp < 15 * 60 * 1000) {
				if (added.add(neighbour.getDisplayAs())) {
					result.add(new Person(neighbour.getContactId(), (neighbour.hasProfilePictures() ? neighbour.getGuid() : null), neighbour.getDisplayAs(), neighbour.getGivenName(),
							neighbour.getFamilyName(), neighbour.getAddress(), neighbour.getContactTitle(),
							neighbour.getContactOrganization()));
				}
				prevTimestamp = nextTimestamp;
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * Only encounters with a registered attachment adapter take the note. A thumbnail error is
	 * logged and the note is still added.
	 */
	void addNoteRef(NoteRef ref) {
		AttachmentAdapter adapter = (AttachmentAdapter) attachmentViews.get(ref.getEncounterId());
		if (adapter != null) {
			try {
				ref.setThumbnailPath(createThumbnail(ref.getPath()));
			} catch (Exception e) {
				Log.w(TAG, "Cannot create thumbnail", e);
			}
			adapter.addItem(ref);
		}
	}

	void requestEncounterUpload(Contact encounter) {
		syncer.requestEncounterReminder(103, encounter.getContactId(), encounter);
	}

	private void requestEncounterRemoval(Contact encounter) {
		syncer.requestEncounterReminder(106, encounter.getContactId(), encounter);
	}

	/**
	 * Map callbacks are moved to the UI thread before any view is touched.
	 */
	@Override
	public final void onMapImageChanged(LocationInfoWidget locationInfoWidget, MapImageResult mapImageResult) {
		activity.runOnUiThread(new LocationMapRunnable(this, mapImageResult, locationInfoWidget));
	}

	@Override
	public final void onMapImageError(LocationInfoWidget locationInfoWidget, int error) {
		activity.runOnUiThread(new LocationErrorRunnable(this, locationInfoWidget, error));
	}

	/**
	 * Packs the location into extras and opens one map screen. Under the China bootstrap check the
	 * regional map activity runs with code 4. Otherwise the native map activity runs with code 4
	 * when the JavaScript map is not preferred and AppUtils.hasGoogleMaps() is true, falling back
	 * to the JavaScript map on code 5 if it fails to start. onActivityResult reads the same extras
	 * back.
	 */
	final void openLocationMap(long encounterId, double latitude, double longitude, String place,
	                     String address) {
		Bundle extras = new Bundle();
		extras.putDouble("BUNDLE_LATITUDE", latitude);
		extras.putDouble("BUNDLE_LONGITUDE", longitude);
		extras.putLong("BUNDLE_ENCOUNTER_ID", encounterId);
		extras.putString("BUNDLE_PLACE", place);
		extras.putString("BUNDLE_ADDRESS", address);
		extras.putBoolean("BUNDLE_SHOW_MAP", true);
		extras.putBoolean("BUNDLE_RETURN_TO_MAP", true);

		if (BootstrapHelper.isEvernoteChina()) {
			openAutoNaviMap(extras);
		} else if (!SettingsStore.isUseJavascriptMap() && AppUtils.hasGoogleMaps()) {
			if (getActivity() != null) {
				try {
					Intent intent = new Intent(activity, EncounterLocationActivity.class);
					intent.putExtras(extras);
					startActivityForResult(intent, 4);
				} catch (Exception e) {
					Log.e(TAG, "Error running MapActivity", e);
					openJsLocationMap(extras);
				}
			}
		} else {
			openJsLocationMap(extras);
		}
		PeopleActivity.setSkipSyncStart();
	}

	private void openJsLocationMap(Bundle extras) {
		if (getActivity() != null) {
			Intent intent = new Intent(activity, EncounterLocationJSActivity.class);
			intent.putExtras(extras);
			startActivityForResult(intent, 5);
		}
	}

	/**
	 * A launch error is only logged here, with no fallback.
	 */
	private void openAutoNaviMap(Bundle extras) {
		if (getActivity() != null) {
			try {
				Intent intent = new Intent(activity, EncounterLocationAutoNaviActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, 4);
			} catch (Exception e) {
				Log.e(TAG, "Error running EncounterLocationAutoNaviActivity", e);
			}
		}
	}

	/**
	 * Opens a menu of five encounter actions: edit date, edit time, add note, add photo and
	 * delete. setLeftMargin receives the anchor's bottom edge measured below the status bar.
	 * Example: anchor top at 400 px, height 80 px and a 50 px status bar give 430.
	 */
	void showEncounterMenu(View view, final Contact encounter, final String contactTitle) {
		SpinnerDialog dialog = new SpinnerDialog();
		int[] location = new int[2];
		view.getLocationInWindow(location);
		dialog.setLeftMargin(location[1] + view.getHeight() - getStatusBarHeight());
		dialog.setScrollListener(new ScrollRequester(this));
		dialog.setTopMargin(activity.getResources().getDimensionPixelSize(R.dimen.content_margin_size)
				+ activity.getResources().getDimensionPixelSize(R.dimen.profile_background_margin_horizontal));

		dialog.addItem(new DialogOption(activity.getString(R.string.profile_details_menu_edit_date),
				new ItemSelectClickListener(this, encounter)));

		dialog.addItem(new DialogOption(activity.getString(R.string.profile_details_menu_edit_time),
				new ItemDeselectClickListener(this, encounter)));

		dialog.addItem(new DialogOption(activity.getString(R.string.profile_details_menu_add_note),
				new NamedItemClickListener(this, encounter, contactTitle)));

		dialog.addItem(new DialogOption(activity.getString(R.string.profile_details_menu_add_photo),
				new ItemActionClickListener(this, encounter)));

		dialog.addItem(new DialogOption(activity.getString(R.string.profile_details_menu_delete),
				new ItemToggleClickListener(this, encounter)));

		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, dialog, SpinnerDialog.class.getSimpleName())
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Uses the last-encounter wording only when shouldFinish is set and the list adapter is empty.
	 */
	void confirmDeleteEncounter(final boolean shouldFinish, final Contact encounter) {
		int messageId, titleId;
		if (shouldFinish && contactAdapter.getCount() == 0) {
			titleId = R.string.delete_last_encounter_title;
			messageId = R.string.delete_last_encounter_text;
		} else {
			titleId = R.string.delete_encounter_title;
			messageId = R.string.delete_encounter_text;
		}
		new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setMessage(messageId)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.delete,
						new DeleteConfirmListener(this, encounter, shouldFinish))
				.setNegativeButton(R.string.cancel, new DialogCancelListener(this)).create().show();
	}

	@Override
	public final void onNoteSelected(long encounterId) {
		pickAttachmentFor(encounterId);
	}

	@Override
	public final void onPersonOpened(long personId) {
		openEncounter(personId);
	}

	@Override
	public final void onMultipleSelected(List people) {
		showRelatedPeople(people);
	}

	@Override
	public final void onPeopleSectionShown(View sectionView, PeopleGridView gridView) {
		updateRelatedLayout(sectionView, gridView);
	}

	void openNoteEditor(long encounterId, String initialText) {
		EditNoteFragment editFragment = new EditNoteFragment();
		editFragment.setEncounterId(encounterId);
		editFragment.setInitialText(initialText);
		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, editFragment, EditNoteFragment.class.getSimpleName())
				.addToBackStack(null)
				.commit();
	}

	@Override
	public final void onPlaceSelected(long encounterId, double latitude, double longitude, String place, String address) {
		openLocationMap(encounterId, latitude, longitude, place, address);
	}

	/**
	 * Read-only viewer: the retake and delete buttons are hidden.
	 */
	@Override
	public final void onItemsSelected(List images) {
		PictureViewFragment fragmentView = new PictureViewFragment(images);
		fragmentView.hideRetakeButton();
		fragmentView.hideDeleteButton();
		fragmentView.setFromEncounter();
		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragmentView, PictureViewFragment.class.getSimpleName())
				.addToBackStack(null).commit();
	}

	/**
	 * Opens the viewer on the paths of the note refs, starting at index, with attachment editing
	 * on.
	 */
	@Override
	public final void onAttachmentSelected(List attachments, int index, long encounterId) {
		List<String> refs = new ArrayList<String>();
		for (NoteRef ref : (List<NoteRef>) attachments) {
			refs.add(ref.getPath());
		}
		PictureViewFragment pictureViewFragment = new PictureViewFragment(refs);
		pictureViewFragment.setCurrentIndex(index);
		pictureViewFragment.setFromEncounter();
		pictureViewFragment.setEncounterId(encounterId);
		pictureViewFragment.hideRetakeButton();
		pictureViewFragment.setAttachmentsEditing();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_container, pictureViewFragment,
				PictureViewFragment.class.getSimpleName());
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Runs the queued checks; on success asks the syncer to save the contact photo and returns
	 * true, and on a failed check shows its message and returns false.
	 */
	@Override
	public final boolean isItemExpanded(long encounterId) {
		boolean result = false;
		try {
			requestQueue.runChecks();
			syncer.requestSaveContactPhoto(encounterId, Long.valueOf(encounterId));
			result = true;
		} catch (CheckFailedException ex) {
			Toast.makeText(PeopleApp.getAppContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * itemId is passed to the picker as its date value.
	 */
	@Override
	public final void onPairToggled(long encounterId, long itemId, boolean isDate) {
		DateTimePickerBaseFragment picker;
		if (isDate) {
			picker = new DatePickerFragment();
		} else {
			picker = new TimePickerFragment();
		}
		picker.setDate(itemId);
		picker.setEncounterId(encounterId);
		picker.show(getFragmentManager(), DateTimePickerBaseFragment.class.getSimpleName());
	}

	@Override
	public final void onViewActionSelected(View view, Contact encounter, String title) {
		showEncounterMenu(view, encounter, title);
	}

	@Override
	public final void onReplySent(long encounterId, String replyText) {
		openNoteEditor(encounterId, replyText);
	}

	/**
	 * Asks another app to view the note full screen; when no activity handles the action, a dialog
	 * offers to install one.
	 */
	@Override
	public final void onNoteGuidSelected(String noteGuid) {
		Intent intent = new Intent();
		intent.setAction("com.evernote.action.VIEW_NOTE");
		intent.putExtra("NOTE_GUID", noteGuid);
		intent.putExtra("FULL_SCREEN", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.evernote_not_found)
					.setMessage(R.string.install_evernote)
					.setPositiveButton(R.string.yes, new InstallEvernoteListener(this))
					.setNegativeButton(R.string.no, new DialogDismissListener(this))
					.create().show();
		}
	}

	/**
	 * Merges a combined social profile into profileState, tracks whether anything changed and
	 * saves when it did. The rows are rebuilt at the end even when profile is null.
	 */
	void addContactRecords(MergedProfile profile, Collection sources) {
		if (profile != null) {
			boolean updated = false;
			// The headline is stored as a twitter value with a leading @ added; skipped under the
			// China bootstrap check and when the value already exists.
			if (!BootstrapHelper.isEvernoteChina() && !StringUtils.isBlank(profile.getHeadline())) {
				String twitter = profile.getHeadline();
				if (!twitter.startsWith("@")) {
					twitter = "@" + twitter;
				}
				if (!profileState.hasTwitter(twitter)) {
					profileState.addEntry(new ContactEntry(this, twitter, 2));
					updated = true;
				}
			}

			// Phones and emails are added only when non-blank and not already present.
			Collection phones = profile.getPhones();
			if (phones != null && !phones.isEmpty()) {
				for (LinkedInPhone phone : (Collection<LinkedInPhone>) phones) {
					String number = phone.getPhoneNumber();
					if (!StringUtils.isBlank(number) && !profileState.hasPhone(number)) {
						profileState.addEntry(new ContactEntry(this, number, 1));
						updated = true;
					}
				}
			}

			Collection emails = profile.getEmails();
			if (emails != null && emails.size() > 0) {
				for (EmailAddress emailAddress : (Collection<EmailAddress>) emails) {
					String email = emailAddress.getAddress();
					if (!StringUtils.isBlank(email) && !profileState.hasEmail(email)) {
						profileState.addEntry(new ContactEntry(this, email, 0));
						updated = true;
					}
				}
			}

			// Names are taken from the profile's id and name only when both name fields are empty.
			if (TextUtils.isEmpty(nameView.getText().toString().trim())
					&& TextUtils.isEmpty(lastNameView.getText().toString().trim())
					&& (!TextUtils.isEmpty(profile.getId()) || !TextUtils.isEmpty(profile.getName()))) {
				nameView.setText(profile.getId());
				headerNameView.setText(profile.getId());
				lastNameView.setText(profile.getName());
				headerLastNameView.setText(profile.getName());
				updateNameVisibility();
				updated = true;
			}

			// Organization comes from the primary pair and title from the secondary pair; the
			// source is the primary's, else the secondary's.
			String organization = null;
			if (profile.getPrimary() != null) {
				organization = profile.getPrimary().second;
			}
			String title = null;
			if (profile.getSecondary() != null) {
				title = profile.getSecondary().second;
			}
			ContactSource controller = null;
			if (profile.getPrimary() != null) {
				controller = profile.getPrimary().first;
			} else if (profile.getSecondary() != null) {
				controller = profile.getSecondary().first;
			}

			// The work title is replaced only when the encounter has neither title nor
			// organization, or when the source is ContactSource.LINKEDIN.
			if (encounter != null && controller != null
					&& (TextUtils.isEmpty(encounter.getContactTitle()) && TextUtils.isEmpty(encounter.getContactOrganization())
					|| controller == ContactSource.LINKEDIN)) {
				boolean titleChanged = false;
				boolean sourceFound = false;
				// the first linked source decides whether this profile may overwrite the work title
				for (ContactSource item : ContactSource.values()) {
					if (item.isEnabled() && item.getContact(encounter.getContactId()) != null) {
						// The first enabled source linked to this encounter decides: the profile's
						// source may overwrite only when it comes no later in ContactSource order.
						// Example: with order A, B, C and source B, a first linked A blocks the
						// change and a first linked C allows it.
						if (controller.ordinal() <= item.ordinal()) {
							titleChanged = updateContactTitle(organization, title);
						}
						sourceFound = true;
						break;
					}
				}
				// With no linked source the title is always applied.
				if (!sourceFound) {
					titleChanged = updateContactTitle(organization, title);
				}
				if (titleChanged) {
					profileState.setCompany(organization);
					profileState.setJobTitle(title);
					notifyProfileFieldsChanged();
				}
				updated |= titleChanged;
			}

			// add new social contacts
			Collection contactPairs = profile.getAddresses();
			if (contactPairs != null) {
				for (Pair contact : (Collection<Pair>) contactPairs) {
					ContactSource source = (ContactSource) contact.first;
					// Accounts whose source has a non-negative field type are added when missing
					// and replaced when their stored value differs.
					if (source.getFieldType() >= 0 && !StringUtils.isBlank((String) contact.second)) {
						if (!profileState.hasAccount(source)) {
							profileState.addEntry(new ContactEntry(this, (String) contact.second, source.getFieldType()));
							updated = true;
							continue;
						}
						SocialProfileItem item = (SocialProfileItem) profileState.getAccounts().get(contact.first);
						if (!item.getValue().equals(contact.second)) {
							profileState.removeAccount(source);
							profileState.addEntry(new ContactEntry(this, (String) contact.second, source.getFieldType()));
							updated = true;
						}
					}
				}
			}

			if (sources != null) {
				addSocialContacts(sources, encounterId);
			}

			// A social photo is fetched only when no avatar exists or is pending, and that
			// runnable receives `updated`; otherwise a change is saved directly.
			if (profile.getPhoto() != null && !profile.getPhoto().isUrlBlank() && currentAvatars.isEmpty()
					&& pendingAvatars.isEmpty()) {
				executor.execute(new BitmapSaveRunnable(this, profile, updated));
			} else if (updated) {
				notifyProfileChanged();
			}
		}
		rebuildContactFields();
	}

	/**
	 * The header last-name line is shown when a last or phonetic last name exists, or when both
	 * first names are empty too; it is hidden only when only first-name data is present.
	 */
	void updateNameVisibility() {
		if (!TextUtils.isEmpty(headerLastNameView.getText()) || !TextUtils.isEmpty(headerPhoneticLastNameView.getText())
				|| (TextUtils.isEmpty(headerNameView.getText()) && TextUtils.isEmpty(headerPhoneticNameView.getText()))) {
			headerLastNameLayout.setVisibility(View.VISIBLE);
		} else {
			headerLastNameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Saves each social contact under the given encounter id through ContactSource.
	 */
	private static void addSocialContacts(Collection sources, long encounterId) {
		for (SocialContact contact : (Collection<SocialContact>) sources) {
			ContactSource.saveContact(encounterId, contact);
		}
	}

	/**
	 * Writes title and organization into the encounter when either differs; a blank value clears
	 * its field. Refreshes the header and returns whether anything changed. Needs a non-null
	 * encounter.
	 */
	private boolean updateContactTitle(String organization, String title) {
		boolean updated = false;
		if (!TextUtils.equals(encounter.getContactTitle(), title)
				|| !TextUtils.equals(encounter.getContactOrganization(), organization)) {
			if (!StringUtils.isBlank(title)) {
				encounter.setContactTitle(title);
			} else {
				encounter.clearContactTitle();
			}
			if (!StringUtils.isBlank(organization)) {
				encounter.setContactOrganization(organization);
			} else {
				encounter.clearContactOrganization();
			}
			updateWorkTitle(false);
			updated = true;
		}
		return updated;
	}

	/**
	 * Created on first use, then reused.
	 */
	@Override
	public final ValueCallback getEncounterController() {
		if (encounterController == null) {
			encounterController = new NameChangeListener(this);
		}
		return encounterController;
	}

	@Override
	public final ResultsCallback getConnectListener() {
		if (connectListener == null) {
			connectListener = new AttachmentsListener(this);
		}
		return connectListener;
	}

	@Override
	public final EntityIdsCallback getCaptureProvider() {
		if (captureCallback == null) {
			captureCallback = new EncounterListListener(this);
		}
		return captureCallback;
	}

	@Override
	public final PlaceSelectionListener getEncounterPresenter() {
		if (encounterPresenter == null) {
			encounterPresenter = new LocationChangeListener(this);
		}
		return encounterPresenter;
	}

	/**
	 * Must run on the main thread. A result for the shown encounter updates the widget, the
	 * location fields and the encounter object, creating its location when missing; the map moves
	 * only when at least one coordinate is non-zero. A result for another encounter goes to the
	 * list adapter. Any exception is logged.
	 */
	void updateLocationWidget(long encounterId, String place, String address,
	                                  double latitude, double longitude) {
		AppUtils.assertMainThread();
		try {
			if (encounterId == this.encounterId) {
				if (latitude != 0 || longitude != 0) {
					locationWidget.setLocation(latitude, longitude, true);
				}

				placeName = place;
				this.address = address;
				this.latitude = latitude;
				this.longitude = longitude;

				locationWidget.setPlaceName(placeName);
				locationWidget.setAddress(this.address);
				if (encounter != null) {
					encounter.setPlace(place);
					encounter.setAddress(address);
					if (latitude != 0 || longitude != 0) {
						if (!encounter.hasLocation()) {
							encounter.setLocation(new NoteAttributes());
						}
						encounter.getLocation().setLatitude(latitude);
						encounter.getLocation().setLongitude(longitude);
					}
				}
			} else {
				contactAdapter.updateEncounterLocation(encounterId, place, address, latitude, longitude);
			}
		} catch (Exception e) {
			Log.e(TAG, "updateEncounterLocationWidget error", e);
		}
	}

	@Override
	public final ProgressListener getWidgetController() {
		if (widgetController == null) {
			widgetController = new ValueChangeListener(this);
		}
		return widgetController;
	}

	@Override
	public final ContactCallback getEncounterListener() {
		if (encounterListener == null) {
			encounterListener = new CallbackForwarder(this);
		}
		return encounterListener;
	}

	/**
	 * A newly connected or removed source changes the social sections, so they start over.
	 */
	@Override
	public final void onContactSourceChanged(ContactSource source, ProfileScreenType type) {
		profileScreenManager.resetAll();
	}

	/**
	 * Sends the owner-info request with the given photo callback and the id cast to int.
	 */
	@Override
	public final void onContactPicked(ContactSource controller, ProfilePhotoCallback photoCallback) {
		controller.getActionSection().requestOwnerInfo(photoCallback, (int) encounterId);
	}

	/**
	 * Posts a reload first, then saves a non-null photo as a PNG file and hands its path to the UI
	 * thread; a failed save posts nothing further.
	 */
	@Override
	public final void onPhotoLoaded(Bitmap photo, final String identifier) {
		activity.runOnUiThread(new ReloadRunnable(this));
		if (photo != null) {
			File purepic = BitmapUtils.createProfilePicFile();
			if (BitmapUtils.savePngToFile(photo, purepic)) {
				final String filePath = purepic.getAbsolutePath();
				activity.runOnUiThread(new ToastRunnable(this, identifier, filePath));
			}
		}
	}

	/**
	 * Shows the linked-contacts title; the container appears when it has children, otherwise the
	 * no-linked-contacts text.
	 */
	final void showContactSection() {
		contactTitleView.setVisibility(View.VISIBLE);
		contactTitleLine.setVisibility(View.VISIBLE);
		if (aggregatedContainer.getChildCount() == 0) {
			aggregatedContainer.setVisibility(View.GONE);
			noLinkedContactsView.setVisibility(View.VISIBLE);
		} else {
			aggregatedContainer.setVisibility(View.VISIBLE);
			noLinkedContactsView.setVisibility(View.GONE);
		}
	}

	private void hideContactSection() {
		contactTitleView.setVisibility(View.GONE);
		contactTitleLine.setVisibility(View.GONE);
		aggregatedContainer.setVisibility(View.GONE);
		noLinkedContactsView.setVisibility(View.GONE);
	}

	@Override
	public final IdCallback getEncounterProvider() {
		if (idCallback == null) {
			idCallback = new ListenerAdapter(this);
		}
		return idCallback;
	}
}
