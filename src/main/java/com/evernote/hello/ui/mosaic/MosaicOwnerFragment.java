package com.evernote.hello.ui.mosaic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.ProfileProvider;
import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.profile.NotebookSelectionListener;
import com.evernote.hello.ui.widgets.CrossfadeDrawable;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.cache.ImageLoader;

import java.util.List;

/**
 * The home screen: hosts the people mosaic (MosaicPresenter) over the owner's profile and settings
 * page (ProfileScreenView) and switches between the two.
 */
public class MosaicOwnerFragment extends BaseFragment
        implements ScreenListener, View.OnClickListener, ProfileProvider {
    private MosaicPresenter mosaic;
    private ProfileScreenView profile;
    private View progress;
    private boolean showingProfile = false;
    String firstName;
    String lastName;
    List avatarPaths;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mosaic_owner, container, false);
        progress = root.findViewById(R.id.owner_progress);
        int tab = profile == null ? 0 : profile.getCurrentTab();
        mosaic = new MosaicPresenter(activity, getFragmentManager(), this, this);
        profile = new ProfileScreenView(activity, getFragmentManager(), this, this);
        profile.createView(root, savedInstanceState);
        mosaic.createView(root);
        mosaic.setupDisplay();
        root.findViewById(R.id.profile_tab).setOnClickListener(this);
        root.findViewById(R.id.settings_tab).setOnClickListener(this);
        root.findViewById(R.id.social_tab).setOnClickListener(this);
        root.findViewById(R.id.support_tab).setOnClickListener(this);
        // Back from a page that replaced this one (terms, privacy ...) returns to the profile page on its tab.
        if (showingProfile) {
            dismiss();
            profile.selectTab(tab);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        profile.resumeProfile();
        mosaic.refresh();
        // The notebook picked on NotebookFragment comes back through the activity to this tag.
        ((PeopleActivity) activity).addNotebookTag(getTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        mosaic.onPause();
        profile.onShow(showingProfile);
        ((PeopleActivity) activity).removeNotebookTag(getTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (profile != null) {
            profile.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (profile != null) {
            profile.unregisterAccountListener();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK) {
            profile.onActivityResult(requestCode, data);
        } else {
            // a cancelled picture still gives back the camera and ends the pending picture
            profile.onActivityResult(requestCode, null);
        }
    }

    /** Back from the profile page returns to the mosaic. */
    @Override
    public boolean consumeBackPress() {
        if (showingProfile) {
            onRetry();
            return true;
        }
        return false;
    }

    /** Opens the profile and settings page. */
    @Override
    public void dismiss() {
        showingProfile = true;
        mosaic.setVisible(false);
        profile.setContentVisible(true);
        profile.onNewProfileShown();
    }

    /** Leaves the profile page for the mosaic. */
    @Override
    public void onRetry() {
        if (showingProfile) {
            showingProfile = false;
            profile.setContentVisible(false);
            profile.onShow(false);
        }
        mosaic.setVisible(true);
        mosaic.showMosaic();
        // A source turned on or off in the permissions page: the calendar tile reads the events again.
        if (SettingsStore.getUseEventsModified()) {
            mosaic.onComplete();
        }
    }

    @Override
    public void onDialogClick(int which) {
        dismiss();
    }

    /** The page's tab buttons, and the permissions row of the settings tab. */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_tab:
                profile.selectTab(0);
                break;
            case R.id.settings_tab:
                profile.selectTab(1);
                break;
            case R.id.support_tab:
                profile.selectTab(2);
                break;
            case R.id.social_tab:
                profile.selectTab(3);
                break;
            default:
                profile.selectTab(4);
                break;
        }
    }

    @Override
    public NotebookSelectionListener getProfileController() {
        return profile.getHeaderListener();
    }

    public final boolean isShowingProfile() {
        return showingProfile;
    }

    public final void setFirstName(String name) {
        firstName = name;
    }

    public final void setLastName(String name) {
        lastName = name;
    }

    public final void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    public final void setProgressVisible(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the list's photos in turn (which the avatar then opens in the picture viewer), or clears the image when there is none. */
    public final void showAvatar(ImageView image, List paths) {
        if (paths == null || paths.isEmpty()) {
            clearAvatar(image);
        } else {
            CrossfadeDrawable avatar = new CrossfadeDrawable(new ImageLoader(activity), image.getWidth(), image.getHeight(), false);
            image.setImageDrawable(avatar);
            avatar.setImages(paths);
            avatar.requestLoad(true);
        }
    }

    public final void updateAvatar(List paths) {
        avatarPaths = paths;
    }

    public static void clearAvatar(ImageView image) {
        if (image != null) {
            image.setImageDrawable(null);
        }
    }
}
