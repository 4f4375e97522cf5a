/*
 * Runs a five-tab owner profile screen (profile, settings, support, social, permissions) inside a
 * host fragment. It binds widgets from a parent layout, fills them from a HelloContact owner, and
 * writes edits back to that owner. createView builds everything through initViews, which creates
 * the MosaicHandler and ContactSyncHandler pair first, restores any saved bundle and registers for
 * account changes. Loading runs through loadOwner, populateFields, populateSettings and
 * applySyncResult, which also set the saved* baseline fields. saveProfile compares the form with
 * that baseline in hasUnsavedChanges, takes a new baseline with captureFormState and saves on a
 * new thread. Avatar choices come in through onPhotoOptionSelected, onActivityResult and
 * onPhotoLoaded, and all of them write the shared photoPaths list.
 */
package com.evernote.hello.ui.mosaic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.FragmentManager;

import com.evernote.api.type.ServiceLevel;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.common.util.AutoUpdateChecker;
import com.evernote.config.BuildKey;
import com.evernote.config.ReleaseProperties;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.CurrentPosition;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.ContactContainer;
import com.evernote.hello.ui.ContactFieldType;
import com.evernote.hello.ui.dialog.SyncDialogBuilder;
import com.evernote.hello.ui.capture.PictureViewFragment;
import com.evernote.hello.ui.capture.ResultsCallback;
import com.evernote.hello.ui.profile.NotebookSelectionListener;
import com.evernote.hello.ui.profile.WebFragment;
import com.evernote.hello.ui.social.profilescreen.ProfilePhotoCallback;
import com.evernote.hello.ui.social.profilescreen.ProfileSectionsRegistry;
import com.evernote.hello.ui.widgets.CrossfadeDrawable;
import com.evernote.hello.ui.widgets.PhotoPickerDialogBuilder;
import com.evernote.hello.ui.widgets.PhotoPickerListener;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.encounter.EncounterFetcher;
import com.evernote.sdk.network.CheckFailedException;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.ui.helper.EmailChecker;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.EncounterSaver;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements four callback interfaces so one object receives account-list changes, the avatar
 * click, social photo results in onPhotoLoaded and picker choices in onPhotoOptionSelected. Most
 * fields hold widgets that stay null until createView has run, so almost every method needs
 * initViews to have completed first.
 */
public class ProfileScreenView
  implements OnAccountsUpdateListener, View.OnClickListener, ProfilePhotoCallback, PhotoPickerListener
{
  static final String TAG = ProfileScreenView.class.getSimpleName();
  /**
   * Baseline name values that hasUnsavedChanges compares the edit fields with. populateFields sets
   * them from the owner and captureFormState sets them from the form when a save starts.
   */
  private String savedFamilyName;
  private String savedGivenName;
  private String savedPhoneticFamilyName;
  private String savedPhoneticGivenName;
  /**
   * Baseline URL and tagline. applySyncResult resets both to null and refills them from the
   * owner's nickname and note, and captureFormState takes them from the form.
   */
  private String savedTagline;
  private String savedUrl;
  /**
   * Holds the initial choice that showAccountPicker writes before its dialog opens.
   */
  String selectedAccountName;
  String selectedAccountType;
  private View accountNameRow;
  Dialog accountDialog;
  CheckBox shareCheck;
  TextView accountTypeView;
  private View accountUseRow;
  TextView accountNameView;

  ProgressBar avatarProgress;
  private View profileContainer;
  TextView googleAccountName;
  CheckBox googleAccountUseCheck;
  private TextView googleAccountNameLabel;
  private TextView googleAccountUseText;
  private MosaicHandler handler;
  private BroadcastReceiver syncReceiver;
  private View profileView;
  private SyncCompleteCallback avatarUploader;
  boolean callbackPending;
  /**
   * True while a gallery or camera request from onPhotoOptionSelected is outstanding. onShow skips
   * saving while it is set, and onActivityResult clears it for request codes 501 and 1001.
   */
  private boolean pendingPicture;
  private ResultsCallback pictureCallback;
  CheckBox sendByEmailCheck;
  CheckBox wifiSyncCheck;
  TableRow checkForUpdateRow;
  TextView checkForUpdateText;
  ContactSyncHandler tracker;
  private ActionBar actionBar;
  FragmentManager fragmentManager;
  private ViewGroup profileContainerLayout;
  private ViewGroup settingsContainerLayout;
  private ViewGroup permissionsContainerLayout;
  private ViewGroup socialContainerLayout;
  private ViewGroup supportContainerLayout;
  private ImageView avatarImage;
  TextView retakeAvatarText;
  ScreenListener screenListener;
  private TableLayout nameTable;
  private TableRow givenNameRow;
  private TableRow familyNameRow;
  EditText givenNameField;
  EditText familyNameField;
  EditText phoneticGivenField;
  EditText phoneticFamilyField;
  ContactContainer contactFields;
  TextView notebookValue;
  CheckedTextView smsPermissionCheck;
  CheckedTextView callsPermissionCheck;
  private ProfileSectionsRegistry profileController;
  MosaicOwnerFragment ownerFragment;
  private boolean savedSendByEmail;
  private NotebookSelectionListener headerListener;
  Activity activity;
  /**
   * Current avatar file paths. saveState writes this list to the bundle, and restoreState may swap
   * in the list object it reads back, so code should not keep its own reference to the old list.
   */
  ArrayList photoPaths;
  /**
   * Paths recorded by the last captureFormState, which hasPhotoChanges compares with photoPaths.
   */
  List originalPhotoPaths;
  /**
   * Baseline email values. applySyncResult clears and refills this list together with the phone
   * and Twitter lists, and captureFormState replaces all three, turning null into an empty list so
   * the comparisons in hasUnsavedChanges never see a null baseline.
   */
  Collection emails;
  ViewGroup emailGroup;
  private Collection twitterAccounts;
  private Collection phones;
  /**
   * Notebook value read from the owner. It is the baseline for the last check in hasUnsavedChanges
   * and the argument applyNotebookSelection sends through the tracker when it is non-empty.
   */
  private String ownerToken;
  boolean emailsChanged;
  /**
   * Written by setRefreshing and set to true by saveProfile when a save starts. It is volatile, so
   * a write is visible to other threads that read it.
   */
  volatile boolean refreshing;
  /**
   * Index last passed to selectTab: 0 profile, 1 settings, 2 support, 3 social, 4 permissions.
   * saveState persists it and restoreState reads it back.
   */
  private int currentTab;
  /**
   * Profile being edited. It stays null until assigned from outside or created by createOwner
   * during saveProfile. loadOwner, populateSettings, applySyncResult, captureFormState and
   * buildSyncResultList dereference it without a check.
   */
  public HelloContact owner;
  private View.OnClickListener settingsClickListener;
  Handler handlerMain;
  Runnable updateCheckTask;
  boolean unregistered;

  /**
   * Only activity and fragmentManager are checked. ownerFragment is dereferenced later by onShow,
   * initViews and updateAvatarPath, so it must be non-null before those run. The defaults and
   * helper objects are set up before the check.
   */
  public ProfileScreenView(Activity activity, FragmentManager fragmentManager, ScreenListener screenListener, MosaicOwnerFragment ownerFragment)
  {
    this.syncReceiver = null;
    this.photoPaths = new ArrayList();
    this.originalPhotoPaths = new ArrayList();
    this.emails = new ArrayList();
    this.twitterAccounts = new ArrayList();
    this.phones = new ArrayList();
    this.ownerToken = null;
    this.emailsChanged = false;
    this.refreshing = false;
    currentTab = 0;
    this.owner = null;
    this.profileController = new ProfileSectionsRegistry();
    // A Handler created with no arguments binds to the looper of the calling thread, so
    // constructing this object on the main thread makes handlerMain post to the UI thread.
    this.handlerMain = new Handler();
    this.unregistered = false;

    this.updateCheckTask = new UpdateCheckRunnable(this);
    this.settingsClickListener = new AccountsSyncClickListener(this);
    this.headerListener = new ProfileChangeListener(this);
    if ((activity == null) || (fragmentManager == null))
    {
      throw new IllegalArgumentException();
    }

    this.activity = activity;
    this.fragmentManager = fragmentManager;
    this.ownerFragment = ownerFragment;
    this.screenListener = screenListener;
  }

  /**
   * Puts the update-check row back to its default label and re-enables it. onShow and
   * showSettingsTab call it, and it needs initViews to have bound both views.
   */
  private void checkForUpdateRowReset() {
    checkForUpdateText.setText(R.string.check_for_update);
    checkForUpdateRow.setEnabled(true);
  }

  public final View createView(ViewGroup parent, Bundle savedInstanceState)
  {
    return initViews(parent, savedInstanceState);
  }

  /**
   * The contact fields are saved whenever they exist. The name, photo and send-by-email keys are
   * written only when all five widgets are bound, and the tab index is always written.
   * restoreState reads back exactly these keys.
   */
  public final void saveState(Bundle outState) {
    if (contactFields != null)
      contactFields.saveState(outState);


    if ((sendByEmailCheck != null) && (givenNameField != null) && (familyNameField != null) && (phoneticGivenField != null) && (phoneticFamilyField != null))
    {
      outState.putString("BUNDLE_NAME", givenNameField.getText().toString());
      outState.putString("BUNDLE_LAST_NAME", familyNameField.getText().toString());
      outState.putString("BUNDLE_PHONETIC_NAME", phoneticGivenField.getText().toString());
      outState.putString("BUNDLE_PHONETIC_LAST_NAME", phoneticFamilyField.getText().toString());
      outState.putStringArrayList("BUNDLE_ARRAY_PATH", photoPaths);
      outState.putBoolean("BUNDLE_SEND_CONTACT_EMAIL", sendByEmailCheck.isChecked());
    }
    // Written outside the widget check so the tab survives even before the view is built. getInt
    // returns 0 on restore when the key is missing, which is the profile tab.
    outState.putInt("BUNDLE_CURRENT_TAB", currentTab);
  }

  /**
   * Pairs with addOnAccountsUpdatedListener in initViews; after this call onAccountsUpdated no
   * longer receives changes.
   */
  public final void unregisterAccountListener()
  {
    unregistered = true;
    AccountManager.get(activity).removeOnAccountsUpdatedListener(this);
  }

  /**
   * registerSyncReceiver does nothing if a receiver is already registered, so calling this
   * repeatedly does not stack receivers.
   */
  public final void resumeProfile()
  {
    registerSyncReceiver();
    ProfileSectionsRegistry.reset();
  }

  /**
   * The profile is saved only when the screen becomes visible and no picture request is
   * outstanding, so a save does not run while the camera or gallery is open. The remaining steps
   * run on every call, whatever the argument.
   */
  public final void onShow(boolean visible)
  {
    if ((!pendingPicture) && (visible))
    {
      saveProfile();
    }
    MosaicOwnerFragment.clearAvatar(avatarImage);
    unregisterSyncReceiver();
    checkForUpdateRowReset();
    this.profileController.setActive(this.ownerFragment.isShowingProfile());
  }

  /**
   * Binds every widget from parent, which must hold the whole profile layout, and returns parent
   * itself. The order matters: tracker is needed by setSyncState and the tracker request below,
   * contactFields and the name fields must exist before restoreState writes into them, and the
   * Google account views must be bound before refreshGoogleAccount reads them.
   */
  private View initViews(ViewGroup parent, Bundle savedInstanceState) {
    // Creates handler and tracker; the setSyncState calls and the tracker request later in this
    // method would fail without them.
    createPresenters();

    this.profileView = parent.findViewById(R.id.profile_screen);

    this.profileView.setOnTouchListener(new ConsumeTouchListener(this));

    this.profileContainer = profileView.findViewById(R.id.profile_container);

    this.actionBar = ((ActionBar)this.profileView.findViewById(R.id.action_bar));

    this.profileContainerLayout = ((ViewGroup)parent.findViewById(R.id.my_profile_container));
    this.settingsContainerLayout = ((ViewGroup)parent.findViewById(R.id.settings_container));
    this.supportContainerLayout = ((ViewGroup)parent.findViewById(R.id.support_container));
    this.permissionsContainerLayout = ((ViewGroup)parent.findViewById(R.id.permissions_container));
    this.socialContainerLayout = ((ViewGroup)parent.findViewById(R.id.social_container));

    this.avatarImage = ((ImageView)parent.findViewById(R.id.my_profile_avatar));

    this.avatarImage.setOnClickListener(this);

    this.retakeAvatarText = ((TextView)parent.findViewById(R.id.my_profile_retake_avatar));

    this.avatarProgress = ((ProgressBar)parent.findViewById(R.id.my_profile_avatar_progress));
    this.nameTable = ((TableLayout)parent.findViewById(R.id.my_profile_name_table));

    this.givenNameRow = ((TableRow)parent.findViewById(R.id.my_profile_given_name_row));

    this.familyNameRow = ((TableRow)parent.findViewById(R.id.my_profile_family_name_row));

    this.givenNameField = ((EditText)parent.findViewById(R.id.my_profile_given_name));

    this.givenNameField.setOnFocusChangeListener(new EmailFocusListener(this));

    this.familyNameField = ((EditText)parent.findViewById(R.id.my_profile_family_name));

    this.familyNameField.setOnFocusChangeListener(new NameFocusListener(this));

    this.phoneticGivenField = ((EditText)parent
      .findViewById(R.id.my_profile_phonetic_given_name));

    this.phoneticFamilyField = ((EditText)parent
      .findViewById(R.id.my_profile_phonetic_family_name));

    TextDoneListener textDoneListener = new TextDoneListener(this);

    // Created before restoreState, which forwards the bundle to it. saveState, hasUnsavedChanges,
    // applySyncResult and buildSyncResultList all read from this container.
    contactFields = new ContactContainer((TableLayout)parent
      .findViewById(R.id.my_profile_contact_container), activity, textDoneListener, parent
      .findViewById(R.id.add_new_contact_container));

    PeopleApp.getAppContext();
    // Starting baseline for the send-by-email check. populateSettings replaces it with the owner's
    // value once an owner is loaded.
    savedSendByEmail = SettingsStore.isSendByEmail();

    sendByEmailCheck = ((CheckBox)parent.findViewById(R.id.send_by_email));

    sendByEmailCheck.setChecked(savedSendByEmail);

    View emailPreferencesContainer = parent.findViewById(R.id.my_profile_email_preferences_row);

    emailPreferencesContainer.setOnClickListener(new CheckToggleClickListener(this));

    sendByEmailCheck.setOnCheckedChangeListener(new CheckChangeListener(this));

    // In the China configuration the share section is hidden and shareCheck stays null.
    // populateSettings checks both conditions before using it.
    if (BootstrapHelper.isEvernoteChina())
    {
      parent.findViewById(R.id.my_profile_share_title).setVisibility(View.GONE);
      parent.findViewById(R.id.my_profile_share_title_line).setVisibility(View.GONE);
      parent.findViewById(R.id.my_profile_share_container).setVisibility(View.GONE);
    } else {
      shareCheck = ((CheckBox)parent.findViewById(R.id.my_profile_share_checkbox));

      parent.findViewById(R.id.my_profile_share_container).setOnClickListener(new ShareToggleClickListener(this));
    }
    notebookValue = ((TextView)parent.findViewById(R.id.settings_notebook_value));

    emailGroup = ((ViewGroup)parent.findViewById(R.id.email_group));

    smsPermissionCheck = ((CheckedTextView)parent.findViewById(R.id.permissions_sms));
    smsPermissionCheck.setChecked(SettingsStore.getUseSms());
    View smsContainer = parent.findViewById(R.id.permissions_sms_container);

    smsContainer.setOnClickListener(new ToggleOnClickListener(this));

    callsPermissionCheck = ((CheckedTextView)parent.findViewById(R.id.permissions_calls));

    callsPermissionCheck.setChecked(SettingsStore.getUseCallLog());

    View callContainer = parent.findViewById(R.id.permissions_calls_containter);

    callContainer.setOnClickListener(new SyncToggleClickListener(this));

    // On restore, the restored names are passed to ownerFragment. In a CJK locale they are
    // swapped: the given-name field goes to setLastName and the family-name field goes to
    // setFirstName.
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
      if (AppUtils.isCjkLocale()) {
        ownerFragment.setLastName(givenNameField.getText().toString().trim());
        ownerFragment.setFirstName(familyNameField.getText().toString().trim());
      } else {
        ownerFragment.setFirstName(givenNameField.getText().toString().trim());
        ownerFragment.setLastName(familyNameField.getText().toString().trim());
      }
      // setSyncState sends command 701 through the tracker: false after a restore and true on a
      // fresh start.
      setSyncState(false);
    } else {
      setSyncState(true);
    }

    populateVersionInfo(parent);

    AccountManager accountManager = AccountManager.get(activity);

    // With a null handler the listener is called on the main thread. With updateImmediately set to
    // true, onAccountsUpdated runs right away with the current account list as well as on later
    // changes.
    accountManager.addOnAccountsUpdatedListener(this, null, true);

    parent.setOnTouchListener(new PassThroughTouchListener(this));

    accountNameView = (TextView)parent.findViewById(R.id.my_profile_account_name);
    accountTypeView = (TextView)parent.findViewById(R.id.my_profile_account_type);

    tracker.requestDeleteContact(706);

    parent.findViewById(R.id.settings_permissions_row).setOnClickListener(this.ownerFragment);
    parent.findViewById(R.id.support_tos_row).setOnClickListener(new SupportLinkClickListener(this));

    parent.findViewById(R.id.support_privacy_row).setOnClickListener(new HelpLinkClickListener(this));
    parent.findViewById(R.id.settings_notebook_row).setOnClickListener(new NotebookOpenClickListener(this));

    wifiSyncCheck = ((CheckBox)parent.findViewById(R.id.settings_synchronization_wifi_checkbox));
    wifiSyncCheck.setChecked(SettingsStore.isWifiSyncOnly(activity));
    parent.findViewById(R.id.settings_synchronization_row).setOnClickListener(new ToggleClickListener(this));

    parent.findViewById(R.id.support_attributions_row).setOnClickListener(new AttributionsClickListener(this));

    parent.findViewById(R.id.support_techsupport_row).setOnClickListener(new ContactSupportClickListener(this));
    parent.findViewById(R.id.support_activitylog_row).setOnClickListener(new SendLogClickListener(this));

    checkForUpdateRow = ((TableRow)parent.findViewById(R.id.support_checkforupdate_row));
    checkForUpdateText = ((TextView)parent.findViewById(R.id.support_checkforupdate_text));
    // The update row stays clickable only when either update check is true. Otherwise the row and
    // its divider are hidden, so checkForUpdateRowReset only changes hidden views.
    if ((AutoUpdateChecker.isHockeyApp()) || (AutoUpdateChecker.isAutoUpdateEnabled())) {
      checkForUpdateRow.setOnClickListener(new CheckUpdatesClickListener(this));
    } else {
      checkForUpdateRow.setVisibility(View.GONE);
      parent.findViewById(R.id.support_checkforupdate_divider).setVisibility(View.GONE);
    }

    // Attaches the section registry to the same parent before refreshProfileScreen starts it on
    // the next line.
    this.profileController.attach(parent, this.ownerFragment, null, null, -1);

    refreshProfileScreen();

    // Must come after the settings views are bound here, because refreshGoogleAccount, which
    // showSettingsTab also calls later, reads the fields this sets.
    bindGoogleAccountViews(parent);

    setupActionBar();

    applyTypefaces(parent);

    // Runs after applyTypefaces; it changes only the text of the calendar and messaging title, not
    // its typeface.
    if (BootstrapHelper.isEvernoteChina())
    {
      ((TextView)parent.findViewById(R.id.settings_calendar_messaging_title)).setText(R.string.settings_calendar_messaging_title_china);
    }

    return parent;
  }

  /**
   * Replaces whatever fills fragment_container and adds the change to the back stack, so Back
   * returns to the previous content.
   */
  void openWebPage(String link)
  {
    WebFragment fragment = new WebFragment();
    fragment.setLink(link);

    this.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, WebFragment.class.getSimpleName()).addToBackStack(null).commit();
  }

  /**
   * These six views must be bound before refreshGoogleAccount runs. This method binds them and
   * then calls refreshGoogleAccount once.
   */
  private void bindGoogleAccountViews(View parent)
  {
    googleAccountUseCheck = ((CheckBox)parent.findViewById(R.id.settings_google_account_use_checkbox));
    googleAccountName = ((TextView)parent.findViewById(R.id.settings_google_account_name));

    googleAccountNameLabel = ((TextView)parent.findViewById(R.id.settings_google_account_name_label));

    googleAccountUseText = ((TextView)parent.findViewById(R.id.settings_google_account_use_text));

    accountNameRow = parent.findViewById(R.id.settings_google_account_name_row);
    accountUseRow = parent.findViewById(R.id.settings_google_account_use_row);

    refreshGoogleAccount();
  }

  /**
   * Syncs the settings rows with the device accounts. With one account and no stored match, that
   * account is chosen, stored and its name row hidden. With two or more accounts and no match, the
   * placeholder text shows and the name row opens the picker. With no accounts, the labels are
   * disabled, the name row is hidden and the checkbox is unchecked.
   */
  private void refreshGoogleAccount() {
    Account[] accounts = AppUtils.getSupportedAccounts();

    Account selectedAccount = findSelectedAccount(accounts);

    // Auto-selection happens only when exactly one account exists, and its name and type are
    // written to SettingsStore so later calls find it through findSelectedAccount.
    if ((selectedAccount == null) || (TextUtils.isEmpty(selectedAccount.name))) {
      if ((accounts != null) && (accounts.length == 1)) {
        selectedAccount = accounts[0];
        SettingsStore.setSyncToGoogleAccountName(selectedAccount.name);
        SettingsStore.setSyncToAccountType(selectedAccount.type);
      }
    }
    // With several accounts and no selection, only the placeholder text is set and the enabled
    // state of the three views is left as it was.
    if ((selectedAccount == null) || (TextUtils.isEmpty(selectedAccount.name))) {
      if ((accounts == null) || (accounts.length == 0)) {
        googleAccountName.setEnabled(false);
        googleAccountNameLabel.setEnabled(false);
        googleAccountUseText.setEnabled(false);
      }
      googleAccountName.setText(R.string.settings_google_account_name_holder);
    } else {
      googleAccountName.setEnabled(true);
      googleAccountNameLabel.setEnabled(true);
      googleAccountUseText.setEnabled(true);
      googleAccountName.setText(selectedAccount.name);
    }

    // With no accounts, accountUseRow gets no new click listener in this call.
    if ((accounts == null) || (accounts.length <= 0)) {
      SyncDialogBuilder.hideRow(accountNameRow);
      googleAccountUseCheck.setChecked(false);
    } else {
      // A single account that is already selected leaves nothing to choose, so the row's listener
      // is removed before the row is hidden.
      if ((accounts.length == 1) && (selectedAccount != null) && 
        (!TextUtils.isEmpty(selectedAccount.name))) {
        accountNameRow.setOnClickListener(null);
        SyncDialogBuilder.hideRow(accountNameRow);
      } else {
        accountNameRow.setOnClickListener(this.settingsClickListener);
      }

      // The listener is attached on every call, replacing the one from an earlier call.
      googleAccountUseCheck.setChecked(SettingsStore.isSyncToGoogleAccount());

      accountUseRow.setOnClickListener(new GoogleSyncToggleListener(this));
    }
  }

  /**
   * Both the stored name and the stored type must be non-empty. They are compared
   * case-insensitively, so a stored name "A" matches an account named "a" of the same type.
   * Returns null when accounts is null or nothing matches.
   */
  static Account findSelectedAccount(Account[] accounts) {
    String selectedAccountName = SettingsStore.getSyncToGoogleAccountName();
    String selectedAccountType = SettingsStore.getSyncToAccountType();
    if ((accounts != null) &&
      (!TextUtils.isEmpty(selectedAccountName)) &&
      (!TextUtils.isEmpty(selectedAccountType)))
       {
      for (Account account : accounts) {
        if ((selectedAccountName.equalsIgnoreCase(account.name)) && (selectedAccountType.equalsIgnoreCase(account.type)))
        {
          return account;
        }
      }
    }

    return null;
  }

  /**
   * Does nothing when the supported account list is null or empty. lastrun and clearDataSync are
   * only passed on to AccountSelectListener together with the parallel name and type arrays.
   */
  void showAccountPicker(Context context, boolean lastrun, boolean clearDataSync)
  {
    Account[] accounts = AppUtils.getSupportedAccounts();
    if (accounts != null) {
      if (accounts.length > 0) {
        int count = accounts.length;

        String[] accountNames = new String[count];
        String[] accountTypes = new String[count];

        int selectedIndex = 0;
        String selectedAccountName = SettingsStore.getSyncToGoogleAccountName();
        String selectedAccountType = SettingsStore.getSyncToAccountType();
        // If several accounts match, the last one wins; if none match, index 0 is preselected.
        // This match is case-sensitive, unlike findSelectedAccount, so a stored name that differs
        // only in case shows as selected on the settings row but is not preselected here.
        for (int k = 0; k < count; k++) {
          accountNames[k] = accounts[k].name;
          accountTypes[k] = accounts[k].type;

          if ((TextUtils.equals(selectedAccountName, accountNames[k])) && (TextUtils.equals(selectedAccountType, accountTypes[k])))
          {
            selectedIndex = k;
          }

        }

        // Holds the preselected entry before the dialog opens. The cancel button has a null
        // listener, so it only dismisses the dialog.
        this.selectedAccountName = accountNames[selectedIndex];
        this.selectedAccountType = accountTypes[selectedIndex];

        SyncDialogBuilder.newBuilder(context)
          .setTitle(R.string.settings_phone_accounts_dialog_label).setSingleChoiceItems(accountNames, selectedIndex, new AccountSelectListener(this, accountNames, accountTypes, lastrun, clearDataSync))

          .setNegativeButton(R.string.cancel, null)
          .create().show();
      }
    }
  }

  /**
   * Only forwards eventAction to tracker.requestCachedProfile; no dialog is built in this method.
   */
  void showSyncDialogMessage(String eventAction)
  {
    tracker.requestCachedProfile(eventAction);
  }

  private void refreshProfileScreen()
  {
    this.profileController.start();
  }

  /**
   * The receiver is created and registered only when none exists, so repeated resumes register one
   * receiver at most. It is registered on the activity, so it has to be unregistered before that
   * activity is destroyed.
   */
  private void registerSyncReceiver()
  {
    if (this.syncReceiver == null)
    {
      this.syncReceiver = new SyncFinishedReceiver(this);
      IntentFilter syncFinishedFilter = new IntentFilter("com.evernote.hello.action.ACTION_SYNC_FINISHED");

      activity.registerReceiver(this.syncReceiver, syncFinishedFilter);
    }
  }

  /**
   * Clearing the field lets a later registerSyncReceiver create a fresh receiver, and a second
   * call does nothing instead of unregistering twice.
   */
  private void unregisterSyncReceiver()
  {
    if (this.syncReceiver != null)
    {
      activity.unregisterReceiver(this.syncReceiver);
      this.syncReceiver = null;
    }
  }

  /**
   * Every id listed here must exist in parent, otherwise findViewById returns null and the
   * setTypeface call throws. Titles use bold and most other labels use regular.
   */
  private void applyTypefaces(ViewGroup parent)
  {
    ((TextView)parent.findViewById(R.id.my_profile_contacts_title)).setTypeface(FontCache.getRobotoBold(activity));
    ((TextView)parent.findViewById(R.id.my_profile_email_title)).setTypeface(FontCache.getRobotoBold(activity));
    ((TextView)parent.findViewById(R.id.my_profile_account_title)).setTypeface(FontCache.getRobotoBold(activity));
    ((TextView)parent.findViewById(R.id.my_profile_share_title)).setTypeface(FontCache.getRobotoBold(activity));

    ((TextView)parent.findViewById(R.id.my_profile_email_preferences_label)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_retake_avatar)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_given_name)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_family_name)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.social_title)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.social_footer)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_account_name_label)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_account_name)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_account_type_label)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_account_type)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.my_profile_share_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.settings_note_information_title)).setTypeface(FontCache.getRobotoBold(activity));

    ((TextView)parent.findViewById(R.id.settings_synchronization_title)).setTypeface(FontCache.getRobotoBold(activity));

    ((TextView)parent.findViewById(R.id.settings_calendar_messaging_title)).setTypeface(FontCache.getRobotoBold(activity));

    ((TextView)parent.findViewById(R.id.settings_notebook_value)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.settings_google_account_use_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.settings_synchronization_wifi_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.settings_google_account_name_label)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.settings_google_account_name)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.support_attributions_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.support_tos_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.support_techsupport_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.support_privacy_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.support_activitylog_text)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.settings_version)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.settings_copyright)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.permissions_title)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.permissions_calendar_title)).setTypeface(FontCache.getRobotoRegular(activity));

    ((TextView)parent.findViewById(R.id.permissions_sms)).setTypeface(FontCache.getRobotoRegular(activity));
    ((TextView)parent.findViewById(R.id.permissions_calls)).setTypeface(FontCache.getRobotoRegular(activity));
  }

  /**
   * Reads the widget directly, so it needs initViews to have bound sendByEmailCheck.
   */
  public final boolean isSendByEmailChecked()
  {
    return sendByEmailCheck.isChecked();
  }

  /**
   * The logout item is added on every call, so this should run once per view; initViews calls it
   * once.
   */
  private void setupActionBar() {
    ActionItem logoutAction = new ActionItem(this.activity.getString(R.string.owner_action_bar_logout), true);

    logoutAction.setTypeface(FontCache.getRobotoBold(this.activity));
    logoutAction.setOnClickListener(new LogoutClickListener(this));
    actionBar.addItem(logoutAction);

    this.actionBar.setOnIconClickListener(new RefreshClickListener(this));
    this.actionBar.setArrowVisibility(0);
  }

  /**
   * Hiding saves first, then scrolls every tab to the top and resets to tab 0 through
   * resetTabScroll. This order means the save still sees the fields as they were edited.
   */
  public final void setContentVisible(boolean isVisible)
  {
    if (isVisible) {
      profileView.setVisibility(View.VISIBLE);
    } else {
      profileView.setVisibility(View.GONE);
      saveProfile();
      resetTabScroll();
      AppUtils.hideKeyboard(activity, givenNameField);
    }
  }

  /**
   * Returns true when the owner profile has not been marked modified, and in that case also sends
   * request 707 through the tracker. applySyncResult relies on both the result and this side
   * effect.
   */
  public final boolean isLoggedOut() {
    if (!SettingsStore.isOwnerProfileModified(activity)) {
      tracker.requestDeleteContact(707);
      return true;
    }
    return false;
  }

  /**
   * Forwards the contact id to the tracker with code 702 and a null third argument.
   */
  public final void logTimestamp(long contactId) {
    tracker.requestAddEncounter(702, contactId, null);
  }

  /**
   * Values rejected by the blank check leave the fields as the layout set them. Fields are only
   * written into here; ownerFragment is updated by initViews after this returns.
   */
  private void restoreState(Bundle savedInstanceState) {
    String name = savedInstanceState.getString("BUNDLE_NAME");
    if (!StringUtils.isBlank(name)) {
      this.givenNameField.setText(name);
    }
    String lastName = savedInstanceState.getString("BUNDLE_LAST_NAME");

    if (!StringUtils.isBlank(lastName)) {
      this.familyNameField.setText(lastName);
    }

    String phoneticName = savedInstanceState.getString("BUNDLE_PHONETIC_NAME");

    if (!StringUtils.isBlank(phoneticName)) {
      this.phoneticGivenField.setText(phoneticName);
    }

    String phoneticLastName = savedInstanceState.getString("BUNDLE_PHONETIC_LAST_NAME");

    if (!StringUtils.isBlank(phoneticLastName)) {
      this.phoneticFamilyField.setText(phoneticLastName);
    }
    // A missing list becomes a new empty list. A non-empty list is shown at once through
    // updateAvatarPath, so a restored avatar appears before any owner is loaded.
    photoPaths = savedInstanceState.getStringArrayList("BUNDLE_ARRAY_PATH");

    if (photoPaths == null) {
      photoPaths = new ArrayList();
    }
    else if (this.photoPaths.size() > 0) {
      updateAvatarPath();
    }

    if (contactFields != null) {
      contactFields.restoreState(savedInstanceState);
    }

    // getBoolean returns false when the key is missing, so a bundle saved before the widgets were
    // bound unchecks the box.
    sendByEmailCheck.setChecked(savedInstanceState.getBoolean("BUNDLE_SEND_CONTACT_EMAIL"));

    // Only the index is restored here; the tab is not shown until selectTab is called.
    this.currentTab = savedInstanceState.getInt("BUNDLE_CURRENT_TAB");
  }

  /**
   * Sends command 701 with the flag boxed as a Boolean through the tracker.
   */
  public final void setSyncState(boolean isChecked) {
    this.tracker.requestCustomCommand(701, Boolean.valueOf(isChecked));
  }

  /**
   * Both calls receive the same photoPaths list; first the image is shown in avatarImage, then the
   * fragment's avatar is updated.
   */
  final void updateAvatarPath()
  {
    this.ownerFragment.showAvatar(avatarImage, this.photoPaths);
    this.ownerFragment.updateAvatar(photoPaths);
  }

  /**
   * pendingPicture is cleared for both picture request codes; results with null data are otherwise
   * ignored. Request codes 501 and 1001 must match those used in onPhotoOptionSelected.
   */
  public final void onActivityResult(int requestCode, Intent data) {
    // The camera taken in onPhotoOptionSelected is given back whatever the result.
    if (requestCode == 1001)
      SingleShotCameraActivity.unlockCamera();
    if ((requestCode == 501) || (requestCode == 1001))
      pendingPicture = false;
    // With null data neither case runs, so a cancelled pick changes nothing except pendingPicture.
    if ((data != null))
      switch (requestCode) {
        // cropped picture returned by the gallery picker
        case 501:
          // The bitmap comes from the inline "data" extra that the picker returns because of
          // return-data in onPhotoOptionSelected. If it is missing, nothing is saved.
          SoftReference softRef = new SoftReference(data.getParcelableExtra("data"));
          if (softRef.get() != null) {
            Bitmap bitmap = (Bitmap)softRef.get();
            File file = BitmapUtils.createProfilePicFile();
            OutputStream outStream = null;
            try {
              outStream = new FileOutputStream(file);
              // Written as JPEG at quality 100 into the new profile picture file. Only when that
              // succeeds does the file path become the single entry in photoPaths.
              if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                // With no owner yet, setSyncState(false) is sent before the path is stored; the
                // camera case below does the same.
                if (owner == null) {
                  setSyncState(false);
                }
                this.photoPaths.clear();
                this.photoPaths.add(file.getAbsolutePath());
                updateAvatarPath();
              } else if (bitmap != null) {
                bitmap.recycle();
              }
            } catch (FileNotFoundException e) {
              if (bitmap != null) {
                bitmap.recycle();
              }
            } finally {
              // Flush and close errors are ignored, so a save that fails at this point still
              // leaves the new path in photoPaths.
              try {
                if (outStream != null) {
                  outStream.flush();
                  outStream.close();
                }
              }
              catch (IOException e)
              {
              }
            }
          }
          break;
        // The position of the labels does not matter in a switch: request codes other than 501 and
        // 1001 come here and do nothing.
        default:
          break;
        // picture taken with the in-app camera
        case 1001:
          // photoPaths is cleared even when the path is null. In that case updateAvatarPath is
          // skipped, so the old image stays on screen while the list is empty.
          String path = data.getStringExtra("PICTURE_PATH_EXTRA");
          if (owner == null) {
            setSyncState(false);
          }
          photoPaths.clear();
          if (path != null) {
            photoPaths.add(path);
          }
          if (photoPaths.size() > 0){
            updateAvatarPath();
          }
      }
  }

  /**
   * 0 opens the in-app camera, but only if tryLockCamera() succeeds. 1 opens the system picker with
   * a 1:1 crop scaled to 300x300, with the bitmap returned inline as "data". 2 imports from a
   * social source and needs a non-null source.
   */
  @Override
  public final void onPhotoOptionSelected(int which, ContactSource source)
  {
    switch (which) {
      case 1:
        // Set before the activity starts, so an onShow call while the gallery is open does not
        // save.
        pendingPicture = true;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        this.ownerFragment.startActivityForResult(intent, 501);
        break;
      case 0:
        // If the camera cannot be locked nothing starts and pendingPicture stays false.
        // onActivityResult releases the lock for request code 1001.
        if (SingleShotCameraActivity.tryLockCamera()) {
          pendingPicture = true;
          Intent pictureIntent = new Intent(activity, SingleShotCameraActivity.class);
          pictureIntent.putExtra("INITIAL_CAMERA_EXTRA", true);
          this.ownerFragment.startActivityForResult(pictureIntent, 1001);
        }
        break;
      case 2:
        // A null source makes this option do nothing.
        if (source != null)
          try {
            // If verifyNetwork throws CheckFailedException, the progress views are never shown and
            // the exception's message appears in a toast.
            this.ownerFragment.verifyNetwork();
            this.avatarProgress.setVisibility(View.VISIBLE);
            if (this.ownerFragment != null) {
              this.ownerFragment.setProgressVisible(true);
            }
            // this is passed as the ProfilePhotoCallback, whose onPhotoLoaded is implemented at
            // the end of this class.
            ProfileSectionsRegistry.requestOwnerInfo(source, this);
          }
          catch (CheckFailedException e) {
            Toast.makeText(PeopleApp.getAppContext(), e.getMessage(), Toast.LENGTH_LONG).show();
          }
        break;
    }
  }

  @Override
  public void onClick(View view)
  {
    // Only the avatar view is handled; clicks on any other registered view are ignored.
    switch (view.getId()) {
      case R.id.my_profile_avatar:
        showAvatarMenu();

        break;
    }
  }

  /**
   * If the avatar holds a CrossfadeDrawable with at least one image, the picture viewer opens over
   * the screen and the profile is saved. Otherwise the photo picker dialog opens with this as its
   * listener, and the choice arrives in onPhotoOptionSelected.
   */
  public final void showAvatarMenu()
  {
    AppUtils.hideKeyboard(activity, givenNameField);

    Drawable drawable = avatarImage.getDrawable();
    if ((drawable instanceof CrossfadeDrawable)) {
      CrossfadeDrawable cfd = (CrossfadeDrawable)drawable;

      List urls = cfd.getImages();
      if ((urls != null) && (urls.size() > 0)) {
        PictureViewFragment fragment = new PictureViewFragment(urls);
        fragment.setUseSocialNetworks();
        fragment.setOwnerProfile();
        fragment.setShowRemoveItem();
        fragment.setFrontCamera(true);
        fragment.hideDeleteButton();
        this.ownerFragment
          .getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, PictureViewFragment.class.getSimpleName())
          .addToBackStack(null).commit();

        // commit only schedules the transaction, so this save runs while the profile views are
        // still in place.
        saveProfile();
        return;
      }
    }

    // Reached when the drawable is not a CrossfadeDrawable or has no images.
    PhotoPickerDialogBuilder photoPickerDialogBuilder = new PhotoPickerDialogBuilder(this.activity, this, null);

    photoPickerDialogBuilder.setRequireExisting().setItemMapEnabled(true).show();
  }

  public final NotebookSelectionListener getHeaderListener()
  {
    return this.headerListener;
  }

  /**
   * Each show*Tab method sets the title, makes one container visible and hides the other four. All
   * except the permissions tab show the action bar items.
   */
  private void showMyProfileTab()
  {
    this.actionBar.setTitle(activity.getString(R.string.main_menu_my_profile));
    this.profileContainerLayout.setVisibility(View.VISIBLE);
    this.settingsContainerLayout.setVisibility(View.GONE);
    this.socialContainerLayout.setVisibility(View.GONE);
    this.supportContainerLayout.setVisibility(View.GONE);
    this.permissionsContainerLayout.setVisibility(View.GONE);

    this.actionBar.showItemsInBar();
  }

  /**
   * Refreshes the account rows first, so an account added or removed since the view was built
   * shows when the settings tab opens.
   */
  private void showSettingsTab()
  {
    refreshGoogleAccount();

    this.actionBar.setTitle(activity.getString(R.string.main_menu_settings));
    this.profileContainerLayout.setVisibility(View.GONE);
    this.socialContainerLayout.setVisibility(View.GONE);
    this.supportContainerLayout.setVisibility(View.GONE);
    this.permissionsContainerLayout.setVisibility(View.GONE);
    this.settingsContainerLayout.setVisibility(View.VISIBLE);
    this.actionBar.showItemsInBar();

    checkForUpdateRowReset();
  }

  private void showSocialTab() {
    this.actionBar.setTitle(activity.getString(R.string.main_menu_social));
    this.profileContainerLayout.setVisibility(View.GONE);
    this.settingsContainerLayout.setVisibility(View.GONE);
    this.supportContainerLayout.setVisibility(View.GONE);
    this.permissionsContainerLayout.setVisibility(View.GONE);
    this.socialContainerLayout.setVisibility(View.VISIBLE);

    this.actionBar.showItemsInBar();
  }

  private void showSupportTab() {
    this.actionBar.setTitle(activity.getString(R.string.main_menu_support));
    this.profileContainerLayout.setVisibility(View.GONE);
    this.settingsContainerLayout.setVisibility(View.GONE);
    this.socialContainerLayout.setVisibility(View.GONE);
    this.permissionsContainerLayout.setVisibility(View.GONE);
    this.supportContainerLayout.setVisibility(View.VISIBLE);

    this.actionBar.showItemsInBar();
  }

  private void showPermissionsTab() {
    this.actionBar.setTitle(activity.getString(R.string.settings_permissions_title));
    this.profileContainerLayout.setVisibility(View.GONE);
    this.settingsContainerLayout.setVisibility(View.GONE);
    this.socialContainerLayout.setVisibility(View.GONE);
    this.supportContainerLayout.setVisibility(View.GONE);
    this.permissionsContainerLayout.setVisibility(View.VISIBLE);

    // The permissions tab is the only one that hides the action bar items; resetTabScroll shows
    // them again.
    this.actionBar.hideItemsInBar();
  }

  /**
   * Scrolls every container to the top, hides contact suggestions and returns to tab 0, which
   * overwrites currentTab.
   */
  private void resetTabScroll() {
    this.profileContainerLayout.scrollTo(0, 0);
    this.settingsContainerLayout.scrollTo(0, 0);
    this.supportContainerLayout.scrollTo(0, 0);
    this.socialContainerLayout.scrollTo(0, 0);
    this.permissionsContainerLayout.scrollTo(0, 0);
    this.actionBar.showItemsInBar();
    if (contactFields != null) {
      contactFields.hideSuggestions();
    }
    selectTab(0);
  }

  public final int getCurrentTab() {
    return this.currentTab;
  }

  /**
   * Index 2 is support and 3 is social, which is not the order of the container fields. currentTab
   * is stored before the switch, so an unsupported index is kept even though
   * IllegalArgumentException is then thrown.
   */
  public final void selectTab(int index) {
    this.currentTab = index;
    switch (index) {
    case 0:
      showMyProfileTab();
      break;
    case 1:
      showSettingsTab();
      break;
    case 2:
      showSupportTab();
      break;
    case 3:
      showSocialTab();
      break;
    case 4:
      showPermissionsTab();
      break;
    default:
      throw new IllegalArgumentException("Unsupported TAB index. Index: " + index);
    }
  }

  /**
   * The tracker wraps the handler that receives this object, so both exist before initViews sends
   * any tracker request.
   */
  private void createPresenters()
  {
    this.handler = new MosaicHandler(this);
    this.tracker = new ContactSyncHandler(this.handler);
  }

  /**
   * runOnUiThread runs the task at once when called on the main thread and posts it otherwise.
   * addresses may be null when the device has no accounts.
   */
  private void updateEmailAddresses(Set addresses) {
    this.activity.runOnUiThread(new EmailListRunnable(this, addresses));
  }

  /**
   * The owner must be set beforehand. The server fetch is started first, then the name fields and
   * the settings are filled from the owner as it is now.
   */
  final void loadOwner()
  {
    syncOwnerFromServer();

    populateFields();

    givenNameField.getText().toString().trim();
    familyNameField.getText().toString().trim();

    populateSettings();
  }

  final void onOwnerLoaded()
  {
    activity.runOnUiThread(new ClearPhotosRunnable(this));
  }

  /**
   * Starts fetching encounters for the owner's contact id; the result goes to a
   * SyncCallbackListener that holds this object.
   */
  private void syncOwnerFromServer()
  {
    PeopleApp.getAppContext();
    EncounterFetcher.fetchEncounters(this.owner.getContactId(), false, new SyncCallbackListener(this));
  }

  /**
   * When isFamilyFirst returns true, the given-name row goes on top and ownerFragment gets the
   * names unchanged; otherwise the family-name row goes on top and the two names are swapped for
   * ownerFragment. Example: no display name and no names in a CJK locale makes familyFirst false,
   * so the family row is first; in any other locale it stays true.
   */
  private boolean populateFields() {
    String email = this.owner.getDisplayAs();
    String firstName = this.owner.getGivenName();
    String lastName = this.owner.getFamilyName();

    String phoneticFirstName = this.owner.getPhoneticGivenName();
    String phoneticLastName = this.owner.getPhoneticFamilyName();
    boolean familyFirst = isFamilyFirst(email, firstName, lastName);

    if ((TextUtils.isEmpty(email)) && 
      (TextUtils.isEmpty(firstName)) && 
      (TextUtils.isEmpty(lastName)) && 
      (AppUtils.isCjkLocale())) {
      familyFirst = false;
    }
    // Both rows are removed before they are re-added, so repeated calls do not add them twice.
    // Adding at index 0 and then 2 leaves one other row between them, so nameTable needs at least
    // one other child.
    nameTable.removeView(givenNameRow);
    nameTable.removeView(familyNameRow);
    String nameFirst;
    String nameLast;
    if (familyFirst) {
      nameFirst = firstName;
      nameLast = lastName;
      nameTable.addView(givenNameRow, 0);
      nameTable.addView(familyNameRow, 2);
    } else {
      nameFirst = lastName;
      nameLast = firstName;
      nameTable.addView(familyNameRow, 0);
      nameTable.addView(givenNameRow, 2);
    }

    // The edit fields always hold given and family names whatever the row order. The saved* copies
    // become the baseline for hasUnsavedChanges.
    givenNameField.setText(firstName);
    this.savedGivenName = firstName;

    familyNameField.setText(lastName);
    this.savedFamilyName = lastName;

    phoneticGivenField.setText(phoneticFirstName);
    this.savedPhoneticGivenName = phoneticFirstName;

    phoneticFamilyField.setText(phoneticLastName);
    this.savedPhoneticFamilyName = phoneticLastName;

    // The phonetic fields are made visible only when the language is Japanese and are never hidden
    // here, so otherwise they keep the visibility set in the layout.
    Locale currentLocale = Locale.getDefault();
    String langCode = currentLocale.getLanguage();
    if (langCode.equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
      phoneticGivenField.setVisibility(View.VISIBLE);
      phoneticFamilyField.setVisibility(View.VISIBLE);
    }

    // Uses the possibly swapped order chosen above, unlike the restore path in initViews, which
    // swaps by CJK locale.
    this.ownerFragment.setFirstName(nameFirst);
    this.ownerFragment.setLastName(nameLast);
    return familyFirst;
  }

  /**
   * Classifies the first non-empty value of email, first name and last name, in that order. When
   * all three are empty it returns true without calling NameClassifier.
   */
  private static boolean isFamilyFirst(String email, String firstName, String lastName)
  {
    if (TextUtils.isEmpty(email))
      email = firstName;
    if (TextUtils.isEmpty(email))
      email = lastName;
    if (TextUtils.isEmpty(email)) {
      return true;
    }
    return NameClassifier.isNeutral(email);
  }

  /**
   * The send-by-email checkbox and its baseline both come from the owner. populateFields must
   * already have run, since the notebook request below is sent from here.
   */
  private void populateSettings()
  {
    boolean sendByEmail = this.owner.isSendContactEmail();

    sendByEmailCheck.setChecked(sendByEmail);

    this.savedSendByEmail = sendByEmail;
    if ((!(BootstrapHelper.isEvernoteChina())) && (shareCheck != null))
    {
      // A shared owner turns the stored share flag on, but an owner that is not shared never turns
      // it off. The checkbox then shows the stored flag.
      if (owner.isShared())
      {
        SettingsStore.setProfileAllowShare(true);
      }

      shareCheck.setChecked(SettingsStore.getProfileAllowShare());
    }

    // Kept as the baseline that hasUnsavedChanges compares with owner.getHelloNotebook().
    this.ownerToken = this.owner.getHelloNotebook();
    applyNotebookSelection();
  }

  /**
   * Loads the chosen notebook by its guid; with an empty guid the default notebook is loaded instead.
   */
  final void applyNotebookSelection()
  {
    if (!TextUtils.isEmpty(this.ownerToken))
      this.tracker.requestContactByEmail(this.ownerToken);
    else
      this.tracker.requestContactList();
  }

  /**
   * Rebuilds the contact rows from attList and resets the phone, Twitter and email baselines to
   * match. Every field type ends up with at least one row, and a null value gives an empty row to
   * type into. attList and owner must be non-null.
   */
  void applySyncResult(AttributeList attList)
  {
    this.phones.clear();
    this.twitterAccounts.clear();
    this.emails.clear();

    contactFields.clearFields();
    this.savedUrl = null;
    this.savedTagline = null;
    // Type one holds the phone values, each added both as a row and to the phones baseline.
    if (attList.hasTypeOne()) {
      for (AttachmentItem attachmentItem : (List<AttachmentItem>)attList.getTypeOneList()) {
        this.contactFields.addField(ContactFieldType.PHONE, attachmentItem.getValue(), false);
        this.phones.add(attachmentItem.getValue());
      }
    } else {
      this.contactFields.addField(ContactFieldType.PHONE, null, false);
    }

    // Outside the China configuration, type-two values fill the Twitter rows, or one empty row is
    // added. In the China configuration any type-two values are added and then one more row
    // follows from type seven, which is empty if type seven is missing or blank.
    if (attList.hasTypeTwo()) {
      for (AttachmentItem attachmentItem : (List<AttachmentItem>)attList.getTypeTwoList()) {
        this.contactFields.addField(ContactFieldType.TWITTER, attachmentItem.getValue(), false);
        this.twitterAccounts.add(attachmentItem.getValue());
      }
    } else if (!(BootstrapHelper.isEvernoteChina()))
    {
      this.contactFields.addField(ContactFieldType.TWITTER, null, false);
    }
    if (BootstrapHelper.isEvernoteChina()) {
      AttachmentItem attachmentItem = attList.getTypeSeven();

      if ((attachmentItem != null) && (!TextUtils.isEmpty(attachmentItem.getValue())))
      {
        this.contactFields.addField(ContactFieldType.TWITTER, attachmentItem.getValue(), false);
        this.twitterAccounts.add(attachmentItem.getValue());
      } else {
        this.contactFields.addField(ContactFieldType.TWITTER, null, false);
      }
    }

    // Email values mark the profile as modified and then recompute the filled flag. canSaveProfile
    // reads the given-name field and the rows added so far, so the name must be filled before this
    // runs.
    if (attList.hasTypeZero()) {
      SettingsStore.setOwnerProfileModified(this.activity, true);

      for (AttachmentItem attachmentItem : (List<AttachmentItem>)attList.getTypeZeroList()) {
        this.contactFields.addField(ContactFieldType.EMAIL, attachmentItem.getValue(), false);
        this.emails.add(attachmentItem.getValue());
      }

      buildSyncResult();
    }
    else if (!isLoggedOut()) {
      this.contactFields.addField(ContactFieldType.EMAIL, null, false);
    }

    // URL and tagline come from the owner's nickname and note, not from attList. An empty value
    // keeps the baseline null and adds an empty row.
    if (!TextUtils.isEmpty(this.owner.getNickname()))
    {
      this.savedUrl = this.owner.getNickname();
      this.contactFields.addField(ContactFieldType.URL, this.savedUrl, false);
    }
    else {
      this.contactFields.addField(ContactFieldType.URL, null, false);
    }

    if (!TextUtils.isEmpty(this.owner.getNote()))
    {
      this.savedTagline = this.owner.getNote();
      this.contactFields.addField(ContactFieldType.TAGLINE, this.savedTagline, false);
    }
    else {
      this.contactFields.addField(ContactFieldType.TAGLINE, null, false);
    }
  }

  /**
   * Stores whether the form now meets canSaveProfile: a given name plus at least one email, phone
   * or Twitter value.
   */
  final void buildSyncResult()
  {
    SettingsStore.setProfileFilled(this.activity, canSaveProfile());
  }

  /** The owner or its attributes could not be loaded: the form stays as it is and says so. */
  final void onLoadFailed()
  {
    Toast.makeText(this.activity, R.string.owner_profile_load_failed, Toast.LENGTH_LONG).show();
  }

  /** Shows the notebook row (the one that holds its value) once the notebook that notes are saved to is known, also
   *  when the answer comes after another screen has replaced this page. */
  final void showNotebook()
  {
    ((View) this.notebookValue.getParent()).setVisibility(View.VISIBLE);
  }

  /** An account's e-mail was picked or dropped; a finished sync then leaves the notebook as chosen. */
  final void updateEmailSelection()
  {
    this.emailsChanged = true;
  }

  private void populateVersionInfo(ViewGroup parent)
  {
    // A versionName that still holds the build-number placeholder shows "local" as the build, for
    // example "1.2.3.local".
    String versionWithBuild = getAppVersion(activity, PeopleActivity.class)
      .replace("${env.BUILD_NUMBER}", "local");

    String version = versionWithBuild;
    String versionBuild = null;
    String[] components = TextUtils.split(versionWithBuild, "\\.");

    // Any number of parts other than four shows the whole version string with no build prefix; an
    // empty version name gives an empty version.
    if ((components != null) && (components.length == 4))
    {
      version = components[0] + "." + components[1] + "." + components[2];

      versionBuild = components[3];
      if (components[2].equals("0")) {
        version = components[0] + "." + components[1];
      }
    }

    String versionText = activity.getString(R.string.about_version) + version;
    String buildType = ReleaseProperties.getInstance().getBuildProperty(BuildKey.BUILD_TYPE);

    if (!TextUtils.isEmpty(buildType)) {
      versionText = versionText + "(" + buildType + ")";
    }

    if (versionBuild != null) {
      versionText = activity.getString(R.string.about_build) + versionBuild + " " + versionText;
    }

    TextView textView = (TextView)parent.findViewById(R.id.settings_version);
    textView.setText(versionText);

    // The long-press listener is attached only on builds that are not public.
    if (!(ReleaseProperties.getInstance().isPublicBuild())) {
      textView.setOnLongClickListener(new SettingsLongClickListener(this));
    }

    TextView copyrightText = (TextView)parent.findViewById(R.id.settings_copyright);

    copyrightText.setText(activity.getString(R.string.app_copyright));
  }

  /**
   * The package name comes from the ComponentName, which is the context's own package. If the
   * package cannot be found, an empty string is returned instead of throwing.
   */
  static String getAppVersion(Context context, Class activityToGetVersion)
  {
    String versionName = "";
    try {
      ComponentName componentName = new ComponentName(context, activityToGetVersion);
      PackageInfo packageInfo = context.getPackageManager()
        .getPackageInfo(componentName.getPackageName(), 0);
      versionName = packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return versionName;
  }

  /**
   * A different count counts as a change. Otherwise each current path must appear in the original
   * list, so order is ignored: ["a","b"] compared with ["b","a"] is unchanged.
   */
  final boolean hasPhotoChanges() {
    if (this.originalPhotoPaths.size() != this.photoPaths.size()) {
      return true;
    }
    for (String photoPath : (ArrayList<String>)this.photoPaths) {
      if (!this.originalPhotoPaths.contains(photoPath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares the form against the baseline from populateFields, applySyncResult or
   * captureFormState. Names are compared trimmed, and a null baseline matches an empty field.
   * Email, phone and Twitter lists are compared by size and membership, so order does not count,
   * and a null current list matches an empty baseline. URL and tagline are compared trimmed and
   * case-sensitively. The owner token is checked only when owner.hasHelloNotebook() is true.
   */
  private boolean hasUnsavedChanges() {
    // The photo check runs first, so a new avatar alone is enough to trigger a save.
    if (hasPhotoChanges()) {
      return true;
    }
    // A failed trimmed comparison still counts as unchanged when the baseline is null and the
    // field is empty, for example after an owner with no given name is loaded.
    if ((!StringUtils.equalsTrimmed(this.savedGivenName, givenNameField.getText().toString())) && ((this.savedGivenName != null) || (givenNameField.getText().length() != 0)))
    {
      return true;
    }if ((!StringUtils.equalsTrimmed(this.savedFamilyName, familyNameField.getText().toString())) && ((this.savedFamilyName != null) || (familyNameField.getText().length() != 0)))
    {
      return true;
    }if ((!StringUtils.equalsTrimmed(this.savedPhoneticGivenName, phoneticGivenField.getText().toString())) && ((this.savedPhoneticGivenName != null) || (phoneticGivenField.getText().length() != 0)))
    {
      return true;
    }if ((!StringUtils.equalsTrimmed(this.savedPhoneticFamilyName, phoneticFamilyField.getText().toString())) && ((this.savedPhoneticFamilyName != null) || (phoneticFamilyField.getText().length() != 0)))
    {
      return true;
    }SparseArray currentFields = this.contactFields.getValues();

    Collection emails = ContactContainer.valuesFor(currentFields, ContactFieldType.EMAIL);
    if (emails != null) {
      if ((emails.size() != this.emails.size()) || (!this.emails.containsAll(emails)))
      {
        return true;
      }
    }
    else if (!this.emails.isEmpty()) {
      return true;
    }

    Collection phones = ContactContainer.valuesFor(currentFields, ContactFieldType.PHONE);
    if (phones != null) {
      if ((phones.size() != this.phones.size()) || (!this.phones.containsAll(phones)))
      {
        return true;
      }
    }
    else if (!this.phones.isEmpty()) {
      return true;
    }

    Collection web = ContactContainer.valuesFor(currentFields, ContactFieldType.TWITTER);
    if (web != null) {
      if ((web.size() != this.twitterAccounts.size()) || (!this.twitterAccounts.containsAll(web)))
      {
        return true;
      }
    }
    else if (!this.twitterAccounts.isEmpty()) {
      return true;
    }

    String value = ContactContainer.firstValue(currentFields, ContactFieldType.URL);

    if (!StringUtils.equalsTrimmedCaseSensitive(value, this.savedUrl)) {
      return true;
    }

    value = ContactContainer.firstValue(currentFields, ContactFieldType.TAGLINE);

    if (!StringUtils.equalsTrimmedCaseSensitive(value, this.savedTagline)) {
      return true;
    }

    // Compared with the baseline set in initViews, populateSettings or captureFormState.
    if (this.savedSendByEmail != sendByEmailCheck.isChecked()) {
      return true;
    }

    // With no owner, or an owner without a notebook, the notebook is not checked and an otherwise
    // matching form counts as unchanged.
    if ((this.owner == null) || (!this.owner.hasHelloNotebook()))
      return false;
    // Example: the owner's notebook is "n1". A baseline of "" or "n2" counts as a change, and a
    // baseline of "n1" does not.
    if ((TextUtils.isEmpty(this.ownerToken)) || 
      (!this.owner.getHelloNotebook().equals(this.ownerToken))) {
      return true;
    }
    return false;
  }

  /**
   * saveProfile calls this before starting its thread, so the form as it is being saved becomes
   * the baseline and an identical save request right after it finds nothing to do.
   */
  private void captureFormState() {
    this.savedGivenName = givenNameField.getText().toString();
    this.savedFamilyName = familyNameField.getText().toString();
    this.savedPhoneticGivenName = phoneticGivenField.getText().toString();
    this.savedPhoneticFamilyName = phoneticFamilyField.getText().toString();

    // Copies the paths one by one, so later changes to photoPaths do not change this baseline.
    this.originalPhotoPaths.clear();
    for (String photoPath : (ArrayList<String>)this.photoPaths) {
      originalPhotoPaths.add(photoPath);
    }

    SparseArray currentFields = this.contactFields.getValues();

    this.emails = ContactContainer.valuesFor(currentFields, ContactFieldType.EMAIL);
    this.twitterAccounts = ContactContainer.valuesFor(currentFields, ContactFieldType.TWITTER);

    this.phones = ContactContainer.valuesFor(currentFields, ContactFieldType.PHONE);

    this.savedUrl = ContactContainer.firstValue(currentFields, ContactFieldType.URL);
    this.savedTagline = ContactContainer.firstValue(currentFields, ContactFieldType.TAGLINE);

    // ContactContainer may return null for a type with no values; an empty list keeps the size and
    // containsAll checks in hasUnsavedChanges from failing on null.
    if (this.emails == null) {
      this.emails = new ArrayList();
    }
    if (this.twitterAccounts == null) {
      this.twitterAccounts = new ArrayList();
    }
    if (this.phones == null) {
      this.phones = new ArrayList();
    }
    this.savedSendByEmail = sendByEmailCheck.isChecked();

    // owner must be non-null, which saveProfile ensures. Without a notebook the previous
    // ownerToken is kept.
    if (this.owner.hasHelloNotebook())
      this.ownerToken = this.owner.getHelloNotebook();
  }

  /**
   * Example: a given name "x" with one phone value returns true; an empty given name with an email
   * returns false. The name is not trimmed here, but saveProfile trims the field before calling
   * this.
   */
  private boolean canSaveProfile()
  {
    boolean hasInfo = (contactFields.hasValue(ContactFieldType.EMAIL)) || 
      (contactFields.hasValue(ContactFieldType.PHONE)) || 
      (contactFields.hasValue(ContactFieldType.TWITTER));

    return (hasInfo) && (!TextUtils.isEmpty(this.givenNameField.getText().toString()));
  }

  /**
   * Throws if an owner already exists, so an owner that is being edited is never replaced. The
   * creation is logged at error level.
   */
  public final void createOwner()
  {
    Log.e(TAG, "creating new owner");
    if (this.owner != null) {
      throw new UnsupportedOperationException(
        "mOwner must be null to create a new one");
    }
    this.owner = new HelloContact();
  }

  public final void setRefreshing(boolean isRefresh)
  {
    this.refreshing = isRefresh;
  }

  /**
   * Builds the attribute list from the form, using the same mapping applySyncResult reads back:
   * emails to type zero, phones to type one, and Twitter values to type seven in the China
   * configuration or type two otherwise. It also writes the URL and tagline into the owner, which
   * must be non-null.
   */
  public final AttributeList buildSyncResultList()
  {
    AttributeList attList = new AttributeList();

    SparseArray fields = contactFields.getValues();

    Collection emails = ContactContainer.valuesFor(fields, ContactFieldType.EMAIL);
    if (emails != null) {
      for (String email : (Collection<String>)emails) {
        attList.addTypeZero(AttributeList.createTypeZero(email));
      }

    }

    Collection phones = ContactContainer.valuesFor(fields, ContactFieldType.PHONE);
    if (phones != null) {
      for (String phone : (Collection<String>)phones) {
        attList.addTypeOne(AttributeList.createTypeOne(phone));
      }

    }

    Collection twitters = ContactContainer.valuesFor(fields, ContactFieldType.TWITTER);
    if (twitters != null) {
      // Read once before the loop, so every Twitter value in a call goes to the same type.
      boolean isCN = BootstrapHelper.isEvernoteChina();
      for (String twitter : (Collection<String>)twitters) {
        if (isCN)
          attList.add(AttributeList.createTypeSeven(twitter));
        else {
          attList.addTypeTwo(AttributeList.createTypeTwo(twitter));
        }
      }

    }

    String url = ContactContainer.firstValue(fields, ContactFieldType.URL);
    String tagline = ContactContainer.firstValue(fields, ContactFieldType.TAGLINE);

    // These setters change the owner itself, not only the returned list.
    this.owner.setNickname(url);
    this.owner.setNote(tagline);

    // Sources are visited in enum order. Only sources that are enabled and have a loaded connector
    // add their email and position.
    for (ContactSource source : ContactSource.values()) {
      if ((source.isEnabled()) && (source.getConnector() != null) && (source.getConnector().isLoaded())) {
        applySocialProfile(this.owner, attList, source);
      }
    }

    return attList;
  }

  /**
   * Only Facebook and LinkedIn emails are added, as type five and type four. If the contact has
   * neither organization nor title, any source fills whichever parts are non-empty. Otherwise only
   * LinkedIn can change them.
   */
  private static void applySocialProfile(HelloContact contact, AttributeList attList, ContactSource source) {
    SocialContact socialContact = SocialProfileStore.getDefaultProfile(source);
    if (socialContact != null) {
      String email = socialContact.getEmail();
      if (!TextUtils.isEmpty(email)) {
        if (source == ContactSource.FACEBOOK) {
          attList.add(AttributeList.createTypeFive(email));
        }
        else if (source == ContactSource.LINKEDIN) {
          attList.add(AttributeList.createTypeFour(email));
        }
      }

      CurrentPosition currentPosition = socialContact.getCurrentPosition();
      // Because visits follow enum order, the first source with a position fills an empty contact,
      // and later sources other than LinkedIn no longer change it.
      if (currentPosition != null) {
        if ((TextUtils.isEmpty(contact.getContactOrganization())) && (TextUtils.isEmpty(contact.getContactTitle())))
        {
          if (!TextUtils.isEmpty(currentPosition.company)) {
            contact.setContactOrganization(currentPosition.company);
          }
          if (!TextUtils.isEmpty(currentPosition.title))
            contact.setContactTitle(currentPosition.title);
        }
        else if ((source == ContactSource.LINKEDIN) && ((
          (!TextUtils.isEmpty(currentPosition.company)) || (!TextUtils.isEmpty(currentPosition.title))))) {
          // Both values are cleared before copying, so a LinkedIn position that has a title but no
          // company leaves the organization null. Example: organization "A" and a position with
          // only title "B" becomes null and "B".
          contact.setContactOrganization(null);
          contact.setContactTitle(null);

          if (!TextUtils.isEmpty(currentPosition.company)) {
            contact.setContactOrganization(currentPosition.company);
          }
          if (!TextUtils.isEmpty(currentPosition.title))
            contact.setContactTitle(currentPosition.title);
        }
      }
    }
  }

  /**
   * Calls avatarUploader.onComplete only when callbackPending is set and an uploader is present;
   * otherwise nothing happens.
   */
  public final void onNewProfileShown()
  {
    if ((this.callbackPending) && (avatarUploader != null))
      avatarUploader.onComplete();
  }

  /**
   * Compares numeric values, so PREMIUM and every level whose value is at least PREMIUM's return
   * true. level must be non-null.
   */
  static boolean isPremiumService(ServiceLevel level)
  {
    return level.getValue() >= ServiceLevel.PREMIUM.getValue();
  }

  /**
   * Posts a HomeRedirectRunnable that holds this object through handler with a 500 ms delay.
   */
  final void scheduleRefresh()
  {
    handler.postDelayed(new HomeRedirectRunnable(this), 500L);
  }

  /**
   * Trims the four name fields and writes them back, then hides the keyboard. It saves only when
   * hasUnsavedChanges finds a difference. A missing owner is created first, because
   * captureFormState and the save thread both need one.
   */
  final void saveProfile()
  {
    // Writing the trimmed text back means the comparison, the baseline and the saved names all use
    // trimmed values, and the user also sees the trimmed text.
    givenNameField.setText(givenNameField.getText().toString().trim());
    familyNameField.setText(familyNameField.getText().toString().trim());
    phoneticGivenField.setText(phoneticGivenField.getText().toString().trim());
    phoneticFamilyField.setText(phoneticFamilyField.getText().toString().trim());

    AppUtils.hideKeyboard(this.activity, this.givenNameField);
    if (hasUnsavedChanges()) {
      // The filled flag is recomputed on every save, so removing the last contact value or the
      // given name clears it.
      setRefreshing(true);
      if (canSaveProfile())
        SettingsStore.setProfileFilled(this.activity, true);
      else {
        SettingsStore.setProfileFilled(this.activity, false);
      }
      if (this.owner == null) {
        Log.e(TAG, "owner is empty");
        createOwner();
      }
      this.owner.setTitle(this.activity.getString(R.string.title_my_evernote_hello_profile));

      // The baseline is taken on this thread before the save thread starts, from the same widgets
      // the save is based on.
      captureFormState();

      EncounterSaver encounterSaver = new EncounterSaver(activity, new ProgressListener(this));

      // The save runs on a new plain thread, not on the UI thread; ProgressListener receives the
      // saver's progress.
      new Thread(new SaveProfileRunnable(this, encounterSaver)).start();
    }
  }

  public final void showAvatar() {
    profileContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Created on first use and reused afterwards, so every caller gets the same PhotoListListener.
   */
  public final ResultsCallback getPictureCallback()
  {
    if (this.pictureCallback == null) {
      this.pictureCallback = new PhotoListListener(this);
    }
    return this.pictureCallback;
  }

  public final void bindSocialAccount(ContactSource contactSource, ProfilePhotoCallback callback)
  {
    ProfileSectionsRegistry.requestOwnerInfo(contactSource, callback);
  }

  /**
   * A null or empty account list passes null. Otherwise only names that EmailChecker accepts are
   * kept, and the HashSet drops duplicates. Accounts whose names are not emails give an empty set
   * rather than null.
   */
  @Override
  public void onAccountsUpdated(Account[] accounts)
  {
    Log.i(TAG, "Account list update detected");
    Set emails = null;
    if (accounts != null)
    {
      if (accounts.length == 0) {
        emails = null;
      } else {
        emails = new HashSet(accounts.length);
        for (Account account : accounts) {
          if (EmailChecker.isEmail(account.name)) {
            emails.add(account.name);
          }
        }
      }
    }
    updateEmailAddresses(emails);
  }

  @Override
  public final void onPhotoLoaded(Bitmap photo, String badge)
  {
    // Posted before the photo is checked, so it runs even when photo is null.
    this.activity.runOnUiThread(new RetakePhotoRunnable(this));

    if (photo != null) {
      File avatar = BitmapUtils.createProfilePicFile();

      // Only a successful PNG save replaces photoPaths with the new file and posts the badge
      // toast. updateAvatarPath is not called here, and a failed save leaves photoPaths as it was.
      if (BitmapUtils.savePngToFile(photo, avatar)) {
        String path = avatar.getAbsolutePath();
        this.photoPaths.clear();
        this.photoPaths.add(path);

        this.activity.runOnUiThread(new ToastRunnable(this, badge));
      }
    }
  }
}
