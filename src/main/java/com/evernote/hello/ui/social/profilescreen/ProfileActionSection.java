/*
 * Gives a profile section what an action needs. It holds weak links to the owning profile data and
 * a handler, the message code to post to that handler, and a source id and timestamp that are set
 * after attach. attach records the owner and handler before the base attach builds the views, and
 * detach clears the source id and timestamp again.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evernote.hello.contact2.CurrentPosition;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.encounter.ContactCallback;
import com.evernote.sdk.util.StringUtils;

import java.lang.ref.WeakReference;

public abstract class ProfileActionSection extends ProfileSection implements ContactCallback {

  private static final String TAG = ProfileActionSection.class.getSimpleName();
  /**
   * Held weakly, like the owner below, so the section keeps neither alive; getOwner and the
   * handler lookup can yield null once they are collected.
   */
  private WeakReference handlerRef;
  /**
   * -1 means attach gave no code, and sendMessage then posts nothing.
   */
  private int messageWhat = -1;
  private WeakReference ownerRef;
  private String sourceId;
  private long timestamp = -1;

  protected final void sendMessage() {
    if (handlerRef.get() != null && messageWhat != -1) {
      Handler h = (Handler) handlerRef.get();
      h.obtainMessage(messageWhat).sendToTarget();
    }
  }

  protected final SocialProfileData getOwner() {
    if (ownerRef != null) {
      return (SocialProfileData) ownerRef.get();
    }

    return null;
  }

  /**
   * The name the sections search the networks for: the owner's name.
   */
  final String getContactName() {
    return getOwner() != null ? getOwner().getName() : null;
  }

  protected final String getSourceId() {
    return sourceId;
  }

  protected final long getTimestamp() {
    return timestamp;
  }

  /**
   * True when there is nothing to compare: a null position, or an empty title and company.
   * Otherwise true only when an owner exists and both its job title and company pass
   * StringUtils.equalsTrimmedIgnoreCase against the position.
   */
  protected boolean matchesContact(CurrentPosition position) {
    return position == null || (TextUtils.isEmpty(position.title) && TextUtils.isEmpty(
        position.company)) ||
        (getOwner() != null && StringUtils
            .equalsTrimmedIgnoreCase(getOwner().getJobTitle(), position.title) &&
            StringUtils.equalsTrimmedIgnoreCase(getOwner().getCompany(), position.company));
  }

  /**
   * UI functionality
   */

  @Override
  public final void attach(ViewGroup page, BaseFragment fragment, SocialProfileData owner,
      Handler handler, int messageWhat) {
    // Stored before super.attach because that call runs setupViews, so subclasses can already use
    // getOwner there.
    this.ownerRef = new WeakReference(owner);
    this.handlerRef = new WeakReference(handler);
    this.messageWhat = messageWhat;
    super.attach(page, fragment, owner, handler, messageWhat);
  }

  public final void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public final void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public final void detach() {
    // The base detach runs onHide first; the owner and handler references stay, and only the
    // per-use values are reset.
    super.detach();

    sourceId = null;
    timestamp = -1;
  }

  /***
   * Abstract members
   */

  /**
   * Returns activity intent
   */
  public abstract Intent createIntent(Context context, SocialContact contact);

  public abstract String getUrl();
}
