/*
 * Base for a profile screen section. attach records the fragment weakly and lets the subclass
 * build its views, and start, setActive and detach forward to onShow, onActiveChanged and onHide.
 * requestOwnerInfo fetches the owner's contact for the section's ContactSource. It loads the
 * contact in the background when the source's connector is loaded and the network is up, and
 * otherwise passes the request to the connector with this section's handler.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Profile section view.
 */
public abstract class ProfileSection {
  final static String logTag = ProfileSection.class.getSimpleName();

  ProfilePhotoCallback callback = null;
  private WeakReference fragmentRef;
  /**
   * Application context, so the section holds no activity.
   */
  private Context context = PeopleApp.getAppContext();
  private Handler handler = new ProfilePhotoHandler(this, (byte) 0);

  protected final Context getContext() {
    return context;
  }

  protected final BaseFragment getFragment() {
    if (fragmentRef != null) {
      return (BaseFragment) fragmentRef.get();
    }

    return null;
  }

  /***
   * Abstract members
   */

  protected abstract void setupViews(ViewGroup page);

  protected abstract void onShow();

  protected abstract void onHide();

  protected abstract void onActiveChanged(boolean active);

  public abstract String getName();

  public abstract String getDescription();

  protected abstract void onSelectedChanged(boolean selected);

  public abstract ContactSource getSource();

  /**
   * UI functionality
   */

  public void attach(ViewGroup page, BaseFragment fragment, SocialProfileData owner,
      Handler handler, int messageWhat) {
    AppUtils.assertMainThread();
    this.fragmentRef = new WeakReference(fragment);
    // The fragment is stored first so subclasses can read getFragment inside setupViews.
    setupViews(page);
  }

  public void start() {
    onShow();
  }

  public final void setActive(boolean active) {
    onActiveChanged(active);
  }

  public static void reset() {
  }

  public void detach() {
    onHide();
  }


  /**
   * Data block
   */

  public final void requestOwnerInfo(ProfilePhotoCallback callback, int contactId) {
    // Stored on both branches, although the offline branch never calls it here.
    this.callback = callback;
    // Load the owner info in the background only when logged in and online
    if (getSource().getConnector().isLoaded() && !com.evernote.sdk.ui.helper.AppUtils
        .isNetworkUnavailable(PeopleApp.getAppContext())) {
      SocialContact profile;
      // -1 asks for the source's default profile instead of a contact id.
      if (contactId == -1) {
        profile = SocialProfileStore.getDefaultProfile(getSource());
      } else {
        profile = getSource().getContact((long) contactId);
      }
      if (profile != null) {
        PeopleApp.getExecutor().submit(new ProfilePhotoLoader(this, profile));
      } else {
        // Not found: the callback gets nulls at once, on the calling thread, and no loader is
        // started.
        if (this.callback != null) {
          String message = "Owner info for " + getSource().name() + " not found";
          this.callback.onPhotoLoaded(null, null);
        }
      }
    } else {
      // Offline or connector not loaded: the connector posts its result to this section's handler;
      // getFragment may be null if the fragment was collected.
      getSource().getConnector().postResultTo(getFragment(), handler, contactId);
    }
  }
}
