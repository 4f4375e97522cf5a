package com.evernote.hello.ui.social.profilescreen;

import android.os.Handler;
import android.view.ViewGroup;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.BaseFragment;

/**
 * Aggregate screen. It forwards attach and start to the profile section of every enabled
 * ContactSource. Its own hooks do nothing, and its descriptive getters return null.
 */
public final class ProfileSectionsRegistry extends SocialNetworkScreen {

  @Override
  protected final void setupViews(ViewGroup parent) {
    // Do nothing
  }

  @Override
  public final void attach(ViewGroup page, BaseFragment fragment, SocialProfileData owner,
      Handler handler, int messageWhat) {
    // This screen is attached before any section. Sections follow in ContactSource declaration
    // order, and disabled sources are skipped.
    super.attach(page, fragment, owner, handler, messageWhat);
    // Pass attachment events to all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getProfileSection().attach(page, fragment, owner, handler, messageWhat);
      }
    }
  }

  @Override
  protected final void onShow() {
    // Do nothing
  }

  @Override
  public final void start() {
    super.start();
    // Pass start events to all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getProfileSection().start();
      }
    }
  }

  @Override
  protected final void onHide() {
    // Do nothing
  }

  @Override
  protected final void onActiveChanged(boolean active) {
    // Do nothing
  }

  @Override
  public final String getName() {
    return null;
  }

  @Override
  public final String getDescription() {
    return null;
  }

  @Override
  protected final void onSelectedChanged(boolean selected) {
    // Do nothing
  }

  @Override
  public final String getUnlinkMessage() {
    return null;
  }

  @Override
  public final ContactSource getSource() {
    return null;
  }

  /**
   * Delegates to the source's own profile section. source must not be null.
   */
  public static void requestOwnerInfo(ContactSource source, ProfilePhotoCallback callback) {
    source.getProfileSection().requestOwnerInfo(callback);
  }
}
