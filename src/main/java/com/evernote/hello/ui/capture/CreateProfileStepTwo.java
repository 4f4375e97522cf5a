/*
 * Runs the second profile step: a form for first and last name, e-mail, phone, Twitter handle and
 * an avatar, filled from saved state, from step one's argument bundle or from a stored social
 * profile. When step one sets a pending network, onResume clears the form and starts a lookup by
 * the stored profile's e-mail through SocialProfileCallback. The avatar can come from the camera
 * (request 1001), a cropped gallery pick (request 1002) or a social service via
 * LoadProfilePhotoRunnable. Done runs SaveProfileClickListener, and saveProfileInBackground starts
 * SaveProfileRunnable on its own thread; avatarPaths is the state these helpers share with the
 * fragment.
 */
package com.evernote.hello.ui.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.CurrentPosition;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.widgets.CrossfadeDrawable;
import com.evernote.hello.ui.widgets.PhotoPickerDialogBuilder;
import com.evernote.hello.ui.widgets.PhotoPickerListener;
import com.evernote.hello.ui.widgets.TwitterEditText;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.network.CheckFailedException;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.FontCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as both the avatar's click listener and the photo picker's listener; the helper classes
 * it builds all receive this fragment and call back into its package-private methods.
 */
public class CreateProfileStepTwo extends ActionBarFragment implements View.OnClickListener, PhotoPickerListener {

    static final String logTag = CreateProfileStepTwo.class.getSimpleName();
    /**
     * Created only in modify mode in createContentView, so it stays null in the plain fill-in
     * flow.
     */
    private ProfileStepTwoHandler taskCallback = null;

    private Typeface headingTypeface;
    private Typeface bodyTypeface;
    private ImageLoader imageCache;
    /**
     * Null unless SettingsStore reports modify steps when the view is created.
     */
    ContactSyncHandler taskRunner;
    /**
     * -1 means no network to load. Step one sets a network code through setPendingNetwork before
     * adding the fragment, and onResume consumes it once.
     */
    private int pendingNetwork = -1;
    /**
     * Holds avatar file paths. Writes go through the synchronized wrapper, and onSaveInstanceState
     * copies it while holding the list's own lock, as iterating the wrapper requires.
     */
    List avatarPaths = Collections.synchronizedList(new ArrayList<String>());
    HelloContact user = null;
    EditText lastNameInput, firstNameInput, emailInput, phoneInput, twitterInput;

    public CreateProfileStepTwo() {
        markHostManaged();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.create_profile_step_2, root, false);
        headingTypeface = FontCache.getRobotoRegular(activity);
        bodyTypeface = FontCache.getRobotoBold(activity);

        firstNameInput = (EditText) contentView.findViewById(R.id.first_name);
        lastNameInput = (EditText) contentView.findViewById(R.id.last_name);
        emailInput = (EditText) contentView.findViewById(R.id.email);
        phoneInput = (EditText) contentView.findViewById(R.id.phone);
        twitterInput = (EditText) contentView.findViewById(R.id.twitter);
        // Only the hint and icon change; getTwitterHandle still prefixes the value with '@'.
        if (BootstrapHelper.isEvernoteChina()) {
          twitterInput.setHint(R.string.weibo_hint);
          twitterInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_icn_weibo_idle_gray, 0, 0, 0);
        }
        avatarView = (ImageView) contentView.findViewById(R.id.avatar);
        overlayView = contentView.findViewById(R.id.overlay);

        overlayView.setOnTouchListener(new ConsumeTouchStepTwoListener(this)); // Blocks touches while loading
        avatarView.setOnClickListener(this);

        // Must follow the findViewById calls above, because restoreState writes into those inputs.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        ((TextView) contentView.findViewById(R.id.avatar_label)).setTypeface(headingTypeface);
        ((TextView) contentView.findViewById(R.id.your_info_label)).setTypeface(bodyTypeface);
        ((TextView) contentView.findViewById(R.id.first_name)).setTypeface(bodyTypeface);
        ((TextView) contentView.findViewById(R.id.last_name)).setTypeface(bodyTypeface);
        ((TextView) contentView.findViewById(R.id.email)).setTypeface(headingTypeface);
        ((TextView) contentView.findViewById(R.id.phone)).setTypeface(headingTypeface);
        ((TwitterEditText) contentView.findViewById(R.id.twitter)).setTypeface(headingTypeface);

        // showAvatar builds its CrossfadeDrawable from this loader, so avatars can only be shown
        // after this line has run.
        imageCache = new ImageLoader(PeopleApp.getAppContext());

        // pendingNetwork must already be set here for the network-specific avatar label; step one
        // sets it before committing the transaction.
        if (SettingsStore.isModifySteps(activity)) {
            taskCallback = new ProfileStepTwoHandler(this);
            taskRunner = new ContactSyncHandler(taskCallback);
            taskRunner.requestCustomCommand(1003, (Object) null);
            ContactSource network = ContactSource.fromCode(pendingNetwork);
            // Network-specific avatar label
            if (network != null && network.getProfileSection() != null && network.getProfileSection().getDescription() != null) {
                ((TextView) contentView.findViewById(R.id.avatar_label)).setText(network.getProfileSection().getDescription());
            }
        }
        // The fragment arguments (step one's prefill) are applied only when there is no saved
        // instance state, so they do not overwrite what the user had typed.
        if (savedInstanceState == null && getArguments() != null) {
            restoreState(getArguments());
        }

        // Adds Done again each time the view is created.
        addDoneAction();

        return contentView;
    }

    private void addDoneAction() {
        ActionItem done = new ActionItem(activity.getString(R.string.action_bar_done), true);
        done.setOnClickListener(new SaveProfileClickListener(this));
        getActionBar().addItem(done);
    }

    /** Returns true if the first name and a phone number or e-mail are entered. */
    final boolean hasRequiredFields() {
        // Whitespace-only text counts as empty because of trim. Example: first name "Ann", e-mail
        // "  ", phone "555" gives true; any e-mail or phone with an empty first name gives false.
        return (!TextUtils.isEmpty(emailInput.getText().toString().trim()) || !TextUtils.isEmpty(phoneInput.getText().toString().trim())) && !TextUtils.isEmpty(firstNameInput.getText().toString().trim());
    }

    final String getTwitterHandle() {
        String twitterHandle = twitterInput.getText().toString().trim();
        if ((twitterHandle.length() == 1) && twitterHandle.startsWith("@")) {
            twitterHandle = "";
        } else if ((twitterHandle.length() > 0) && (!twitterHandle.startsWith("@"))) {
            twitterHandle = "@" + twitterHandle;
        }
        return twitterHandle;
    }

    /**
     * A missing key yields null, and setText(null) empties that field, so a partial bundle clears
     * the other inputs.
     */
    private void restoreState(Bundle data) {

        firstNameInput.setText(data.getString(CreateProfileStepOne.BUNDLE_FIRST_NAME));
        lastNameInput.setText(data.getString(CreateProfileStepOne.BUNDLE_LAST_NAME));
        emailInput.setText(data.getString(CreateProfileStepOne.BUNDLE_EMAIL));
        phoneInput.setText(data.getString(CreateProfileStepOne.BUNDLE_PHONE));
        twitterInput.setText(data.getString(CreateProfileStepOne.BUNDLE_TWITTER));

        // A new list is assigned rather than the old one cleared, so anything still holding the
        // old list no longer sees changes.
        avatarPaths = Collections.synchronizedList(new ArrayList<String>());
        List<String> tmpList = data.getStringArrayList(CreateProfileStepOne.BUNDLE_AVATAR_PATH);
        if (tmpList != null) {
            avatarPaths.addAll(tmpList);
        }
    }

    /**
     * Only takes effect if called before the view is created and onResume runs; -1 disables the
     * network load.
     */
    public final void setPendingNetwork(int pendingNetworkCode) {
        pendingNetwork = pendingNetworkCode;
    }

    /**
     * Hiding the bar's items takes Done out of reach while the overlay blocks touches. The overlay
     * stays until a caller passes false.
     */
    final void showLoadingOverlay(boolean loading) {
        if (loading) {
            overlayView.setVisibility(View.VISIBLE);
            getActionBar().hideItemsInBar();
            getActionBar().showProgress();
        } else {
            overlayView.setVisibility(View.GONE);
            getActionBar().hideProgress();
            getActionBar().showItemsInBar();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        // Field text is saved as typed, except Twitter, which is saved normalized. super.onSaveInstanceState() runs
        // after the values are written.
        state.putString(CreateProfileStepOne.BUNDLE_FIRST_NAME, firstNameInput.getText().toString());
        state.putString(CreateProfileStepOne.BUNDLE_LAST_NAME, lastNameInput.getText().toString());
        state.putString(CreateProfileStepOne.BUNDLE_EMAIL, emailInput.getText().toString());
        state.putString(CreateProfileStepOne.BUNDLE_PHONE, phoneInput.getText().toString());
        state.putString(CreateProfileStepOne.BUNDLE_TWITTER, getTwitterHandle());
        List<String> list;
        // The copy is made under the list's lock so no other thread changes it mid-copy.
        synchronized (avatarPaths) {
            list = new ArrayList<String>(avatarPaths);
        }
        // The cast holds because list was built as an ArrayList just above.
        state.putStringArrayList(CreateProfileStepOne.BUNDLE_AVATAR_PATH, (ArrayList<String>) list);
        super.onSaveInstanceState(state);
    }

    /**
     * Empties every input and resets the avatar to the placeholder through showAvatar's null
     * branch.
     */
    private void clearFields() {
        firstNameInput.setText(null);
        lastNameInput.setText(null);
        emailInput.setText(null);
        phoneInput.setText(null);
        twitterInput.setText(null);
        showAvatar(avatarView, (List) null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Network path: with no connection the step is left through onBackPressed and nothing is
        // cleared.
        if (pendingNetwork != -1) {
            try {
                verifyNetwork();
            } catch (CheckFailedException e) {
                Toast.makeText(activity, "You're not connected to internet", Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
                return;
            }
            clearFields();
            showLoadingOverlay(true);
            ContactSource network = ContactSource.fromCode(pendingNetwork);
            // Reset before searching so that a later run of onResume() does not repeat the search.
            pendingNetwork = -1; // reset network
            // With a stored profile, SocialProfileCallback receives the search by its e-mail.
            // Without one, RefreshStepTwoRunnable is posted to the UI thread.
            SocialContact defaultProfile = SocialProfileStore.getDefaultProfile(network);
            if (defaultProfile != null) {
                String debugMessage = "searchUserByProfileUrl: " + defaultProfile.getEmail();
                SocialProfileCallback callback = new SocialProfileCallback(this);
                network.getSearchClient().loadByEmail(defaultProfile.getEmail(), callback);
            } else {
                activity.runOnUiThread(new RefreshStepTwoRunnable(this));
            }
        } else if (!SettingsStore.isModifySteps(activity) && TextUtils.isEmpty(firstNameInput.getText())) {
            AppUtils.showKeyboardDelayed(activity, firstNameInput);
        }
        // Runs on every resume, including after clearFields in the network branch, so an empty
        // e-mail is refilled with the default account's address.
        if (TextUtils.isEmpty(emailInput.getText())) {
            emailInput.setText(AccountStore.getInstance().getDefaultAccount().getUserEmailAddress());
        }
    }

    /**
     * Sources are compared by code: Facebook adds a type-five entry and LinkedIn a type-four entry
     * for the profile e-mail, and any other source adds none. Company and title are copied only
     * when non-empty.
     */
    final void applySocialProfile(HelloContact adapter, AttributeList contactFlags, ContactSource type) {
        SocialContact profile = SocialProfileStore.getDefaultProfile(type);
        if (profile != null) {
            String email = profile.getEmail();
            if (!TextUtils.isEmpty(email)) {
                if (type.getCode() == ContactSource.FACEBOOK.getCode()) {
                    contactFlags.add(AttributeList.createTypeFive(email));
                } else if (type.getCode() == ContactSource.LINKEDIN.getCode()) {
                    contactFlags.add(AttributeList.createTypeFour(email));
                }
            }
            CurrentPosition position = profile.getCurrentPosition();
            if (position != null) {
                if (!TextUtils.isEmpty(position.company)) {
                    adapter.setContactOrganization(position.company);
                }
                if (!TextUtils.isEmpty(position.title)) {
                    adapter.setContactTitle(position.title);
                }
            }
            // only add avatar if there isn't one on the user
            if (avatarPaths.isEmpty() && profile.getPhoto().getSocialNetwork() != ContactSource.ADDRESSBOOK && !profile.getPhoto().isDefault()) {
                // The bitmap is written to a new file, which also recycles it; only a non-empty
                // path is kept.
                Bitmap avatar = profile.getPhoto().loadBitmap();
                if (avatar != null) {
                    String avatarPicPath = saveBitmapToFile(avatar);
                    if (!TextUtils.isEmpty(avatarPicPath)) {
                        avatarPaths.add(avatarPicPath);
                    }
                }
            }
        }
    }

    /**
     * Starts saving the profile on a background thread.
     */
    final void saveProfileInBackground() {
        // The overlay is shown before the thread starts so no touch or Done press reaches the form
        // during the save. It uses a plain new Thread, not the app executor.
        showLoadingOverlay(true);
        AppUtils.hideKeyboard(activity, firstNameInput);
        SaveProfileRunnable saveRunnable = new SaveProfileRunnable(this);
        Thread saveThread = new Thread(saveRunnable);
        saveThread.start();
    }

    ImageView avatarView;
    private View overlayView;

    /**
     * Each path's cached thumbnail is removed before loading. An existing CrossfadeDrawable is
     * reused; a new one takes the view's measured size, which is 0 before the view is measured.
     */
    public final void showAvatar(ImageView view, List avatars) {
        Drawable drawable = view.getDrawable();
        if (avatars != null && !avatars.isEmpty()) {
            for (String avatar : (List<String>) avatars) {
                ImageLoader.removeThumbnail(avatar);
            }

            CrossfadeDrawable crossDrawable;
            if (drawable instanceof CrossfadeDrawable) {
                // Reuse the existing crossfade drawable
                crossDrawable = (CrossfadeDrawable) drawable;
            } else {
                crossDrawable = new CrossfadeDrawable(imageCache, view.getMeasuredWidth(), view.getMeasuredHeight(), false);
                view.setImageDrawable(crossDrawable);
            }
            crossDrawable.setImages(avatars);
            crossDrawable.nextDelay();
            crossDrawable.requestLoad(true);

        } else {
            // A null or empty list shows the placeholder.
            view.setImageResource(R.drawable.contact_placeholder);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera lock is given back for every camera result.
        if (requestCode == 1001) {
            SingleShotCameraActivity.unlockCamera();
        }
        // A null intent (for example a cancelled pick) changes nothing, though the camera lock was
        // already released above.
        if (data != null) {
            switch (requestCode) {
                case 1001:
                    // A non-empty path replaces any previous avatar, leaving exactly one entry.
                    String tmpPhotoPath = data.getStringExtra("PICTURE_PATH_EXTRA");
                    if (!TextUtils.isEmpty(tmpPhotoPath)) {
                        avatarPaths.clear();
                        avatarPaths.add(tmpPhotoPath);
                        showAvatar(avatarView, avatarPaths);
                    }
                    break;
                case 1002:
                    // The cropped picker returns the bitmap itself in the "data" extra; it is
                    // saved as a file so avatarPaths always holds paths.
                    SoftReference<Bitmap> photoRef = new SoftReference<Bitmap>(data.<Bitmap>getParcelableExtra("data"));
                    if (photoRef.get() != null) {
                        String contactImagePath = saveBitmapToFile(photoRef.get());
                        if (!TextUtils.isEmpty(contactImagePath)) {
                            avatarPaths.clear();
                            avatarPaths.add(contactImagePath);
                            showAvatar(avatarView, avatarPaths);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new profile picture file. It returns the
     * absolute path only when compress succeeds, otherwise null. The bitmap is recycled in every
     * case, so callers must not use it after this call. Flush and close errors are ignored.
     */
    static String saveBitmapToFile(Bitmap avatar) {
        File imagePath = BitmapUtils.createProfilePicFile();

        FileOutputStream fos = null;
        String picPath = null;
        try {
            fos = new FileOutputStream(imagePath);
            boolean compressed = avatar.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if (compressed) {
                picPath = imagePath.getAbsolutePath();
            }
        } catch (FileNotFoundException ignored) {
            // No file to write to; no path is returned
        } finally {
            if (avatar != null) {
                avatar.recycle();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return picPath;
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.avatar:
                AppUtils.hideKeyboard(activity, firstNameInput);
                // The picker calls back onPhotoOptionSelected on this fragment.
                new PhotoPickerDialogBuilder(activity, this, null).setItemMapEnabled(true).setPeopleOnly(true).show();
                break;
        }
    }

    @Override
    public final void onPhotoOptionSelected(int which, ContactSource service) {
        switch (which) {

            case 0:
                // The camera opens only when tryLockCamera() returns true. Otherwise the choice is
                // ignored.
                if (SingleShotCameraActivity.tryLockCamera()) {
                    Intent intent = new Intent(activity, SingleShotCameraActivity.class);
                    intent.putExtra("INITIAL_CAMERA_EXTRA", true);
                    // Request code 1001 matches onActivityResult's camera branch, which also
                    // releases the lock taken here.
                    startActivityForResult(intent, 1001);
                }
                break;
            case 1:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                // Asks the picker for a square 300 by 300 crop returned inline, read back under
                // request 1002.
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1002);
                break;
            case 2:
                try {
                    // A null service does nothing. A failed network check shows the exception's
                    // message and never raises the overlay.
                    if (service != null) {
                        verifyNetwork();
                        showLoadingOverlay(true);
                        // Runs on the shared app executor; the overlay stays up until a caller
                        // passes false to showLoadingOverlay.
                        PeopleApp.getExecutor().execute(new LoadProfilePhotoRunnable(this, service));
                    }
                } catch (CheckFailedException e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // nothing
                break;
        }
    }
}
