/*
 * Listens to the encounter save started by SaveContactRunnable. Once the saved id is known, it
 * reads that runnable's two flags to decide which social profile sources to mark. All UI work is
 * then posted to the activity's UI thread.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.sdk.util.EncounterListener;

final class SaveCallbackHandler
  implements EncounterListener
{
  final SaveContactRunnable outer;

  SaveCallbackHandler(SaveContactRunnable saveContactRunnable)
  {
    outer = saveContactRunnable;
  }
  
  @Override
  public final void onDone()
  {
    outer.fragment.activity.runOnUiThread(new OnSaveCompleteRunnable(this));
  }
  
  @Override
  public final void onSaved(long encounterId)
  {
    // The two flags are independent and both may apply: updateAllSources clears deletion marks and
    // requests an update from every source for the id, while updateAddressBook does the same for
    // the address book source alone.
    if (outer.updateAllSources)
    {
      SocialProfileStore.clearAllDeleted(encounterId);
      SocialProfileStore.markAllForUpdate(encounterId);
    }
    if (outer.updateAddressBook)
    {
      SocialProfileStore.clearDeleted(ContactSource.ADDRESSBOOK, encounterId);
      SocialProfileStore.markForUpdate(ContactSource.ADDRESSBOOK, encounterId);
    }
    // The refresh is posted only after the store marks are set, so it starts with them already in
    // place.
    outer.fragment.activity.runOnUiThread(new OnRefreshRunnable(this));
  }
}
