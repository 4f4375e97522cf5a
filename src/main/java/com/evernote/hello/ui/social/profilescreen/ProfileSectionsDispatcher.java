package com.evernote.hello.ui.social.profilescreen;

import android.os.Handler;
import android.view.ViewGroup;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.BaseFragment;

/**
 * Broadcasts events to the action sections of all enabled {@link ContactSource} values.
 */
public final class ProfileSectionsDispatcher {

  /**
   * Every enabled action section gets the same handler and message code 300.
   * ProfileActionSection.sendMessage posts that code back to this handler.
   */
  public static void attachAll(ViewGroup page, BaseFragment fragment, SocialProfileData owner,
      Handler handler) {
    // Pass attachment events to all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getActionSection()
            .attach(page, fragment, owner, handler, 300);
      }
    }
  }

  /**
   * Every method here visits sources in ContactSource declaration order and skips disabled ones. A
   * disabled source therefore never receives attach, start, detach or updates.
   */
  public static void startAll() {
    // Pass start events to all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getActionSection().start();
      }
    }
  }

  /**
   * The same id goes to every enabled section. null clears it.
   */
  public static void setSourceIdAll(String sourceId) {
    // Update sourceId for all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getActionSection().setSourceId(sourceId);
      }
    }
  }

  /**
   * -1 is the value detach restores, meaning no timestamp.
   */
  public static void setTimestampAll(long timestamp) {
    // Update TS for all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getActionSection().setTimestamp(timestamp);
      }
    }
  }

  public static void detachAll() {
    // Pass detach events to all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getActionSection().detach();
      }
    }
  }

  /**
   * Forwards to ProfileSection.setActive, which calls each section's onActiveChanged.
   */
  public static void setActiveAll(boolean active) {
    // Pass activity change event to all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getActionSection().setActive(active);
      }
    }
  }

  public static void resetAll() {
    // Pass reset events to all ProfileSection objects
    for (ContactSource source : ContactSource.values()) {
      if (source.isEnabled()) {
        source.getActionSection();
        ProfileActionSection.reset();
      }
    }
  }
}
