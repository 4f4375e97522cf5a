/*
 * Handles the encounter screen's asynchronous results, switching on msg.what and mostly unpacking
 * a Result whose data, and sometimes error field, carries the payload. The main path starts at
 * case 96, which binds the loaded encounter and requests its details with code 101. Case 101
 * reloads the profile and, if it has content, starts a SearchRequest whose results arrive as case
 * 301, where profiles are merged and synced to the address book. Other cases fill the encounter
 * list, related people, related notes and note references, and show or dismiss dialogs. All state
 * lives in fields of the shared fragment, and every message runs on the looper thread the handler
 * was created on.
 */
package com.evernote.hello.ui.encounter;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.NoteRef;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.MergedProfile;
import com.evernote.hello.contact2.ProfileTasks;
import com.evernote.hello.contact2.SearchRequest;
import com.evernote.hello.ui.adapters.AttachmentAdapter;
import com.evernote.hello.ui.adapters.ListItem;
import com.evernote.hello.ui.adapters.PeopleAdapter;
import com.evernote.hello.ui.adapters.Person;
import com.evernote.hello.ui.adapters.RelatedNotesAdapter;
import com.evernote.sdk.Result;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

final class EncounterHandler extends Handler {
    final EncounterFragment fragment;

    EncounterHandler(EncounterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored; this only delegates to the single-argument constructor.
     */
    EncounterHandler(EncounterFragment fragment, byte b) {
        this(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message msg) {
        // hasNotes is cleared only by case 104, and morePending is set only by case 96.
        boolean hasNotes = true;
        boolean morePending = false;
        switch (msg.what) {
        // On success with data, the encounter and its id are stored and pushed to
        // profileScreenManager, then details and a thumbnail are requested. On success without
        // data, the photo is requested again while the clock is before nextRefreshTime, and the
        // type 3 dialog stays open. A failed or null result, or a retry after that time, dismisses
        // the dialog.
        case 96: {
            Result r = (Result)msg.obj;
            if ((r != null) && r.isOk()) {
                if (r.data != null) {
                    Contact encounter = (Contact)r.data;
                    this.fragment.encounter = encounter;
                    this.fragment.encounterId = encounter.getContactId();
                    this.fragment.profileScreenManager.setSourceIdAll(encounter.getSource());
                    this.fragment.profileScreenManager.setTimestampAll(this.fragment.encounterId);
                    this.fragment.bindEncounter();

                    this.fragment.syncer.requestAddEncounter(101, encounter.getContactId(), null);
                    this.fragment.syncer.requestThumbnailForEncounter(this.fragment.encounter.getContactId());
                } else {
                    if (SystemClock.elapsedRealtime() < this.fragment.nextRefreshTime) {
                        // Created only once, so repeated empty results do not stack dialogs.
                        if (this.fragment.dialog == null) {
                            this.fragment.dialog = this.fragment.createDialog(3, (String)null);
                            this.fragment.dialog.show();
                        }
                        this.fragment.syncer.requestPhotoForEncounter(this.fragment.encounterId);
                        morePending = true;
                    }
                }
            }

            if ((!morePending) && (this.fragment.dialog != null)) {
                this.fragment.dialog.dismiss();
                this.fragment.dialog = null;
            }
            break;
        }
        // The first contact in the list is dropped and the rest are added, so a list of three adds
        // two. Adapters for each encounter are created only when missing, so repeated messages
        // reuse them. Each added encounter is queued for upload and titled with the mime_image
        // string.
        case 98: {
            Result r = (Result)msg.obj;
            if ((r != null) && r.isOk() && (r.data != null)) {
                List<Contact> data = (List<Contact>)r.data;
                if ((data != null) && !data.isEmpty()) {
                    data.remove(0);
                    if (!data.isEmpty()) {
                        // Counted down once per message that still has encounters after the first
                        // is dropped; LatchAwaiter waits on this latch.
                        this.fragment.loadLatch.countDown();
                        Calendar cal = Calendar.getInstance();
                        for (Contact encounter : data) {
                            cal.setTimeInMillis(encounter.getTimestamp());
                            long encounterId = encounter.getContactId();
                            if (this.fragment.attachmentViews.get(encounterId) == null) {
                                this.fragment.attachmentViews.put(encounterId,
                                        new AttachmentAdapter(this.fragment.activity,
                                                this.fragment,
                                                this.fragment.bitmapHelper));
                            }
                            if (this.fragment.relatedPeopleViews.get(encounterId) == null) {
                                this.fragment.relatedPeopleViews.put(encounterId,
                                        new PeopleAdapter(this.fragment.activity,
                                                this.fragment.bitmapHelper));
                            }
                            if (this.fragment.relatedNotesViews.get(encounterId) == null) {
                                this.fragment.relatedNotesViews.put(encounterId,
                                        new RelatedNotesAdapter(this.fragment.activity,
                                                this.fragment));
                            }
                            this.fragment.contactAdapter.addItem(new ListItem(encounter));
                            this.fragment.contactAdapter.notifyDataSetChanged();
                            this.fragment.requestEncounterUpload(encounter);
                            this.fragment.syncer.requestSetContactTitle(encounterId, this.fragment.activity.getString(R.string.mime_image));
                        }
                    }
                }
            }

            // -1 means no pending encounter. It is reset below so the scroll or hide happens only
            // once. The delayed ScrollToEncounterRunnable hides progress after 1000 ms.
            if (this.fragment.pendingEncounterId != -1L) {
                if (this.fragment.pendingEncounterId == this.fragment.encounterId) {
                    this.fragment.hideProgress();
                } else {
                    // A position of -1 hides progress at once instead of scheduling the scroll.
                    int pos = this.fragment.contactAdapter.getPosition(this.fragment.pendingEncounterId);
                    if (pos != -1) {
                        this.fragment.encounterList.postDelayed(new ScrollToEncounterRunnable(this, pos), 1000L);
                    } else {
                        this.fragment.hideProgress();
                    }
                }
                this.fragment.pendingEncounterId = -1L;
            } else {
                this.fragment.hideProgress();
            }
            break;
        }
        // Details are replaced only on success with non-null data; otherwise the previous details
        // stay. The profile is reloaded and aggregated in every case, and pending avatars are
        // applied only once an encounter is loaded.
        case 101: {
            Result r = (Result)msg.obj;
            if ((r != null)
                    && r.isOk()
                    && (r.data != null)) {
                AttributeList details = (AttributeList)r.data;
                if (details != null) {
                    this.fragment.encounterDetails = details;
                }
            }
            this.fragment.loadProfileFromEncounter();
            this.fragment.reloadAggregated();
            if (this.fragment.encounter != null
                    && this.fragment.pendingAvatars != null
                    && !this.fragment.pendingAvatars.isEmpty()) {
                this.fragment.updateAvatars(this.fragment.pendingAvatars);
                this.fragment.headerRetakePhoto.setVisibility(View.GONE);
                this.fragment.retakePhotoView.setVisibility(View.GONE);
                this.fragment.notifyProfileChanged();
            }
            // isSaving stays true only while contactSaveTask runs, and case 301 clears it. Without
            // content nothing is saved and the views are refreshed at once.
            this.fragment.isSaving = false;
            if (this.fragment.profileState.hasContent()) {
                this.fragment.isSaving = true;
                // Tagged with the encounter id so case 301 can tell whether the results still
                // belong to the current encounter; results are posted to the fragment's handler.
                this.fragment.contactSaveTask = new SearchRequest();
                Long tag = Long.valueOf(this.fragment.encounterId);
                this.fragment.contactSaveTask.setTag(tag);
                this.fragment.contactSaveTask.start(this.fragment.profileState,
                        tag.longValue());
                this.fragment.contactSaveTask.postResultsTo(this.fragment.handler);
            } else {
                this.fragment.refreshViews();
            }
            break;
        }
        // Here r.error carries the encounter Contact and r.data the related contacts. Items are
        // set only when that encounter already has a people adapter, and a non-empty list is
        // re-sent as message 105, so it is handled after the current message returns.
        case 103: {
            Result r = (Result)msg.obj;
            if ((r != null) && r.isOk()) {
                Contact encounter = (Contact)r.error;
                if (r.data != null) {
                    List<Contact> contacts = (List<Contact>)r.data;
                    long encounterId = encounter.getContactId();
                    PeopleAdapter peopleAdapter = (PeopleAdapter)this.fragment.relatedPeopleViews.get(encounterId);
                    List<Person> items;
                    if (peopleAdapter != null) {
                        items = EncounterFragment.buildRelatedPeople(contacts, encounter);
                        if ((items != null) && !items.isEmpty()) {
                            peopleAdapter.setItems(items);
                            peopleAdapter.notifyDataSetChanged();
                            this.obtainMessage(105, items).sendToTarget();
                        }
                    }
                }
            }
            break;
        }
        // Only people whose display name avatarLoader.acquire accepts are added. The compareAndSet
        // lets only the first non-empty batch start a LatchAwaiter on the app executor.
        case 105: {
            this.fragment.pendingItems = (List<Person>)msg.obj;
            if (this.fragment.pendingItems != null && !this.fragment.pendingItems.isEmpty()) {
                List<Person> items = new ArrayList<Person>();
                for (Person person : this.fragment.pendingItems) {
                    if (this.fragment.avatarLoader.acquire(person.getDisplayName())) {
                        items.add(person);
                    }
                }

                if (!items.isEmpty()) {
                    this.fragment.relatedPeopleAdapter.addPeople(items);
                    this.fragment.relatedPeopleAdapter.notifyDataSetChanged();

                    if (fragment.loaded.compareAndSet(false, true)) {
                        PeopleApp.getExecutor().execute(new LatchAwaiter(this));
                    }
                }
            }
            break;
        }
        // Reverses case 105: each person whose display name avatarLoader.release accepts is
        // removed, with a refresh after each removal.
        case 106: {
            Result r = (Result)msg.obj;
            if ((r != null) && r.isOk()) {
                Contact encounter = (Contact)r.error;
                if (r.data != null) {
                    List<Contact> contacts = (List<Contact>)r.data;
                    List<Person> items = EncounterFragment.buildRelatedPeople(contacts, encounter);
                    if (items != null) {
                        for (Person person : items) {
                            if (this.fragment.avatarLoader.release(person.getDisplayName())) {
                                this.fragment.relatedPeopleAdapter.removePerson(person);
                                this.fragment.relatedPeopleAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            break;
        }
        // Here r.error carries the encounter id as a Long. A null result leaves the id at -1 and
        // validEncounter true. For the encounter on screen, the notes list or the no-notes text is
        // shown; for any other encounter, only its list item is checked, or unchecked when it has
        // no notes.
        case 104: {
            Result r = (Result)msg.obj;
            long encounterId = -1L;
            boolean validEncounter = true;
            if (r != null) {
                encounterId = ((Long)r.error).longValue();
                validEncounter = encounterId == this.fragment.encounterId;
            }
            if ((r != null) && r.isOk() && (r.data != null)) {
                List<NoteRef> refs = (List<NoteRef>)r.data;
                if (!refs.isEmpty()) {
                    RelatedNotesAdapter relatedNotesAdapter = (RelatedNotesAdapter)this.fragment.relatedNotesViews.get(encounterId);
                    if (relatedNotesAdapter != null) {
                        relatedNotesAdapter.setItems(refs);
                    }
                    if (validEncounter) {
                        this.fragment.relatedNotesProgress.setVisibility(View.GONE);
                        this.fragment.relatedNotesTitle.setVisibility(View.GONE);
                        this.fragment.noRelatedNotesText.setVisibility(View.GONE);
                        this.fragment.relatedNotesText.setVisibility(View.VISIBLE);
                        this.fragment.relatedNotesList.setVisibility(View.VISIBLE);
                    } else {
                        this.fragment.contactAdapter.setItemChecked(encounterId, true);
                    }
                } else {
                    hasNotes = false;
                }
            } else {
                hasNotes = false;
            }
            if (!hasNotes) {
                if (validEncounter) {
                    this.fragment.relatedNotesProgress.setVisibility(View.GONE);
                    this.fragment.relatedNotesTitle.setVisibility(View.GONE);
                    this.fragment.noRelatedNotesText.setVisibility(View.VISIBLE);
                    this.fragment.relatedNotesText.setVisibility(View.GONE);
                    this.fragment.relatedNotesList.setVisibility(View.GONE);
                } else {
                    this.fragment.contactAdapter.setItemChecked(encounterId, hasNotes);
                }
            }
            break;
        }
        // Both codes start the same refresh.
        case 107:
        case 108:
            this.fragment.beginRefresh();
            break;
        case 200: {
            Result r = (Result)msg.obj;
            if ((r != null) && r.isOk() && (r.data != null)) {
                NoteRef ref = (NoteRef)r.data;
                this.fragment.addNoteRef(ref);
            }
            break;
        }
        case 201: {
            Result r = (Result)msg.obj;
            if ((r != null) && r.isOk() && (r.data != null)) {
                List<NoteRef> refs = (List<NoteRef>)r.data;
                if (!refs.isEmpty()) {
                    for (NoteRef ref : refs) {
                        this.fragment.addNoteRef(ref);
                    }
                }
            }
            break;
        }
        // Collects the non-null cached profile of every ContactSource for the current encounter,
        // merges them and adds the records without a raw profile collection.
        case 300: {
            Collection profiles = new ArrayList();
            ContactSource[] dbs = ContactSource.values();
            for (ContactSource source : dbs) {
                if (source.getProfile(this.fragment.encounterId) != null) {
                    profiles.add(source.getProfile(this.fragment.encounterId));
                }
            }
            MergedProfile profile = ProfileTasks.mergeProfiles(profiles);
            if (profile != null) {
                this.fragment.addContactRecords(profile, null);
            }
            break;
        }
        case 301: {
            this.fragment.isSaving = false;
            // The sections, reset by the reload and skipped by CheckRunnable while saving, are shown again,
            // unless the screen was removed meanwhile (it dropped its handler).
            if (this.fragment.handler != null) {
                this.fragment.notifyProfileFieldsChanged();
            }
            // The views are refreshed on both branches, but only a matching task triggers
            // syncContact.
            if ((this.fragment.contactSaveTask != null)
                    && !this.fragment.contactSaveTask.isCancelled()
                    && ((Long)this.fragment.contactSaveTask.getTag()).longValue() == this.fragment.encounterId) {
                // Here msg.obj is the profile collection itself, not a Result; a null or empty
                // collection skips the merge, but the views are still refreshed and the contact is
                // still synced.
                Collection profiles = (Collection)msg.obj;
                if (profiles != null && !profiles.isEmpty()) {
                    MergedProfile profile = ProfileTasks.mergeProfiles(profiles);
                    this.fragment.addContactRecords(profile, profiles);
                }

                this.fragment.refreshViews();
                this.fragment.syncer.syncToAddressBook(-1, this.fragment.encounterId,
                        SettingsStore.getSyncToGoogleAccountName(),
                        true,
                        false);
            } else {
                this.fragment.refreshViews();
            }
            break;
        }
        // The sync-saved toast is shown only for a successful result.
        case 302:
            Result r = (Result)msg.obj;
            if ((r != null) && r.isOk()) {
                Toast.makeText(PeopleApp.getAppContext(), R.string.settings_google_accounts_sync_saved, Toast.LENGTH_LONG).show();
            }
            break;
        // Dismisses the save dialog only if it exists and is showing.
        case 303: {
            if (this.fragment.saveDialog != null && this.fragment.saveDialog.isShowing()) {
                this.fragment.saveDialog.dismiss();
            }
            break;
        }
        default:
            // Do nothing
        }
    }
}
