/*
 * Shows a list of image files as swipeable pages with a strip of scaled thumbnails, and lets the
 * user replace the current image with a camera shot, a square crop from an image picker, or a
 * photo fetched from a contact source. The paths list is the single source of truth: loadBitmaps
 * scales each path into thumbnails, populateThumbnails turns those into tappable views, and
 * setupSwiper builds the page adapter. Camera and picker results arrive in onActivityResult, and
 * contact photos arrive in onPhotoLoaded; both rewrite paths, set hasChanged and rebuild the
 * views. onPause then hands the final path list to whichever host-activity callback applies, and
 * every flag survives recreation through matching bundle keys in onSaveInstanceState and
 * restoreState.
 */
package com.evernote.hello.ui.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.social.profilescreen.ProfilePhotoCallback;
import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.hello.ui.widgets.PhotoPickerListener;
import com.evernote.hello.ui.widgets.SmoothSwiper;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.network.CheckFailedException;
import com.evernote.sdk.util.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own PhotoPickerListener and ProfilePhotoCallback, so picker choices come
 * back into onPhotoOptionSelected and contact photos come back into onPhotoLoaded.
 */
public class PictureViewFragment extends ActionBarFragment
                                 implements ProfilePhotoCallback, PhotoPickerListener
{
    private static final String TAG = PictureViewFragment.class.getSimpleName();
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null, and each use below checks for null first.
     */
    private ResultsCallback saveCallback;
    private ContactPickedCallback pickerCallback;
    private EntityIdsCallback encounterCallback;
    private HorizontalScrollView thumbScroll;
    private ViewGroup thumbField;

    /**
     * Read once by setupActionBar when the view is created, so changing it later has no effect on
     * the current action bar.
     */
    private boolean retakeVisible = true;
    private boolean deleteVisible = true;
    private boolean frontCamera = false;
    boolean useSocialNetworks = false;
    boolean ownerProfile = false;
    /**
     * -1 means no encounter; restoreState uses the same default when the key is absent.
     */
    long encounterId = -1L;

    private boolean attachmentsEditing = false;

    /**
     * One swiper page per file path; it is also the lock for every edit, and restoreState may
     * replace it with the bundle's list.
     */
    ArrayList paths = new ArrayList<>();
    /**
     * Scaled bitmaps built from paths in order; paths that fail to load are skipped, so a
     * thumbnail's position can differ from its path's index.
     */
    List thumbnails = new ArrayList<>();
    /**
     * Index into paths that camera and picker results overwrite; an index at or past the end
     * appends instead.
     */
    int currentIndex;
    private boolean fromEncounter;
    private boolean showRemoveItem;
    SmoothSwiper swiper;
    ActionItem photoItem;
    SocialProfileData profileScreen;
    /**
     * Set by any successful result; onPause reports paths only while it is true.
     */
    boolean hasChanged;
    private boolean fromSocialNetwork;

    public PictureViewFragment() {
        this(null);
    }

    /**
     * Copies the entries into this fragment's own list, so later edits never touch the caller's
     * list; null gives an empty list.
     */
    public PictureViewFragment(List<String> filePathList) {
        if (filePathList != null) {
            for (String filePath: filePathList) {
                paths.add(filePath);
            }
        }
    }

    public final void setUseSocialNetworks() {
        useSocialNetworks = true;
    }

    public final void setOwnerProfile() {
        ownerProfile = true;
    }

    public final void setEncounterId(long encounterId) {
        this.encounterId = encounterId;
    }

    public final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public final void setFromEncounter() {
        fromEncounter = true;
    }

    public final void setShowRemoveItem() {
        this.showRemoveItem = true;
    }

    public final void setAttachmentsEditing() {
        this.attachmentsEditing = true;
    }

    public final void setProfileScreen(SocialProfileData profile) {
        this.profileScreen = profile;
    }

    /**
     * With retake hidden, photoItem is never created and stays null.
     */
    public final void hideRetakeButton() {
        retakeVisible = false;
    }

    public final void hideDeleteButton() {
        deleteVisible = false;
    }

    public final void setFrontCamera(boolean isFrontCamera) {
        this.frontCamera = isFrontCamera;
    }

    /**
     * Views are removed before their bitmaps are recycled, so nothing draws a recycled bitmap; the
     * list itself is emptied later by loadBitmaps.
     */
    private void clearThumbnails() {
        thumbField.removeAllViews();
        for (Bitmap bitmap: (List<Bitmap>)thumbnails) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle outBundle) {
        if (paths != null) {
            // Each key here must match the one read in restoreState, or the value falls back to
            // its default after recreation.
            outBundle.putStringArrayList("BUNDLE_PATH_ARRAY", paths);
            outBundle.putInt("BUNDLE_CURRENT_INDEX", currentIndex);
            outBundle.putBoolean("BUNDLE_FROM_ENCOUNTER", fromEncounter);
            outBundle.putBoolean("BUNDLE_ATTACHMENTS_EDITING", attachmentsEditing);
            outBundle.putBoolean("BUNDLE_RETAKE_VISIBLE", retakeVisible);
            outBundle.putBoolean("BUNDLE_DELETE_VISIBLE", deleteVisible);
            outBundle.putBoolean("BUNDLE_HAS_CHANGED", hasChanged);
            outBundle.putLong("BUNDLE_ENCOUNTER_ID", encounterId);
            outBundle.putBoolean("BUNDLE_USE_SOCIAL_NETWORKS", useSocialNetworks);
            outBundle.putBoolean("BUNDLE_IS_OWNER_PROFILE", ownerProfile);
            outBundle.putBoolean("BUNDLE_IS_FROM_SOCIAL_NETWORK", fromSocialNetwork);
            outBundle.putBoolean("BUNDLE_SHOW_REMOVE_ITEM", showRemoveItem);
            outBundle.putBoolean("BUNDLE_IS_FRONT_CAMERA", frontCamera);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // For each of the three interfaces, a host that lacks it leaves the matching callback
        // null, and that kind of result is then not delivered.
        if (activity instanceof ResultsCallback) {
            saveCallback = (ResultsCallback) activity;
        } else {
            String error = activity.getLocalClassName() + " doesn't implement " + ResultsCallback.class.getSimpleName();
        }
        if (activity instanceof EntityIdsCallback) {
            encounterCallback = (EntityIdsCallback) activity;
        } else {
            String error = activity.getLocalClassName() + " doesn't implement " + EntityIdsCallback.class.getSimpleName();
        }
        if (activity instanceof ContactPickedCallback) {
            pickerCallback = (ContactPickedCallback) activity;
        } else {
            String error = activity.getLocalClassName() + " doesn't implement " + ContactPickedCallback.class.getSimpleName();
        }
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restoring first matters because createView reads deleteVisible, retakeVisible, paths
            // and currentIndex.
            restoreState(savedInstanceState);
        }
        return createView(inflater, parent);
    }


    private View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.picture_view_profile, parent, false);
        view.findViewById(R.id.back).setOnTouchListener(new PictureViewTouchListener(this));

        setupActionBar();
        // These fields must be assigned before refreshThumbnails, which uses them all.
        thumbField = (ViewGroup) view.findViewById(R.id.thumb_field);
        thumbScroll = (HorizontalScrollView) view.findViewById(R.id.thumb_scroll);
        swiper = (SmoothSwiper) view.findViewById(R.id.view_swiper);
        swiper.setOnScreenSwitchListener(new PictureViewPageListener(this));
        if (paths != null) {
            refreshThumbnails();
            // The index is only highlighted when it is in range for the path list.
            if (paths.size() > currentIndex) {
                highlightThumbnail(currentIndex);
            }
        }
        return(view);
    }

    private void restoreState(Bundle savedInstanceState) {
        ArrayList<String> pathArray = savedInstanceState.getStringArrayList("BUNDLE_PATH_ARRAY");
        // A bundle without the list keeps the paths passed to the constructor.
        if (pathArray != null) {
            paths = pathArray;
        }
        currentIndex = savedInstanceState.getInt("BUNDLE_CURRENT_INDEX");
        fromEncounter = savedInstanceState.getBoolean("BUNDLE_FROM_ENCOUNTER");
        attachmentsEditing = savedInstanceState.getBoolean("BUNDLE_ATTACHMENTS_EDITING");
        retakeVisible = savedInstanceState.getBoolean("BUNDLE_RETAKE_VISIBLE");
        deleteVisible = savedInstanceState.getBoolean("BUNDLE_DELETE_VISIBLE");
        hasChanged = savedInstanceState.getBoolean("BUNDLE_HAS_CHANGED");
        encounterId = savedInstanceState.getLong("BUNDLE_ENCOUNTER_ID", -1L);
        useSocialNetworks = savedInstanceState.getBoolean("BUNDLE_USE_SOCIAL_NETWORKS");
        ownerProfile = savedInstanceState.getBoolean("BUNDLE_IS_OWNER_PROFILE");
        fromSocialNetwork = savedInstanceState.getBoolean("BUNDLE_IS_FROM_SOCIAL_NETWORK");
        showRemoveItem = savedInstanceState.getBoolean("BUNDLE_SHOW_REMOVE_ITEM");
        frontCamera = savedInstanceState.getBoolean("BUNDLE_IS_FRONT_CAMERA");
    }

    /**
     * Keeps the selected thumbnail third from the left, since each thumbnail takes a quarter of
     * the width. For example, index 5 in an 800-pixel view scrolls to (5-2)*800/4 = 600; indices 0
     * and 1 scroll to the start.
     */
    void scrollThumbsTo(int currentPaytleIndex) {
        if (currentPaytleIndex < 2) {
            thumbScroll.smoothScrollTo(0, 0);
        } else {
            int actualScrollToIndex = currentPaytleIndex - 2;
            // a quarter of the scroll view's width per thumbnail
            thumbScroll.smoothScrollTo(actualScrollToIndex * thumbScroll.getWidth() / 4, 0);
        }
    }


    /**
     * Posts the dialog task on the UI thread; a null item comes from runNoAction. Nothing happens
     * while no activity is attached.
     */
    void postItemAction(ActionItem calledItem) {
        if (activity != null) {
            RemoveAllPhotosDialogTask dialogTask = new RemoveAllPhotosDialogTask(this, calledItem);
            activity.runOnUiThread(dialogTask);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();

        if (deleteVisible) {
            // The delete item and the photo item each get a listener that holds this fragment, so
            // clicks route back here.
            final ActionItem delete = new ActionItem(R.drawable.action_bar_delete_icon_selector);
            delete.setOnClickListener(new PictureItemClickListener(this, delete));
            actionBar.addItem(delete);
        }

        if (retakeVisible) {
            photoItem = new ActionItem(R.drawable.action_bar_photo_icon_selector);
            photoItem.setOnClickListener(new ShowPickerClickListener(this));
            actionBar.addItem(photoItem);
        }
    }

    final PhotoPickerListener asPictureCaptureListener() {
        return this;
    }

    /**
     * Hides the pages and action-bar items and shows progress while the contact photo loads;
     * passing this means the result comes back through onPhotoLoaded. onPause restores the bar.
     */
    private void onPinFound(ContactSource contact) {
        if (pickerCallback != null) {
            swiper.setVisibility(View.GONE);
            getActionBar().hideItemsInBar();
            getActionBar().showProgress();
            pickerCallback.onContactPicked(contact, this);
        }
    }

    private void runNoAction() {
        postItemAction(null);
    }

    private void launchPicker() {
        // The crop extras ask for a square 300x300 image returned inline as a bitmap in the "data"
        // extra, which onActivityResult handles under request code 501.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        //For square crop
        intent.putExtra("crop", "true");
        // output resolution
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        //For Square crop;
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 501);
    }

    /**
     * The camera opens only if tryLockCamera succeeds; the matching unlockCamera is in
     * onActivityResult for request code 1001. The current index is passed as PICTURE_PATH_EXTRA,
     * and the returned PICTURE_PATH_EXTRA replaces the path at that index.
     */
    private void launchCamera() {
        boolean launched = SingleShotCameraActivity.tryLockCamera();
        if (launched) {
            Intent iSngleShot = new Intent(activity, SingleShotCameraActivity.class);
            iSngleShot.putExtra("INITIAL_CAMERA_EXTRA", this.frontCamera);
            iSngleShot.putExtra("PICTURE_PATH_EXTRA", String.valueOf(currentIndex));
            startActivityForResult(iSngleShot, 1001);
        }
    }

    /**
     * The action bar is restored here because onPinFound hides its items and shows progress.
     * Results go out only when hasChanged is set. When editing attachments, an empty path list is
     * reported through onAllUnlinked instead of onIdsSelected.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // hasChanged is not cleared here, so results are reported again on every later pause.
        getActionBar().hideProgress();
        getActionBar().showItemsInBar();
        if (hasChanged) {
            if (attachmentsEditing) {
                if (encounterCallback != null) {
                    if (paths != null && !paths.isEmpty()) {
                        encounterCallback.onIdsSelected(encounterId, paths);
                    } else {
                        encounterCallback.onAllUnlinked(encounterId);
                    }
                }
            } else if (saveCallback != null) {
                saveCallback.onResults(paths, fromSocialNetwork);
            }
        }
        if (fromEncounter) {
            // Only encounter-launched views ask PeopleActivity to keep its back stack.
            PeopleActivity.setKeepBackStack(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        Handler handler = new Handler();
        // Runs PeopleHideTask 50 ms after resume instead of immediately.
        handler.postDelayed(new PeopleHideTask(this), 50);

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Frees the thumbnail bitmaps when their views go away.
        clearThumbnails();
    }

    /**
     * The swiper stays hidden while bitmaps, thumbnail views and the adapter are rebuilt in that
     * order, because the later steps depend on the earlier ones.
     */
    final void refreshThumbnails() {
        swiper.setVisibility(View.GONE);
        loadBitmaps();
        populateThumbnails();
        setupSwiper();
        swiper.setVisibility(View.VISIBLE);
    }

    private void loadBitmaps() {
        clearThumbnails();
        synchronized(thumbnails) {
            thumbnails.clear();
            int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            // Thumbnails are a fifth of the display width, e.g. 1080 / 5 = 216 pixels square.
            int thumbnailSize = displayWidth / 5;

            // Locks are taken in the order thumbnails, then paths.
            synchronized (paths) {
                for (String path : (ArrayList<String>)paths) {
                    Bitmap bitmap = BitmapUtils.loadScaledBitmap(path, thumbnailSize, thumbnailSize);
                    if (bitmap != null) {
                        thumbnails.add(bitmap);
                    }
                }
            }
        }
    }

    private void setupSwiper() {
        int scrollPadding = activity.getResources().getDimensionPixelSize(R.dimen.picture_view_swiper_padding);
        swiper.setAdapter(new PictureAdapter(this, scrollPadding));
        swiper.setCurrentPage(currentIndex);
    }

    /**
     * The view is cleared before its bitmap is recycled so it won't draw a recycled bitmap. A
     * drawable that is not a BitmapDrawable throws on the cast and is left in place untouched.
     */
    static void recycleImage(ImageView view) {
        try {
            BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
            view.setImageBitmap(null);
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        } catch (ClassCastException ex) {
            //ignore
        }
    }

    private void populateThumbnails() {
        thumbField.removeAllViews();
        // Fewer than two thumbnails hides the strip, but the views are still built and highlighted
        // below.
        if (thumbnails == null || thumbnails.size() < 2) {
            thumbField.setVisibility(View.GONE);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        for (final Bitmap bitmap : (List<Bitmap>)thumbnails) {
            View view = inflater.inflate(R.layout.pic_thumbnail_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new PagePreviewClickListener(this, bitmap));
            thumbField.addView(view);
        }
        highlightThumbnail(currentIndex);
    }

    /**
     * Index is a child position in the strip, so it matches path order only when every path
     * loaded; an out-of-range index leaves every thumbnail unhighlighted.
     */
    void highlightThumbnail(int index) {
        int childCount = thumbField.getChildCount();
        for (int idx = 0; idx < childCount; idx++) {
            View v = thumbField.getChildAt(idx);
            if (idx == index) {
                v.setBackgroundResource(R.drawable.pic_view_highlited);
            } else {
                v.setBackgroundResource(R.drawable.pic_view);
            }
        }
    }

    /** Deletes the photo's file and its cached thumbnail. */
    final void deletePhoto(String path) {
        // The result of the delete is ignored; the cached thumbnail for the path is dropped either
        // way.
        new File(path).delete();
        logPath(path);
    }

    private void logPath(String msg) {
        // Removes the path's entry from ImageLoader's thumbnail cache.
        ImageLoader.removeThumbnail(msg);
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlocking comes before the result check, so a cancelled capture also releases the lock
        // taken in launchCamera.
        if (requestCode == 1001) {
            SingleShotCameraActivity.unlockCamera();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 501:
                    // Picker result: the returned bitmap is written as a quality-100 JPEG to a new
                    // profile picture file. The path is stored only if compression succeeds, and a
                    // missing file leaves paths unchanged.
                    final SoftReference<Parcelable> ref = new SoftReference<Parcelable>(data.getParcelableExtra("data"));
                    if (ref.get() != null) {
                        Bitmap bitmap = (Bitmap) ref.get();
                        File pictureFile = BitmapUtils.createProfilePicFile();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(pictureFile);
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                synchronized (paths) {
                                    if (currentIndex < paths.size()) {
                                        paths.set(currentIndex, pictureFile.getAbsolutePath());
                                    } else {
                                        paths.add(pictureFile.getAbsolutePath());
                                    }
                                }
                            }
                        } catch (FileNotFoundException ex) {
                        }
                        finally {
                            // Flushing and closing the stream, then recycling the bitmap, run
                            // whether or not the write succeeded.
                            try {
                                if (fos != null) {
                                    fos.flush();
                                    fos.close();
                                }
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            } catch (IOException ex) {
                            }
                        }
                    }
                    break;
                case 1001:
                    // A null path from the camera leaves paths unchanged.
                    String resultPath = data.getStringExtra("PICTURE_PATH_EXTRA");
                    synchronized (paths) {
                        if (resultPath != null) {
                            if (currentIndex < paths.size()) {
                                paths.set(currentIndex, resultPath);
                            } else {
                                paths.add(resultPath);
                            }
                        }
                    }
            }
            // Any OK result is marked changed and refreshed, even if no path was stored.
            // fromSocialNetwork is cleared because this image came from the device.
            hasChanged = true;
            fromSocialNetwork = false;
            refreshThumbnails();
        }
    }

    @Override
    public final void onPhotoOptionSelected(int which, ContactSource pin) {
        // 0 opens the camera, 1 the picker, 2 fetches the contact's photo after verifyNetwork
        // passes (a failed check is shown as a toast), and 3 goes to runNoAction. Any other value
        // is ignored.
        switch(which) {
            case 0:
                launchCamera();
                break;
            case 1:
                launchPicker();
                break;
            case 2:
                if (pin != null) {
                    try {
                        verifyNetwork();
                        Log.i(TAG, "get avatar from: " + pin.name());
                        onPinFound(pin);
                    } catch (CheckFailedException ex) {
                        Toast.makeText(PeopleApp.getAppContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 3:
                runNoAction();
                break;
        }
    }

    @Override
    public final void onPhotoLoaded(Bitmap bitmap, String profileUrl) {
        // The refresh task is queued before the bitmap is checked, so it runs for both outcomes.
        activity.runOnUiThread(new PictureViewRefreshTask(this));
        if (bitmap != null) {
            File outFile = BitmapUtils.createProfilePicFile();
            // A saved contact photo replaces the whole list with one PNG path and is flagged as
            // from a social network for onResults. If saving fails, paths and flags stay as they
            // were.
            if (BitmapUtils.savePngToFile(bitmap, outFile)) {
                String path = outFile.getAbsolutePath();
                paths.clear();
                paths.add(path);
                hasChanged = true;
                fromSocialNetwork = true;
                activity.runOnUiThread(new PictureViewToastTask(this, profileUrl));

            }
        } else {
            // A null bitmap only removes the progress indicator.
            activity.runOnUiThread(new HideProgressTask(this));
        }
    }
}
