/*
 * Stores contacts and owner profiles as notes, pairing each notes row with an encounters row that
 * holds names, flags and a group id. Sync callbacks wrap the base NoteDao operations in
 * transactions and add, update or remove the matching encounters row, while downloads parse note
 * content into Contact or HelloContact objects. Local saves go through storeEncounter, which for
 * non-owner contacts re-aggregates the group through EncounterAggregator and spreads group
 * attributes, profile links, reference flags and a shared source. Most writers open their own
 * transaction even inside another; on Android these nest, and an inner one ended unmarked rolls
 * back the outermost.
 */
package com.evernote.hello.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.ResourceHashException;
import com.evernote.api.type.Note;
import com.evernote.api.type.NoteAttributes;
import com.evernote.api.type.NoteFilter;
import com.evernote.api.type.NoteSortOrder;
import com.evernote.api.type.RelatedQuery;
import com.evernote.api.type.RelatedResult;
import com.evernote.api.type.RelatedResultSpec;
import com.evernote.api.type.ResourceAttributes;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.EvernoteDbHelper;
import com.evernote.client.dao2.LazyMapTable;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.SyncState;
import com.evernote.client.sync.engine.UpdateSource;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.app.NoteChangeNotifier;
import com.evernote.hello.card.ContactParser;
import com.evernote.hello.card.GreetingParser;
import com.evernote.hello.card.XmlContentParser;
import com.evernote.hello.xmlparse.HtmlToText;
import com.evernote.sdk.SettingsStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * The inherited dbHelper is cast to EncounterDatabase in many methods to reach the attribute table
 * and stored settings such as greeting, thank-you text and notebook guid, so the dao must be built
 * over that helper type or those calls throw ClassCastException.
 */
public final class EncounterDao extends NoteDao {

    /**
     * Single-column projection for reading the note id of encounters rows, shared by
     * loadEncounterNote, which reads it by name, and getEncounterNoteIds, which reads it by index
     * 0.
     */
    private static final String[] NOTE_ID_PROJECTION = { "note_id" };

    /**
     * One aggregator per dao, built from the application context; it handles group assignment for
     * non-owner encounters and receives this dao and the caller's database handle on each call, so
     * its work happens inside the caller's open transaction.
     */
    private final EncounterAggregator linkHelper = new EncounterAggregator(EvernoteDbHelper.getAppContext());

    /**
     * Schema upgrade step that adds the phonetic name, title and organization columns in one
     * transaction. The flag is set only after the fourth ALTER succeeds, so a failure in any of
     * them ends the transaction unmarked, undoes the earlier ALTERs and lets the exception
     * propagate. Running it against a table that already has these columns fails on the first
     * ALTER.
     */
    static void addPhoneticAndContactColumns(SQLiteDatabase db) {
        db.beginTransaction();
        boolean tranSuccess = false;
        try {
            db.execSQL("ALTER TABLE encounters ADD phonetic_given_name TEXT");
            db.execSQL("ALTER TABLE encounters ADD phonetic_family_name TEXT");
            db.execSQL("ALTER TABLE encounters ADD contact_title TEXT");
            db.execSQL("ALTER TABLE encounters ADD contact_org TEXT");
            tranSuccess = true;
        } finally {
            if (tranSuccess) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    /**
     * Same upgrade pattern for the single contact_url column, which toContentValues and
     * readEncounter use to hold the contact's nickname.
     */
    static void addContactUrlColumn(SQLiteDatabase db) {
        db.beginTransaction();
        boolean tranSuccess = false;
        try {
            db.execSQL("ALTER TABLE encounters ADD contact_url TEXT");
            tranSuccess = true;
        } finally {
            if (tranSuccess) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    public EncounterDao(AndroidClientDao cdao) {
        super(cdao);
    }

    /**
     * Returns the dao's own aggregator instance rather than building a new one.
     */
    protected final EncounterAggregator getAggregator() {
        return linkHelper;
    }

    @Override
    public final String getContentType() {
        // Type string reported through the NoteDao contract; it is separate from the content-class
        // strings that applyContentClass writes and the sync iterators filter on.
        return "Hello.Encounter";
    }

    /**
     * Creates the encounters row for a note already in the notes table, setting only note_id and,
     * for profile content classes, the owner flags; all other columns keep their table defaults
     * until a later update. Example: "evernote.hello.profile.2" gives is_owner true and
     * active_owner false, so the profile stays inactive until switchActiveOwner picks it, while
     * "evernote.hello.encounter.2" sets neither flag. contentClass must be non-null, and
     * insertOrThrow raises SQLException on failure, which aborts the caller's transaction.
     */
    private static void createForwardReference(SQLiteDatabase db, String contentClass, long noteId) {
        String logMessage = "createForwardReference. noteId: " + noteId;
        ContentValues values = new ContentValues();
        values.put("note_id", Long.toString(noteId));
        // Profile notes belong to the owner but are not active until chosen
        if (contentClass.startsWith("evernote.hello.profile")) {
            values.put("is_owner", Boolean.valueOf(true));
            values.put("active_owner", Boolean.valueOf(false));
        }
        db.insertOrThrow("encounters", null, values);
    }

    @Override
    public final void createFromSync(Note note) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        insertSyncNote(dbHelper.getSyncDb(), note);
    }

    @Override
    public final void syncUpdate(Note note) throws MediaStateException, SQLException {
        syncUpdateNote(dbHelper.getSyncDb(), note);
    }

    @Override
    public final void create(Object note) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        createFromSync((Note) note);
    }

    @Override
    public final void applyUpdate(Object localNote, String changesUri) throws MediaStateException, SQLException {
        syncUpdate((Note) localNote);
    }

    @Override
    public final boolean isExpunged(Object localNote) {
        // Reports false for every object passed in.
        return false;
    }

    /**
     * Delegates to ResourceDao with only the resource id; no transaction is opened here.
     */
    public final void deleteResources(long resourceId) throws MediaStateException, EntityFailureException {
        ResourceDao rdao = dbHelper.getResourceDao();
        rdao.deleteResourceById(resourceId);
    }

    /**
     * Re-saves an encounter, optionally with the rest of its group, in one transaction. With
     * relinkGroup the group id is looked up (-1 means none) and its member ids loaded; when the
     * group has more than one member the others are re-saved first and this encounter last.
     * Example: group {5, 8, 9} with encounter 8 re-saves 5 and 9, then 8. A group of one skips the
     * loop, since its only member is re-saved below anyway. markChanged is passed to each resave,
     * and non-owners are re-aggregated after all writes.
     */
    private void refreshEncounter(SQLiteDatabase db, Contact encounter, boolean markChanged, boolean relinkGroup) throws MediaStateException, EntityFailureException {
        db.beginTransaction();
        Collection<Long> toRelink = null;
        try {
            if (relinkGroup) {
                long groupId = linkHelper.getGroupIdForEncounter(db, encounter.getContactId());
                if (groupId != -1L) {
                    List<Long> groupIds = new ArrayList<Long>(1);
                    groupIds.add(Long.valueOf(groupId));
                    toRelink = linkHelper.queryEncounterListByGroupIds(db, groupIds);
                }
            }

            // Re-save the other members of the group so their links get re-established
            if (toRelink != null && toRelink.size() > 1) {
                // The contact id is boxed to Long, so removal matches by value; this keeps the
                // encounter out of the loop, and it is re-saved exactly once below.
                toRelink.remove(encounter.getContactId());

                for (Long eid : toRelink) {
                    resaveEncounter(db, (Contact) loadEncounterNote(db, eid.longValue()), markChanged);
                }
            }

            resaveEncounter(db, encounter, markChanged);
            // The guid is read from the notes row by local id, and the notification is sent before
            // this transaction commits.
            NoteChangeNotifier.notifyNoteChanged(findGuidById(db, "notes", encounter.getLocalId()), EvernoteDbHelper.getAppContext());

            // Owner profiles take no part in grouping, so only non-owner encounters are
            // re-aggregated, and only after every resave in this call is written.
            if (!encounter.getOwner()) {
                linkHelper.reaggregateEncounter(db, encounter.getContactId(), this);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes an encounter's note again with client status 4 and an updated time cut to whole
     * seconds, for example 12345678 ms becomes 12345000. The dirty state is captured before
     * updateNote; when markChanged is false it is written back afterwards, so a note that was
     * clean stays out of the dirty!=0 selections of newCreateIterator and newUpdateIterator even
     * though its row was rewritten.
     */
    private void resaveEncounter(SQLiteDatabase db, Contact encounter, boolean markChanged) throws EntityFailureException {
        DirtyState dirtyState = encounter.getReference();
        encounter.setClientStatus(4);
        // Whole seconds only
        encounter.setUpdated(System.currentTimeMillis() / 1000L * 1000L);
        updateNote(db, encounter);
        if (!markChanged) {
            // Keep the dirty state the note had before saving
            setDirtyById(db, "notes", encounter.getLocalId(), dirtyState);
        }
    }

    /**
     * Inserts or updates an encounter with its note, attributes and headshots and returns the
     * encounter id. An encounter that already has a contact id takes the update branch, which
     * keeps the stored client status, guid and usn; otherwise a new note and encounters row are
     * created. Non-owner encounters then get group processing in both branches. All database
     * writes share one transaction, so an exception in any step rolls back the note, row and
     * attribute changes together.
     */
    private long storeEncounter(
            SQLiteDatabase db,
            Contact encounter,
            List<AttachmentItem> tags,
            String mimeType,
            List<byte[]> headshots) throws ResourceHashException, EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        long encounterId;

        // Make sure the card has a title
        if (!encounter.hasTitle()) {
            // An encounter without a title takes its display name, so toContentValues can derive
            // lower_title from it when the encounter is enabled.
            encounter.setTitle(encounter.getDisplayAs());
        }

        // Copy any tags we were given so the caller's list is not modified
        List<AttachmentItem> orderedTags = new ArrayList<AttachmentItem>();
        // orderedTags starts as a copy of the caller's items; the update branch appends
        // carried-over stored items to this copy, not to the caller's list.
        if (tags != null) {
            orderedTags.addAll(tags);
        }

        db.beginTransaction();
        try {
            // Application data is serialized from the current fields before any row is written, so
            // both branches save the note with data matching the object.
            encounter.writeAppData();
            if (encounter.hasContactId()) {
                // Update of an existing encounter, so preserve the locally stored data
                long existingId = encounter.getContactId();
                // Stored copy of the note, read only to carry over client status, guid and usn
                // that the incoming object may lack.
                ClientNote old = getNoteById(db, encounter.getLocalId());

                encounter.setClientStatus(old.getClientStatus());
                // The stored guid is adopted only when the incoming encounter has none and the
                // stored one is non-empty, so a guid already stored is not dropped by saving a
                // copy built without it.
                if (!encounter.hasGuid() && old.hasGuid() && !TextUtils.isEmpty(old.getGuid())) {
                    encounter.setGuid(old.getGuid());
                }
                // A stored non-zero usn is kept when the incoming one is 0, so a note the server
                // already knows stays in newUpdateIterator (usn>0) and is not offered again by
                // newCreateIterator (usn=0).
                if (encounter.hasUpdateSequenceNum() && encounter.getUpdateSequenceNum() == 0 && old.hasUpdateSequenceNum() && old.getUpdateSequenceNum() != 0) {
                    encounter.setUpdateSequenceNum(old.getUpdateSequenceNum());
                }

                AttributeStore mfrag = ((EncounterDatabase) dbHelper).getAttributeTable();
                // A null tag list leaves stored attributes untouched. A non-null list replaces
                // them, but stored items whose type is not 0, 1, 2, 4, 5 or 7 are kept by
                // appending them to both lists. Example: stored types {1, 3, 6} with new items [A
                // of type 0] give copyTags [A, old 3, old 6]; the stored type-1 item is dropped.
                if (tags != null) {
                    List<AttachmentItem> oldTags = mfrag.getAttributes(db, existingId);
                    List<AttachmentItem> copyTags = new ArrayList<AttachmentItem>();
                    copyTags.addAll(tags);

                    if (oldTags != null && !oldTags.isEmpty()) {
                        for (AttachmentItem oldTag : oldTags) {
                            switch (oldTag.getType()) {
                                case 0:
                                case 1:
                                case 2:
                                case 4:
                                case 5:
                                case 7:
                                    // These types are not carried over
                                    break;
                                default:
                                    // Keep any other stored items
                                    copyTags.add(oldTag);
                                    orderedTags.add(oldTag);
                                    break;
                            }
                        }
                    }

                    // copyTags and orderedTags hold the same items in the same order at this
                    // point; both go to saveAttributes for the existing encounter id.
                    mfrag.saveAttributes(db, copyTags, orderedTags, existingId);
                }

                // Save any headshots before updating the encounter
                if (!encounter.getInheritedPictures() && headshots != null && !headshots.isEmpty()) {
                    // Headshots are skipped when the encounter inherits its pictures or none were
                    // supplied; otherwise storeHeadshots deletes the resources returned by the
                    // avatar query and writes the new ones before the note is updated.
                    storeHeadshots(db, existingId, mimeType, headshots);
                }

                // updateEncounterRow writes the encounters columns, re-aggregates non-owners and
                // returns the resulting group id, or -1 for owners; the note is written right
                // after it.
                long groupId = updateEncounterRow(db, encounter);
                updateNote(db, encounter);
                encounterId = encounter.getContactId();

                if (!encounter.getOwner()) {
                    // Id of the newest live non-owner encounter that shares this group or is this
                    // encounter itself; -1 when none passes the status and deletion filters.
                    final long latestId = findLatestLinkedEncounterId(db, encounterId);

                    boolean usingCards = false;

                    // Attributes collected for the whole group are saved onto the latest
                    // encounter, and usingCards records that they were saved.
                    Collection cards = AttributeStore.getAttributesForGroup(db, groupId);
                    if (cards != null && !cards.isEmpty()) {
                        mfrag.saveAttributes(db, cards, orderedTags, latestId);
                        usingCards = true;
                    }

                    List<Contact> linkedContacts = queryLinkedEncounters(db, encounterId);
                    // If more than one contact is linked, confirm they still belong together
                    if (linkedContacts != null && linkedContacts.size() > 1) {
                        // The non-short-circuit | makes applyProfileLinks and applyReference both
                        // run even when an earlier term is already true; with || the later calls
                        // would be skipped.
                        usingCards = usingCards | applyProfileLinks(linkedContacts, latestId)
                                | applyReference(db, linkedContacts, latestId);
                    }

                    // When group data went onto a newer encounter, that encounter's note is marked
                    // dirty so the dirty-note sync iterators pick it up.
                    if (usingCards && latestId != encounterId) {
                        updateGroupLinks(db, latestId);
                    }

                    // Link the group items created up to this encounter's creation time
                    if (latestId != encounterId && encounter.hasCreated()) {
                        // When this encounter is older than the group's latest, it also receives
                        // the group attributes created up to its own creation time, and encounters
                        // linked up to that time are relinked with this encounter, not the latest
                        // one, as the target.
                        long created = encounter.getCreated();
                        Collection otherCards = AttributeStore.getAttributesForGroup(db, groupId, created);
                        if (otherCards != null && !otherCards.isEmpty()) {
                            mfrag.saveAttributes(db, otherCards, orderedTags, encounterId);
                        }

                        // The list includes this encounter itself when it passes the filters, so
                        // size()>1 means at least one other earlier member exists.
                        List<Contact> related = queryLinkedEncountersBefore(db, encounterId, created);
                        if (related != null && related.size() > 1) {
                            applyProfileLinks(related, encounterId);
                            applyReference(db, related, encounterId);
                        }
                    }

                    // Now see if we have anyone in our group to reference for source
                    if (!encounter.hasSource() && applySource(db, encounter, encounterId)) {
                        // The second write stores the source that applySource just assigned, since
                        // the first write happened before it.
                        encounter.writeAppData();
                        updateNote(db, encounter);
                    }
                }
            } else {
                // If there is an owner guid, attribute the encounter to it
                EncounterDatabase dbo = (EncounterDatabase) dbHelper;
                String ownerGuid = SettingsStore.getOwnerGuid();
                if (!TextUtils.isEmpty(ownerGuid)) {
                    // The earlier owner guid is cleared before setting, so the configured one
                    // replaces any value the encounter carried.
                    encounter.clearOwnerGuid();
                    encounter.setOwnerGuid(ownerGuid);
                }
                // New meetings go to the notebook picked in the settings, else to the default one
                String notebookGuid = dbo.getHelloNotebookGuid(db);
                // An empty stored notebook guid leaves the encounter's notebook as it was.
                if (!TextUtils.isEmpty(notebookGuid)) {
                    encounter.setNotebookGuid(notebookGuid);
                }

                // Content class and source fields are set before createNote so the new note row
                // carries them; the sync iterators select notes by content_class prefix.
                applyContentClass(encounter);
                // The note is created before the encounters row because toContentValues takes
                // note_id from the encounter's local id.
                createNote(db, encounter, null);

                ContentValues cv = toContentValues(encounter);
                String logMessage = "Creating encounter(" + encounter.toString() + ") values(" + cv.toString() + ")";
                // insertOrThrow returns the new row id, which every later step in this branch uses
                // as the encounter id; the object's own contact id is set only at the end.
                encounterId = db.insertOrThrow("encounters", null, cv);
                AttributeStore mfrag = dbo.getAttributeTable();
                if (tags != null) {
                    mfrag.saveAttributes(db, tags, orderedTags, encounterId);
                }

                // Save any headshots before updating the encounter
                if (!encounter.getInheritedPictures() && headshots != null && !headshots.isEmpty()) {
                    storeHeadshots(db, encounterId, mimeType, headshots);
                }

                if (!encounter.getOwner()) {
                    // The value returned by aggregateEncounter is used as the group id for the group
                    // item lookup.
                    Collection cards = AttributeStore.getAttributesForGroup(db, linkHelper.aggregateEncounter(db, encounterId, this));
                    // Unlike the update branch, group attributes go onto the new encounter itself
                    // rather than onto the latest linked one.
                    if (cards != null && !cards.isEmpty()) {
                        mfrag.saveAttributes(db, cards, orderedTags, encounterId);
                    }

                    // Now see if we have anyone in our group to reference
                    List<Contact> linkedContacts = queryLinkedEncounters(db, encounterId);
                    if (linkedContacts != null && linkedContacts.size() > 1) {
                        // Both calls target the new encounter id, not the latest linked one as in
                        // the update branch, and their results are not used.
                        applyProfileLinks(linkedContacts, encounterId);
                        applyReference(db, linkedContacts, encounterId);
                    }

                    // For a new encounter without a source this returns true, since insertOrThrow
                    // throws instead of yielding -1; the second write then stores the adopted or
                    // generated source.
                    if (applySource(db, encounter, encounterId)) {
                        // Picked up a source, so save again
                        encounter.writeAppData();
                        updateNote(db, encounter);
                    }
                }

                // Set last, after all group steps, so if an earlier step throws the object still
                // has no contact id and a retry takes the insert branch again.
                encounter.setContactId(encounterId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return encounterId;
    }

    /**
     * Returns what SocialProfileStore.syncProfiles reports for the list and target id, and false
     * without calling it when the list is null or empty.
     */
    private static boolean applyProfileLinks(List<Contact> linkedContacts, long contactId) {
        if (linkedContacts != null && !linkedContacts.isEmpty()) {
            return SocialProfileStore.syncProfiles(linkedContacts, contactId);
        }
        return false;
    }

    /**
     * Walks the list in its given order, newest first from the linked queries, and stops at the
     * first editable contact. If that contact is not contactId, contactId is marked editable
     * through updateReference and true is returned; if it is contactId, nothing changes. Example:
     * [7 not editable, 4 editable, 2 editable] with contactId 7 stops at 4 and marks 7; with
     * contactId 4 it stops at 4 and returns false.
     */
    private boolean applyReference(SQLiteDatabase db, List<Contact> linkedContacts, long contactId) throws MediaStateException, EntityFailureException {
        boolean newReferenceApplied = false;
        if (linkedContacts != null && !linkedContacts.isEmpty()) {
            for (Contact c : linkedContacts) {
                if (c.isEditable()) {
                    // Only another encounter needs to be marked
                    if (c.getContactId() != contactId) {
                        updateReference(db, contactId, true);
                        newReferenceApplied = true;
                    }
                    break;
                }
            }
        }
        return newReferenceApplied;
    }

    /**
     * Gives an encounter without a source the first source found among its linked encounters,
     * newest first, or a new random UUID string when none has one. Returns true only when a source
     * was assigned; an encounter that already has a source, or an id of -1, is left unchanged and
     * false is returned.
     */
    private boolean applySource(SQLiteDatabase db, Contact encounter, long encounterId) throws MediaStateException, EntityFailureException {
        // Without a source, adopt one from the group, otherwise stamp a new one
        if (!encounter.hasSource() && encounterId != -1L) {
            boolean found = false;
            List<Contact> list = queryLinkedEncounters(db, encounterId);
            for (Contact linked : list) {
                if (linked.hasSource()) {
                    encounter.setSource(linked.getSource());
                    found = true;
                    break;
                }
            }

            if (!found) {
                encounter.setSource(UUID.randomUUID().toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the encounter with its note when permanently is set; otherwise moves the note to
     * the trash and resaves its group, so the next sync sends the deletion.
     */
    public final void deleteEncounter(Contact encounter, boolean permanently) throws MediaStateException, EntityFailureException {
        if (permanently) {
            expungeEncounter(dbHelper.getWritableDb(), encounter.getContactId());
            return;
        }
        // The deleted time keeps full milliseconds, unlike the whole-second updated time the
        // resave writes; relinkGroup true also re-saves each other member of the group with
        // markChanged true.
        encounter.setActive(false);
        encounter.setDeleted(System.currentTimeMillis());
        touchEncounter(encounter, true);
    }

    /**
     * Public wrapper that marks resaved notes as changed, unlike removeEncounter, which passes
     * false and no group relink.
     */
    public final void touchEncounter(Contact encounter, boolean relinkGroup) throws MediaStateException, EntityFailureException {
        refreshEncounter(dbHelper.getWritableDb(), encounter, true, relinkGroup);
    }

    /**
     * Public entry for saving a contact or profile on the writable database; returns the encounter
     * id from storeEncounter.
     */
    public final long saveEncounter(
            Contact encountered,
            List<AttachmentItem> tags,
            String mimeType,
            List<byte[]> headshots) throws ResourceHashException, EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        return storeEncounter(dbHelper.getWritableDb(), encountered, tags, mimeType, headshots);
    }

    /**
     * Saves the owner's profile and its settings in one outer transaction, so the greeting,
     * thank-you text and notebook guid commit only together with the profile rows. The profile is
     * flagged active before storing, so toContentValues writes active_owner. Each setting is
     * written only when present on the profile, so stored values survive otherwise.
     */
    public final long saveProfile(
            HelloContact e,
            List<AttachmentItem> tags,
            String mimeType,
            List<byte[]> headshots) throws ResourceHashException, EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        long encounterId;
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        try {
            e.setActiveOwner(true);
            encounterId = storeEncounter(db, e, tags, mimeType, headshots);

            EncounterDatabase dbo = (EncounterDatabase) dbHelper;
            if (e.hasGreeting()) {
                dbo.setGreeting(db, e.getGreeting());
            }
            if (e.hasThankYou()) {
                dbo.setThankYou(db, e.getThankYou());
            }
            if (e.hasHelloNotebook()) {
                dbo.setHelloNotebookGuid(db, e.getHelloNotebook());
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return encounterId;
    }

    public final void markReference(long encounterId, boolean reference) throws MediaStateException, EntityFailureException {
        updateReference(dbHelper.getWritableDb(), encounterId, reference);
    }

    private void updateReference(SQLiteDatabase db, long encounterId, boolean reference) throws MediaStateException, EntityFailureException {
        db.beginTransaction();
        try {
            Contact encounter = (Contact) loadEncounterNote(db, encounterId);
            if (encounter != null) {
                encounter.setEditable(reference);
                encounter.writeAppData();
                updateNote(db, encounter);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the note ids of non-deleted owner rows marked active. None gives null, more than one
     * throws IllegalStateException, and exactly one is loaded through getNoteById; a loaded note
     * that is not a HelloContact is logged and also gives null.
     */
    public final HelloContact getActiveProfile() throws MediaStateException, EntityFailureException {
        // Only one active profile is allowed
        HelloContact e = null;

        List<Long> eids = queryNoteIds(true);
        if (eids != null) {
            if (eids.size() > 1) {
                throw new IllegalStateException(String.format("More than one active owner profile returned (%d)",
                        eids.size()));
            }

            ClientNote n = getNoteById(eids.get(0));
            if (n instanceof HelloContact) {
                e = (HelloContact) n;
            } else {
                Log.w("EncounterDao", "Instance of " + n.getClass().getSimpleName() + " instead of " +
                        HelloContact.class.getSimpleName() + " for noteId:" + eids.get(0));
            }
        }
        return e;
    }

    /**
     * Returns each non-deleted owner profile, active or not; null when there are no owner rows,
     * and an empty list when rows exist but none loads as a HelloContact.
     */
    public final List<HelloContact> getAllOwnerProfiles() throws MediaStateException, EntityFailureException {
        List<HelloContact> profiles = null;

        List<Long> eids = queryNoteIds(false);
        if (eids != null) {
            profiles = new ArrayList<HelloContact>();
            for (long eid : eids) {
                ClientNote n = getNoteById(eid);
                if (n instanceof HelloContact) {
                    profiles.add((HelloContact) getNoteById(eid));
                } else {
                    Log.w("EncounterDao", "Instance of " + n.getClass().getSimpleName() + " instead of " +
                            HelloContact.class.getSimpleName() + " for noteId:" + eid);
                }
            }
        }

        return profiles;
    }

    /**
     * Stores a picture for the encounter without a file name, so storePicture sets no fixed size;
     * the caller keeps the stream, which is not closed here.
     */
    public final NoteRef addPicture(long encounterId, String mimeType, InputStream pictureStream) throws ResourceHashException, EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        Contact encounter = (Contact) loadEncounterNote(db, encounterId);
        return storePicture(db, encounter, mimeType, null, pictureStream);
    }

    /**
     * Builds a NoteRef for the encounter's note, writes the stream through ResourceDao, then fills
     * in the local file path and encounter id. Mime type and file name are set only when
     * non-empty, and a named picture gets a 300 by 300 size, as each headshot from storeHeadshots
     * does. The timestamp is cut to whole seconds like resaveEncounter's updated time. No
     * transaction is opened here; storeHeadshots supplies one.
     */
    private NoteRef storePicture(
            SQLiteDatabase db,
            Contact encounter,
            String mimeType,
            String fileName,
            InputStream pictureStream) throws ResourceHashException, EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        NoteRef nr = new NoteRef();

        if (!TextUtils.isEmpty(mimeType)) {
            nr.setMime(mimeType);
        }

        ResourceAttributes res = new ResourceAttributes();
        nr.setAttributes(res);

        // A named picture also gets a fixed size
        if (!TextUtils.isEmpty(fileName)) {
            res.setFileName(fileName);
            nr.setHeight((short) 300);
            nr.setWidth((short) 300);
        }

        // Whole seconds for better comparisons against attachment dates
        res.setTimestamp(System.currentTimeMillis() / 1000L * 1000L);

        nr.setNoteId(encounter.getLocalId());

        // Save the contents of the stream into local storage
        ResourceDao rdao = dbHelper.getResourceDao();

        // The resource row and body file are written first; the path then comes from the file the
        // database records for the new local id.
        rdao.createResourceFromStream(db, nr, pictureStream);
        File f = rdao.getBodyFileFromDb(db, nr.getLocalId());

        nr.setPath(f.getAbsolutePath());
        nr.setEncounterId(encounter.getContactId());

        return nr;
    }

    /**
     * Lists the note's resources ordered by timestamp, dropping those whose mime type differs from
     * mimeType (compared without case, and only when both are set), those ContactParser treats as
     * avatars, and those with no body file. Returns an empty list, not null, when the encounter is
     * unknown or nothing matches.
     */
    public final List<NoteRef> getPictures(long encounterId, String mimeType) throws MediaStateException, EntityFailureException {
        final SQLiteDatabase db = dbHelper.getWritableDb();

        List<NoteRef> refs = new ArrayList<NoteRef>();

        Contact note = (Contact) loadEncounterNote(db, encounterId);
        if (note != null) {
            ResourceDao rdao = dbHelper.getResourceDao();
            Cursor c = null;

            try {
                final String[] resCols = { "_id", "filename", "mime" };
                c = rdao.queryResourcesForNote(db, note.getLocalId(), resCols, "timestamp");
                if (c != null && c.moveToFirst()) {
                    do {
                        NoteRef nr = new NoteRef();
                        ResourceDao.fillResourceFromCursor(nr, c);

                        nr.setEncounterId(encounterId);
                        // A skipped row still advances the cursor, because continue in a do-while
                        // jumps to the while condition, where moveToNext runs.
                        if (!TextUtils.isEmpty(mimeType) && nr.hasMime()
                                && !nr.getMime().equalsIgnoreCase(mimeType)) {
                            // Skip resources of another type
                            continue;
                        }

                        if (!ContactParser.isAvatar(nr)) {
                            File f = rdao.getBodyFile(nr.getLocalId());
                            if (f != null) {
                                nr.setPath(f.getAbsolutePath());
                                refs.add(nr);
                            }
                        }
                    } while (c.moveToNext());
                }

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return refs;
    }

    /**
     * Deletes the resources returned by the avatar query for the encounter and, with applyChanges,
     * marks its note dirty so the change is picked up by the next sync.
     */
    public final void deletePictures(long encounterId, boolean applyChanges) throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();

        deleteAttachments(db, encounterId);

        if (applyChanges) {
            updateGroupLinks(db, encounterId);
        }
    }

    /**
     * Deletes each resource id returned by the avatar query; the transaction is opened only when
     * the query has rows, and the cursor stays open until the deletions finish.
     */
    private void deleteAttachments(SQLiteDatabase db, long encounterId) throws MediaStateException, EntityFailureException {
        Cursor c = null;
        try {
            c = queryEncounterCursor(db, encounterId);
            if (c != null && c.moveToFirst()) {
                ResourceDao rdao = dbHelper.getResourceDao();
                final int idx_id = c.getColumnIndexOrThrow("_id");
                db.beginTransaction();
                try {
                    do {
                        final long _id = c.getLong(idx_id);
                        rdao.deleteResourceById(db, _id);
                    } while (c.moveToNext());

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Replaces the encounter's headshots: the resources from the avatar query are deleted, then
     * each byte array is written as a picture named avatar0.jpg, avatar1.jpg and so on in list
     * order. Returns the file paths in the same order, so three headshots give paths for
     * avatar0.jpg to avatar2.jpg. The encounter is loaded before the transaction starts.
     */
    private List<String> storeHeadshots(
            SQLiteDatabase db,
            long encounterId,
            String mimeType,
            List<byte[]> headshots) throws ResourceHashException, EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        List<String> headshotFilePaths = new ArrayList<String>();
        Contact e = (Contact) loadEncounterNote(db, encounterId);
        db.beginTransaction();
        try {
            if (headshots != null) {
                // The supplied headshots replace the stored ones
                deleteAttachments(db, e.getContactId());

                int i = 0;
                InputStream stream = null;
                for (byte[] headshot : headshots) {
                    try {
                        stream = new ByteArrayInputStream(headshot);
                        // i++ yields its value before incrementing, so the first file is
                        // avatar0.jpg and the second avatar1.jpg.
                        NoteRef nr = storePicture(db, e, mimeType, "avatar" + i++ + ".jpg", stream);
                        headshotFilePaths.add(nr.getPath());
                    } finally {
                        // Each stream is closed even when storing fails; a close error is only
                        // logged, so it does not replace the storing exception.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e1) {
                                Log.w("EncounterDao", "Unable to close the stream", e1);
                            }
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return headshotFilePaths;
    }

    /**
     * Marks the encounter's note dirty; findNoteId gives -1 for an unknown encounter id, which is
     * passed on unchanged.
     */
    protected final void updateGroupLinks(SQLiteDatabase db, long encounterId) throws EntityFailureException {
        long localNoteId = findNoteId(db, encounterId);
        markNoteDirty(db, localNoteId);
    }

    /**
     * Returns the file paths of the resources the business-card query selects for the given note
     * id, or null when it selects none.
     */
    public final List<String> getEncountersForNote(long noteId) throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        Cursor c = null;

        try {
            c = queryNoteCursor(db, noteId);
            return toFilePaths(db, c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Public wrapper on the writable database.
     */
    public final List<String> getHeadshotPaths(long encounterId, boolean checkGroup) throws MediaStateException, EntityFailureException {
        return queryHeadshotPaths(dbHelper.getWritableDb(), encounterId, checkGroup);
    }

    /**
     * Returns the paths of the encounter's own avatar resources; when it has none and checkGroup
     * is set, falls back to its group's avatars, passing the encounter's creation time to the
     * group query. The fallback applies only when the group has at least two members. Returns null
     * when neither step finds any.
     */
    public final List<String> queryHeadshotPaths(
            SQLiteDatabase db,
            long encounterId,
            boolean checkGroup) throws MediaStateException, EntityFailureException {
        Cursor c = null;
        List<String> headshotFilePaths = null;

        try {
            c = queryEncounterCursor(db, encounterId);
            headshotFilePaths = toFilePaths(db, c);
            if (headshotFilePaths == null && checkGroup) {
                // The first cursor is closed before reuse, because the finally block only closes
                // whichever cursor c holds last.
                if (c != null) {
                    c.close();
                    c = null;
                }

                // The self-join yields one row per member of the encounter's group, so
                // COUNT(encounters._id) is the group size. Example: encounter 12 in group 3 with
                // four members gives one row with group_id 3 and a count of 4, which passes
                // HAVING; a group of one, or a NULL group_id, yields no row.
                long groupId = -1;
                long createdTime = -1;

                // Fall back to the headshots of the encounter's group
                c = db.rawQuery("SELECT " +
                        "encounters.group_id," +
                        "notes.created " +

                        "FROM encounters " +
                        "INNER JOIN notes ON notes._id=encounters.note_id " +

                        "INNER JOIN encounters AS joined_enc ON joined_enc.group_id=encounters.group_id " +

                        "WHERE encounters._id=? " +

                        "GROUP BY encounters.group_id " +

                        "HAVING COUNT(encounters._id)>1", new String[] { Long.toString(encounterId) });

                if (c != null && c.moveToFirst()) {
                    groupId = c.getLong(c.getColumnIndexOrThrow("group_id"));
                    createdTime = c.getLong(c.getColumnIndexOrThrow("created"));
                }

                // groupId stays -1 when the grouping query returned no row, and then no group
                // query runs.
                if (groupId != -1) {
                    headshotFilePaths = queryGroupHeadshots(db, groupId, createdTime);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return headshotFilePaths;
    }

    /**
     * The encounter id is bound as the single argument of the avatar query.
     */
    private static Cursor queryEncounterCursor(SQLiteDatabase db, long encounterId) {
        return db.rawQuery(EncounterQueries.encounterAvatarSql, new String[] { Long.toString(encounterId) });
    }

    /**
     * A note id, not an encounter id, is bound to the business-card query.
     */
    private static Cursor queryNoteCursor(SQLiteDatabase db, long noteId) {
        return db.rawQuery(EncounterQueries.encounterBusinessCardSql, new String[] { Long.toString(noteId) });
    }

    /**
     * Binds group id then creation time, in that order, for the two placeholders of
     * groupAvatarSql; the cursor is closed here once the paths are built.
     */
    private List<String> queryGroupHeadshots(
            SQLiteDatabase db,
            long groupId,
            long createdTime) throws MediaStateException, EntityFailureException {
        Cursor c = null;
        try {
            final String[] args = new String[] { Long.toString(groupId), Long.toString(createdTime) };
            c = db.rawQuery(EncounterQueries.groupAvatarSql, args);
            return toFilePaths(db, c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Maps each "_id" in the cursor to the absolute path of its resource body file. Returns null
     * for a null or empty cursor, so callers can tell "none" from a list; the cursor is left open
     * for the caller to close.
     */
    private List<String> toFilePaths(SQLiteDatabase db, Cursor c) throws MediaStateException, EntityFailureException {
        List<String> headshotFilePaths = null;
        if (c != null && c.moveToFirst()) {
            headshotFilePaths = new ArrayList<String>();
            ResourceDao rdao = dbHelper.getResourceDao();
            final int idx_id = c.getColumnIndexOrThrow("_id");
            do {
                long _id = c.getLong(idx_id);
                File f = rdao.getBodyFileFromDb(db, _id);
                headshotFilePaths.add(f.getAbsolutePath());
            } while (c.moveToNext());
        }
        return headshotFilePaths;
    }

    public final ClientNote getEncounterNote(long encounterId) throws MediaStateException, EntityFailureException {
        return loadEncounterNote(dbHelper.getWritableDb(), encounterId);
    }

    /**
     * Resolves an encounter id to its note in two queries: note_id from the encounters row, then
     * the full note through getNoteById, which builds a Contact or HelloContact. Returns null when
     * no encounters row has that id; the first cursor is closed before the second query runs.
     */
    private ClientNote loadEncounterNote(SQLiteDatabase db, long encounterId) throws MediaStateException, EntityFailureException {
        Cursor cursor = null;
        long nid;
        try {
            String[] selectionArgs = new String[]{ Long.toString(encounterId)};
            cursor = db.query("encounters", NOTE_ID_PROJECTION, "_id=?", selectionArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndexOrThrow("note_id");
            nid = cursor.getLong(index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getNoteById(db, nid);
    }

    @Override
    public final ClientNote getNoteById(long encounterNoteId) throws MediaStateException, EntityFailureException {
        return getNoteById(dbHelper.getWritableDb(), encounterNoteId);
    }

    @Override
    public final ClientNote getNoteById(SQLiteDatabase db, long encounterNoteId) throws MediaStateException, EntityFailureException {
        Cursor cursor = null;
        try {
            String selection = "_id=?";
            String[] selectionArgs = new String[]{ Long.toString(encounterNoteId)};
            cursor = db.query("notes", null, selection, selectionArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return readNote(db, cursor, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public final ClientNote getNoteByGuid(String encounterGuid) throws MediaStateException, EntityFailureException {
        return findNoteByGuid(dbHelper.getWritableDb(), encounterGuid);
    }

    @Override
    public final ClientNote findNoteByGuid(SQLiteDatabase db, String encounterGuid) throws MediaStateException, EntityFailureException {
        Cursor cursor = null;
        try {
            String selection = "guid=?";
            String[] selectionArgs = new String[]{ encounterGuid };
            cursor = db.query("notes", null, selection, selectionArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return readNote(db, cursor, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Group id from the aggregator, read through the readable database; -1 is what the rest of
     * this class treats as no group.
     */
    public final long getGroupId(long encounterId) throws MediaStateException {
        SQLiteDatabase db = getReadableDatabase();
        return linkHelper.getGroupIdForEncounter(db, encounterId);
    }

    /**
     * Group id of the encounter whose note has this guid; -1 when no row matches or its group_id
     * is NULL.
     */
    private static long queryGroupIdByGuid(SQLiteDatabase db, String noteGuid) {
        long encounterGroupId = -1;
        Cursor c = null;
        try {
            String sql = "SELECT encounters.group_id FROM encounters INNER JOIN notes ON notes._id=encounters.note_id AND notes.guid=?";
            c = db.rawQuery(sql, new String[] { noteGuid });
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                encounterGroupId = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return encounterGroupId;
    }

    @Override
    public final ClientNote readNote(SQLiteDatabase db, Cursor localNoteCursor, boolean updateUSN) throws MediaStateException, EntityFailureException {
        int index = localNoteCursor.getColumnIndexOrThrow("_id");
        final String encounterNid = Long.toString(localNoteCursor.getLong(index));

        Cursor cursor = null;
        ClientNote ret = null;
        try {
            final String selection = "note_id=?";
            final String[] selectionArgs = new String[]{ encounterNid };
            cursor = db.query("encounters", null, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int ibool = cursor.getInt(cursor.getColumnIndexOrThrow("is_owner"));
                boolean isOwner = ibool > 0;
                Contact contact;
                if (isOwner) {
                    contact = new HelloContact();
                    ret = contact;
                } else {
                    contact = new Contact();
                    ret = contact;
                }

                fillNoteFromCursor(db, ret, localNoteCursor, true, true, updateUSN);
                readEncounter(contact, cursor);

                if (isOwner) {
                    EncounterDatabase dbo = (EncounterDatabase) dbHelper;
                    ((HelloContact) ret).setGreeting(dbo.getGreeting(db));
                    ((HelloContact) ret).setThankYou(dbo.getThankYou(db));
                }
                contact.readAppData();
            } else {
                // Not an encounter, so return a plain note
                ret = new ClientNote();
                fillNoteFromCursor(db, ret, localNoteCursor, true, true, updateUSN);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Note ids of every encounters row, owners included, with no status or deletion filter; null
     * when the table is empty.
     */
    public final List<Long> getEncounterNoteIds() throws MediaStateException {
        SQLiteDatabase db = getReadableDatabase();

        List<Long> ids = null;
        Cursor c = null;
        try {
            c = db.query("encounters", NOTE_ID_PROJECTION, null, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                ids = new ArrayList<Long>();
                do {
                    ids.add(Long.valueOf(c.getLong(0)));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    /**
     * Runs the owner query and collects note ids in row order; null when no rows match.
     */
    private List<Long> queryNoteIds(boolean activeOnly) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();

        List<Long> ids = null;
        Cursor c = null;
        try {
            c = db.rawQuery(buildOwnerQuery(activeOnly), null);
            if (c != null && c.moveToFirst()) {
                ids = new ArrayList<Long>();
                do {
                    long nid = c.getLong(c.getColumnIndexOrThrow("note_id"));
                    ids.add(nid);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    @Override
    public final long insertSyncNote(SQLiteDatabase db, Note n) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        long noteId;
        db.beginTransaction();
        try {
            noteId = super.insertSyncNote(db, n);
            createForwardReference(db, n.getAttributes().getContentClass(), noteId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return noteId;
    }

    @Override
    protected final ClientNote syncUpdateNote(SQLiteDatabase db, Note n) throws MediaStateException, SQLException {
        String logMessage = "syncUpdateBody.guid: " + n.getGuid();

        ClientNote ret;
        db.beginTransaction();
        try {
            final String guid = n.getGuid();
            if (findEncounterIdByGuid(db, guid) < 0) {
                // Unknown encounter: store the note metadata and a reference to it
                long localNoteId = createForwardReference(db, guid);
                // The guid-only call above yields a local note id; this overload adds the
                // encounters row pointing at it, with owner flags when the content class is a
                // profile.
                createForwardReference(db, n.getAttributes().getContentClass(), localNoteId);
            }

            ret = super.syncUpdateNote(db, n);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    @Override
    public final boolean exists(String guid) throws MediaStateException, EntityFailureException {
        return expungeByGuid(dbHelper.getSyncDb(), guid);
    }

    @Override
    public final boolean expungeByGuid(SQLiteDatabase db, String guid) throws MediaStateException, EntityFailureException {
        boolean nodeChanged;
        db.beginTransaction();
        try {
            long encounterId = findEncounterIdByGuid(db, guid);
            if (encounterId == -1) {
                throw new IllegalStateException("Failed to find single, known-existing encounter related note with GUID " + guid);
            }
            removeEncounter(db, encounterId);
            // removeEncounter runs first because it loads the encounter through its note, which
            // must still exist.
            nodeChanged = super.expungeByGuid(db, guid);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return nodeChanged;
    }

    /**
     * Removes the encounters row and then expunges its note by local id, in one transaction. An
     * encounter id with no row throws IllegalStateException; otherwise true is returned.
     */
    public final boolean expungeEncounter(SQLiteDatabase db, long encounterId) throws MediaStateException, EntityFailureException {
        db.beginTransaction();
        try {
            long localNoteId = findNoteId(db, encounterId);
            if (localNoteId == -1) {
                throw new IllegalStateException("Failed to find single, known-existing encounter related note with encounterId " + encounterId);
            }
            // As in expungeByGuid, the encounter is removed while its note still exists, since
            // removeEncounter loads it through the note.
            removeEncounter(db, encounterId);
            expungeById(db, localNoteId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Builds a note store client from the current session and pulls the profile from the server.
     */
    public final void syncProfile() throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        LoginInfo acct = dbHelper.getSession();
        downloadProfile(SessionManager.getInstance().getSession(acct).getNoteStore(), acct);
    }

    /**
     * Downloads the server's profile note and makes one owner profile active. With no local active
     * profile the server note is inserted. Otherwise the server content is parsed and compared
     * with the local profile by pickProfile: a winning server copy is updated in place when a note
     * with its guid exists and inserted when not, while a winning local copy causes no download.
     * Downloaded notes get resources and content, then switchActiveOwner marks the chosen
     * encounter active, all in one transaction.
     */
    private void downloadProfile(NoteStoreClient client, LoginInfo acct) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        long contactId = -1;
        // The active profile is read before the transaction opens; getActiveProfile throws when
        // more than one owner row is active.
        HelloContact owner = getActiveProfile();

        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        try {
            // Only the first profile note returned is used; an empty result throws on get(0).
            Note n = (Note) findProfileNotes(client, "evernote.hello.profile").get(0);

            long localDbNoteId;
            if (owner == null) {
                // Application data is fetched separately and attached before insertSyncNote, so
                // the stored note includes it.
                com.evernote.api.type.ApplicationData nad = client.getNoteApplicationData(n.getGuid());
                if (!n.hasAttributes()) {
                    n.setAttributes(new NoteAttributes());
                }
                n.getAttributes().setApplicationData(nad);
                localDbNoteId = insertSyncNote(db, n);
            } else {
                // Keep the owner's stored items for the comparison
                EncounterDatabase dbo = (EncounterDatabase) dbHelper;
                // The local profile's stored attributes are attached as its resources so
                // hasProfileData can count them during the comparison.
                owner.setResources(dbo.getAttributeTable().getAttributes(db, owner.getContactId()));

                // Parse the server profile to compare it with the local one
                XmlContentParser xmlParser = new XmlContentParser();
                GreetingParser gp = new GreetingParser(xmlParser);
                // The server candidate is built from the note and filled from its downloaded ENML;
                // the branch below tells the two candidates apart by hasLocalId, which the locally
                // loaded owner has.
                HelloContact newProfile = new HelloContact(n);

                StringWriter sw = new StringWriter();
                client.downloadEnml(n.getGuid(), sw);
                gp.parse(xmlParser.normalize(sw.toString()), newProfile); // Throws parser exceptions

                HelloContact chosen = pickProfile(newProfile, owner);
                if (!chosen.hasLocalId()) {
                    // Check for a local note with the same guid
                    ClientNote localEntry = findNoteByGuid(db, chosen.getGuid());
                    if (localEntry != null) {
                        // Reusing a local note with the server's guid: its encounter id is taken
                        // here, and read again by guid after the download.
                        contactId = ((Contact) localEntry).getContactId();
                        localDbNoteId = syncUpdateNote(db, n).getLocalId();
                    } else {
                        com.evernote.api.type.ApplicationData nad = client.getNoteApplicationData(n.getGuid());
                        if (!n.hasAttributes()) {
                            n.setAttributes(new NoteAttributes());
                        }
                        n.getAttributes().setApplicationData(nad);
                        localDbNoteId = insertSyncNote(db, n);
                    }
                } else {
                    contactId = chosen.getContactId();
                    // -1 skips the download block, leaving contactId as the local owner's id for
                    // switchActiveOwner.
                    localDbNoteId = -1L;
                }
            }

            // Runs for each inserted or updated note: resource changes are computed against the
            // server note and applied, content is loaded with keepActive true, and the encounter
            // id is looked up again by guid.
            if (localDbNoteId >= 0) {
                Log.i("EncounterDao", "=======> Profile, downloading for resources " + localDbNoteId);
                ResourceDao rdao = dbHelper.getResourceDao();
                rdao.applyResourceChanges(db, rdao.computeResourceChanges(db, localDbNoteId, n), client);

                Log.i("EncounterDao", "=======> Profile, downloading for note " + localDbNoteId);
                loadRemoteContent(db, client, acct, n.getGuid(), localDbNoteId, true);

                contactId = findEncounterIdByGuid(db, n.getGuid());
            }

            // If contactId is still -1, the first update inside switchActiveOwner still clears
            // each owner row and the second matches no row, leaving no active profile.
            switchActiveOwner(db, contactId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Chooses between two profiles by recency: when their updated times differ by more than a day,
     * the larger updated time counts as more recent; otherwise the higher update sequence number
     * does. Example: 100000000 against 0 differ by more than 86400000, so p1 is more recent; times
     * 3600000 apart fall back to usn, and 12 against 15 makes p2 more recent. Equal usn values
     * count as p1 not more recent.
     */
    private static HelloContact pickProfile(HelloContact p1, HelloContact p2) {
        // Find which is the more recently updated profile
        HelloContact used = null;

        final long p1Updated = p1.getUpdated();
        final long p2Updated = p2.getUpdated();

        if (Math.abs(p1Updated - p2Updated) > DateUtils.DAY_IN_MILLIS) {
            used = chooseProfile(p1, p2, p1Updated > p2Updated);
        } else {
            used = chooseProfile(p1, p2, p1.getUpdateSequenceNum() > p2.getUpdateSequenceNum());
        }

        return used;
    }

    /**
     * The more recent profile wins unless it has no profile data while the other has some.
     * Example: p1 more recent but without names or resources and p2 with both returns p2; when
     * neither or both have data the more recent one is returned.
     */
    private static HelloContact chooseProfile(HelloContact p1, HelloContact p2, final boolean p1MoreRecent) {
        HelloContact use = p1;
        if (p1MoreRecent) {
            if (hasProfileData(p1) || !hasProfileData(p2)) {
                use = p1;
            } else {
                use = p2;
            }
        } else {
            if (hasProfileData(p2) || !hasProfileData(p1)) {
                use = p2;
            } else {
                use = p1;
            }
        }
        return use;
    }

    /**
     * Profile data means a given or family name plus at least one resource; a name alone or
     * resources alone do not count.
     */
    private static boolean hasProfileData(HelloContact p) {
        return (p.hasGivenName() || p.hasFamilyName()) && p.hasResources() && p.getResources().size() > 0;
    }

    /**
     * Clears active_owner on each owner row, then sets it on the row with the given id; both
     * updates commit together. An id with no row leaves every owner inactive.
     */
    private static void switchActiveOwner(SQLiteDatabase db, long encounterId) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("active_owner", Boolean.valueOf(false));
            db.update("encounters", values, "is_owner=?", new String[]{ "1" });
            values.clear();
            values.put("active_owner", Boolean.valueOf(true));
            db.update("encounters", values, "_id=?", new String[]{ Long.toString(encounterId) });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes an encounter row: the encounter is first re-saved without marking the note changed
     * and without relinking its group, then its attributes are deleted and the encounters row
     * removed, all in one transaction. The note row is left for the caller to expunge.
     */
    private void removeEncounter(SQLiteDatabase db, long encounterId) throws MediaStateException, EntityFailureException {
        db.beginTransaction();
        try {
            refreshEncounter(db, (Contact) loadEncounterNote(db, encounterId), false, false);

            ((EncounterDatabase) dbHelper).getAttributeTable();

            // Drop it from the mosaic
            AttributeStore.deleteForEncounter(db, encounterId);

            String[] selectionArgs = new String[]{ Long.toString(encounterId) };
            db.delete("encounters", "_id=?", selectionArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the encounter's columns to its row by contact id and returns its group id. No
     * matching row throws SQLException and more than one throws IllegalStateException, either of
     * which ends the transaction unmarked. Non-owner encounters are re-aggregated before the group
     * id is read, so the id reflects the new grouping; owners return -1.
     */
    private long updateEncounterRow(SQLiteDatabase db, Contact n) throws SQLException {
        long groupId = -1;
        db.beginTransaction();
        try {
            // The content class is set on the object's attributes here, so a later note write for
            // this object carries the class that matches its owner flag.
            applyContentClass(n);
            ContentValues cmv = toContentValues(n);
            long encounterId = n.getContactId();

            final String[] whereArgs = new String[]{ Long.toString(encounterId)};
            int count = db.update("encounters", cmv, "_id=?", whereArgs);
            if (count <= 0) {
                throw new SQLException("Failed update of encounter " + whereArgs);
            }
            if (count > 1) {
                throw new IllegalStateException("Multiple rows updated, encounter: " + whereArgs);
            }

            if (!n.getOwner()) {
                linkHelper.reaggregateEncounter(db, encounterId, this);
                groupId = linkHelper.getGroupIdForEncounter(db, encounterId);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return groupId;
    }

    @Override
    public final void deleteByGuid(String nid) throws EntityFailureException {
        deleteContent(dbHelper.getSyncDb(), nid);
    }

    @Override
    public final void deleteContent(SQLiteDatabase db, String nid) throws EntityFailureException {
        String logMessage = "invalidateContent. guid: " + nid;

        long noteId = getNoteIdByGuid(db, nid);
        if (noteId < 0) {
            Log.i("EncounterDao", "Require to remove content for note(" + nid + ") when doesn't exist");
        } else {
            db.beginTransaction();
            try {
                setNoteStatus(db, noteId, 2);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public final InputStream openContentStream(long _id) {
        throw new UnsupportedOperationException("InputStream for Hello.Encounter");
    }

    @Override
    public final void updateAfterUpload(SQLiteDatabase db, long noteId, int status, String guid) throws EntityFailureException {
        super.updateAfterUpload(db, noteId, status, guid);
        if (!TextUtils.isEmpty(guid)) {
            String logMessage = "Got new GUID (" + guid + ")";
            long groupId = queryGroupIdByGuid(db, guid);
            if (groupId != -1) {
                linkHelper.saveGroupToPhoneAccount(db, this, SettingsStore.getSyncToGoogleAccountName(), groupId, false, false);
            }
        }
    }

    /**
     * Content download for sync; keepActive false sends owner profiles through
     * resolveActiveProfile instead of forcing them active.
     */
    private void fetchContent(
            SQLiteDatabase db,
            NoteStoreClient client,
            LoginInfo acct,
            String guid,
            long noteId) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        loadRemoteContent(db, client, acct, guid, noteId, false);
    }

    /**
     * Decides whether a downloaded profile becomes the active one. With a local active profile,
     * its stored attributes are loaded as resources and pickProfile compares the two; p becomes
     * active when the chosen profile has p's guid, which includes the case where both share that
     * guid. With no local active profile p becomes active directly. When the local profile wins,
     * p's active flag is left as it was.
     */
    private void resolveActiveProfile(HelloContact p) throws MediaStateException, EntityFailureException {
        HelloContact owner = getActiveProfile();
        if (owner != null) {
            // Preserve the locally stored items of the owner
            AttributeStore mfrag = ((EncounterDatabase) dbHelper).getAttributeTable();
            List<AttachmentItem> ownerTags = mfrag.getAttributes(owner.getContactId());
            if (ownerTags != null) {
                owner.setResources(ownerTags);
            }

            HelloContact chosen = pickProfile(p, owner);
            if (chosen.hasGuid() && chosen.getGuid().equals(p.getGuid())) {
                p.setActiveOwner(true);
            }
        } else {
            // No profile locally, so this becomes the new one
            p.setActiveOwner(true);
        }
    }

    /**
     * Downloads a note body to a temporary content file, parses it into the object loaded for
     * noteId and saves the result. Owner notes go through GreetingParser and become active either
     * directly with keepActive or through resolveActiveProfile; other notes go through
     * ContactParser. The content file is deleted whether or not parsing succeeds. noteId is a
     * local note id, and the note needs an encounters row, since the cast to Contact fails for a
     * plain ClientNote.
     */
    private void loadRemoteContent(
            SQLiteDatabase db,
            NoteStoreClient client,
            LoginInfo acct,
            String guid,
            long noteId,
            boolean keepActive) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        String logMessage = "downloadContent. guid: " + guid;
        final File evernoteDirs = new File(acct.getDataDir());
        Contact e = (Contact) getNoteById(db, noteId);
        downloadNote(db, client, evernoteDirs, guid, e.getLocalId(), false);

        if (e.getOwner()) {
            HelloContact p = (HelloContact) e;
            try {
                XmlContentParser xmlParser = new XmlContentParser();
                new GreetingParser(xmlParser).parse(getContentFile(acct, e.getLocalId()).getAbsolutePath(), p);
                // With keepActive the flag is set only on the object; switching the stored active
                // owner is left to the caller, as downloadProfile does after this returns.
                if (keepActive) {
                    p.setActiveOwner(keepActive);
                } else {
                    resolveActiveProfile(p);

                    if (p.isActiveOwner()) {
                        // switchActiveOwner runs in its own nested transaction before the save
                        // below, clearing the previous active owner.
                        switchActiveOwner(db, p.getContactId());
                    }
                }
            } finally {
                deleteContentFile(e.getLocalId());
            }
        } else {
            try {
                XmlContentParser xmlParser = new XmlContentParser();
                new ContactParser(xmlParser).parse(getContentFile(acct, e.getLocalId()).getAbsolutePath(), e);
            } finally {
                deleteContentFile(e.getLocalId());
            }
        }
        e.readAppData();

        db.beginTransaction();
        boolean tranSuccess = false;
        try {
            EncounterDatabase dbo = (EncounterDatabase) dbHelper;
            // Settings are written only for the active owner, and greeting and thank-you text only
            // when non-null, so stored values survive a profile that lacks them.
            if (e.getOwner() && e.isActiveOwnerSet() && e.isActiveOwner()) {
                HelloContact p = (HelloContact) e;
                String nxml = p.getGreeting();
                if (nxml != null) {
                    dbo.setGreeting(db, nxml);
                }
                nxml = p.getThankYou();
                if (nxml != null) {
                    dbo.setThankYou(db, nxml);
                }
                if (p.hasHelloNotebook()) {
                    dbo.setHelloNotebookGuid(db, p.getHelloNotebook());
                }
            }

            AttributeStore mfrag = dbo.getAttributeTable();
            // Downloaded resources replace the stored attributes; a note with none deletes all of
            // the encounter's attributes.
            if (e.hasResources()) {
                mfrag.saveAttributes(db, e.getResources(), e.getResources(), e.getContactId());
            } else {
                AttributeStore.deleteForEncounter(db, e.getContactId());
            }
            updateNote(db, e);
            // The note is marked clean after the update, so a downloaded note is not selected by
            // the dirty!=0 filters of the create and update iterators.
            setDirtyById(db, "notes", e.getLocalId(), DirtyState.CLEAN);
            setNoteStatus(db, e.getLocalId(), 4);
            // The encounters row is updated only when the object carries its row id, which
            // readEncounter sets from the row.
            if (e.hasContactId()) {
                updateEncounterRow(db, e);
            }
            tranSuccess = true;
        } finally {
            // The nested finally ends the transaction even if setTransactionSuccessful throws.
            try {
                if (tranSuccess) {
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
            }

            // Mark the content for another download when saving failed
            if (!tranSuccess) {
                // Written after endTransaction, so this status change is not undone along with the
                // rolled-back save.
                setNoteStatus(db, e.getLocalId(), 2);
            }
        }
    }

    @Override
    public final void downloadContent(String guid) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        downloadNoteContent(dbHelper.getWritableDb(), guid);
    }

    /**
     * Downloads content for a known guid through the current session's note store; refreshSession
     * runs after the download whether it succeeds or fails.
     */
    public final void downloadNoteContent(SQLiteDatabase db, String nid) throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException, ParserConfigurationException, XPathExpressionException, SAXException {
        long noteId = getNoteIdByGuid(db, nid);
        if (noteId < 0) {
            // An unknown guid is an error here, unlike in deleteContent.
            throw new EntityFailureException("Note.guid", nid);
        }

        LoginInfo acct = dbHelper.getSession();
        NoteStoreClient client = SessionManager.getInstance().getSession(acct).getNoteStore();
        try {
            fetchContent(db, client, acct, nid, noteId);
        } finally {
            client.refreshSession();
        }
    }

    @Override
    public final SyncState getSyncDao() throws MediaStateException {
        // A new iterator over this dao on each call.
        return new EncounterContentIterator(this);
    }

    @Override
    public final ExpungeSource newExpungeIterator() {
        // Returns null rather than an expunge source.
        return null;
    }

    /**
     * Selects dirty notes with usn>0. newCreateIterator uses usn=0, so a dirty note lands in exactly
     * one of the two sources.
     */
    @Override
    public final UpdateSource newUpdateIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        // Dirty encounters and profiles already known to the server
        String whereSelection =
                "(usn>0 AND dirty!=0) AND " +
                        "(content_class LIKE " + DatabaseUtils.sqlEscapeString("evernote.hello.encounter%") + " " +
                        "OR " +
                        "content_class LIKE " + DatabaseUtils.sqlEscapeString("evernote.hello.profile%") + ")";

        XmlContentParser xmlParser = new XmlContentParser();
        // The LIKE patterns are escaped as literals and % matches any suffix, so the classes
        // written by applyContentClass match. Example: "evernote.hello.profile.2" matches
        // "evernote.hello.profile%".
        Cursor cursor = dbHelper.getWritableDb().query("notes", null, whereSelection, null, null, null, null);

        return new EncounterLoader(cursor, (EncounterDatabase) dbHelper, new ContactParser(xmlParser));
    }

    @Override
    public final CreateSource newCreateIterator() throws MediaStateException, ParserConfigurationException, XPathExpressionException {
        // Dirty encounters and profiles not yet on the server
        String whereSelection =
                "(usn=0 AND dirty!=0) AND " +
                        "(content_class LIKE " + DatabaseUtils.sqlEscapeString("evernote.hello.encounter%") + " " +
                        "OR " +
                        "content_class LIKE " + DatabaseUtils.sqlEscapeString("evernote.hello.profile%") + ")";

        // As in newUpdateIterator, the cursor is handed over open to the returned object.
        Cursor cursor = dbHelper.getWritableDb().query("notes", null, whereSelection, null, null, null, null);

        final XmlContentParser xmlParser = new XmlContentParser();
        // Same selection shape as newUpdateIterator except usn=0; the returned ContactNoteCursor
        // differs from the EncounterLoader used for updates.
        return new ContactNoteCursor(cursor, (EncounterDatabase) dbHelper, new ContactParser(xmlParser));
    }

    /**
     * Sets the content class from the owner flag, "evernote.hello.profile.2" for owners and
     * "evernote.hello.encounter.2" otherwise, creating the attributes object when absent, and
     * stamps the same source fields on each encounter; earlier values are overwritten.
     */
    private static void applyContentClass(Contact encounter) {
        NoteAttributes attributes;
        if (!encounter.hasAttributes()) {
            attributes = new NoteAttributes();
            encounter.setAttributes(attributes);
        } else {
            attributes = encounter.getAttributes();
        }
        if (encounter.getOwner()) {
            attributes.setContentClass("evernote.hello.profile.2");
        } else {
            attributes.setContentClass("evernote.hello.encounter.2");
        }
        attributes.setSource("mobile.android");
        attributes.setSourceApplication("hello.android");
    }

    /**
     * Maps an encounter to encounters columns. String fields go through putStringOrNull with their
     * has-flag, while the boolean flags are added only when set, so an update leaves unset flags
     * as stored. Lowercase copies use Locale.US so the result does not depend on the device
     * locale: "Ann Lee" becomes "ann lee". lower_title is written only when the encounter has a
     * title and is enabled.
     */
    private static ContentValues toContentValues(Contact e) {
        ContentValues cv = new ContentValues();

        putStringOrNull(cv, e.hasDisplayAs(), "display_as", e.getDisplayAs());
        putStringOrNull(cv, e.hasGivenName(), "given_name", e.getGivenName());
        putStringOrNull(cv, e.hasFamilyName(), "family_name", e.getFamilyName());
        putStringOrNull(cv, e.hasPhoneticGivenName(),
                "phonetic_given_name", e.getPhoneticGivenName());
        putStringOrNull(cv, e.hasPhoneticFamilyName(),
                "phonetic_family_name", e.getPhoneticFamilyName());
        putStringOrNull(cv, e.hasContactTitle(),
                "contact_title", e.getContactTitle());
        putStringOrNull(cv, e.hasContactOrganization(),
                "contact_org", e.getContactOrganization());
        // The nickname is kept in contact_url; readEncounter, queryMosaicData and
        // getGroupEncountersInRange read that column back into the nickname.
        putStringOrNull(cv, e.hasNickname(),
                "contact_url", e.getNickname());

        if (e.isInheritedPicturesSet()) {
            putRequiredBoolean(cv, e.isInheritedPicturesSet(), "inherited_pictures", e.getInheritedPictures());
        }

        if (e.isOwnerSet()) {
            putRequiredBoolean(cv, e.isOwnerSet(), "is_owner", e.getOwner());
        }
        if (e.isActiveOwnerSet()) {
            putRequiredBoolean(cv, e.isActiveOwnerSet(), "active_owner", e.isActiveOwner());
        }
        putStringOrNull(cv, e.hasNote(), "note", e.getNote());
        putStringOrNull(cv, e.hasPlace(), "place", e.getPlace());
        putStringOrNull(cv, e.hasAddress(), "address", e.getAddress());
        // note_id links the row to its note; putRequiredLong receives hasLocalId with the value.
        putRequiredLong(cv, e.hasLocalId(), "note_id", e.getLocalId());

        if (e.hasTitle() && e.isEnabled()) {
            // lower_title is derived from the title only when the encounter is enabled, so
            // disabled encounters leave that column out of the values.
            final String updateText = e.getTitle().toLowerCase(Locale.US);
            putStringOrNull(cv, e.hasTitle(), "lower_title", updateText);
        }

        if (e.isFromEventSet()) {
            putRequiredBoolean(cv, true, "is_from_event", e.getFromEvent());
        }

        // Lower case copies for case-insensitive lookups
        final String displayAs = e.hasDisplayAs() ? e.getDisplayAs().toLowerCase(Locale.US) : null;
        putStringOrNull(cv, e.hasDisplayAs(), "lower_display_as", displayAs);

        final String place = e.hasPlace() ? e.getPlace().toLowerCase(Locale.US) : null;
        final String addr = e.hasAddress() ? e.getAddress().toLowerCase(Locale.US) : null;
        putStringOrNull(cv, e.hasPlace(), "lower_place", place);
        putStringOrNull(cv, e.hasAddress(), "lower_address", addr);

        return cv;
    }

    /**
     * Copies encounters columns into the contact. NULL string columns leave the field unset, while
     * the three boolean flags are set on every read, false when the column is not positive. _id
     * and note_id are read as ints through getPositiveInt and set only when non-negative.
     */
    private static void readEncounter(Contact e, Cursor c) {
        int ianswer = getPositiveInt(c, "_id");
        if (ianswer >= 0) {
            e.setContactId(ianswer);
        }

        String answer = getStringOrNull(c, "display_as");
        if (answer != null) {
            e.setDisplayAs(answer);
        }

        answer = getStringOrNull(c, "given_name");
        if (answer != null) {
            e.setGivenName(answer);
        }
        answer = getStringOrNull(c, "family_name");
        if (answer != null) {
            e.setFamilyName(answer);
        }

        answer = getStringOrNull(c, "phonetic_given_name");
        if (answer != null) {
            e.setPhoneticGivenName(answer);
        }
        answer = getStringOrNull(c, "phonetic_family_name");
        if (answer != null) {
            e.setPhoneticFamilyName(answer);
        }
        answer = getStringOrNull(c, "contact_title");
        if (answer != null) {
            e.setContactTitle(answer);
        }
        answer = getStringOrNull(c, "contact_org");
        if (answer != null) {
            e.setContactOrganization(answer);
        }
        answer = getStringOrNull(c, "contact_url");
        if (answer != null) {
            e.setNickname(answer);
        }

        answer = getStringOrNull(c, "note");
        if (answer != null) {
            e.setNote(answer);
        }
        answer = getStringOrNull(c, "place");
        if (answer != null) {
            e.setPlace(answer);
        }
        answer = getStringOrNull(c, "address");
        if (answer != null) {
            e.setAddress(answer);
        }

        // Because these flags are set on every read, a later toContentValues for the same object
        // writes them back.
        e.setInheritedPictures(Boolean.valueOf(hasPositiveInt(c, "inherited_pictures")));
        e.setOwner(Boolean.valueOf(hasPositiveInt(c, "is_owner")));
        e.setActiveOwner(hasPositiveInt(c, "active_owner"));

        int inoteid = getPositiveInt(c, "note_id");
        if (inoteid >= 0) {
            e.setLocalId((long) inoteid);
        }

    }

    /**
     * Runs SQL from the query builders, which embed their values already escaped, with no bind
     * arguments.
     */
    private List<Contact> queryEncounters(String sql) throws MediaStateException, EntityFailureException {
        return runEncounterQuery(dbHelper.getWritableDb(), sql);
    }

    /**
     * Each row is loaded through getNoteById so owners come back as HelloContact. Non-contacts are
     * logged and skipped, and null is returned when no rows match.
     */
    private List<Contact> runEncounterQuery(SQLiteDatabase db, String sql) throws MediaStateException, EntityFailureException {
        List<Contact> encounters = null;
        Cursor c = null;
        try {
            String logMessage = "queryEncounters: " + sql;
            c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                encounters = new ArrayList<Contact>();
                final int idx_nid = c.getColumnIndexOrThrow("note_id");
                do {
                    final long nid = c.getLong(idx_nid);
                    // Load through the dao so profiles get detected
                    ClientNote ret = getNoteById(db, nid);

                    if (ret instanceof Contact) {
                        Contact e = (Contact) ret;
                        e.setHasProfilePictures(hasPositiveInt(c, "has_profile_pictures"));
                        encounters.add(e);
                    } else {
                        Log.w("EncounterDao", "ClientNote instance was returned instead of ClientEncounter one");
                    }

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return encounters;
    }

    /**
     * Builds lightweight contacts straight from the summary row without getNoteById. Column lookups
     * run once and throw if the summary SQL lacks a column.
     */
    public final List<Contact> queryMosaicData() throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();

        List<Contact> encounters = null;
        Cursor c = null;
        try {
            String logMessage = "queryMosaicData: " + EncounterQueries.encounterSummarySql;
            c = db.rawQuery(EncounterQueries.encounterSummarySql, null);
            if (c != null && c.moveToFirst()) {
                encounters = new ArrayList<Contact>();
                final int idx_id = c.getColumnIndexOrThrow("_id");
                final int idx_nidref = c.getColumnIndexOrThrow("note_id");
                final int idx_displayAs = c.getColumnIndexOrThrow("display_as");
                final int idx_givenName = c.getColumnIndexOrThrow("given_name");
                final int idx_familyName = c.getColumnIndexOrThrow("family_name");
                final int idx_note = c.getColumnIndexOrThrow("note");
                final int idx_place = c.getColumnIndexOrThrow("place");
                final int idx_addr = c.getColumnIndexOrThrow("address");
                final int idx_fromEvent1 = c.getColumnIndexOrThrow("is_from_event");
                final int idx_profilePictures1 = c.getColumnIndexOrThrow("has_profile_pictures");
                final int idx_businessCards1 = c.getColumnIndexOrThrow("has_business_cards");
                final int idx_attachments1 = c.getColumnIndexOrThrow("has_attachments");
                final int idx_city1 = c.getColumnIndexOrThrow("city");
                final int idx_country1 = c.getColumnIndexOrThrow("country");
                final int idx_created1 = c.getColumnIndexOrThrow("created");
                final int idx_lat1 = c.getColumnIndexOrThrow("latitude");
                final int idx_long1 = c.getColumnIndexOrThrow("longitude");

                final int idx_phonetic_given_name = c.getColumnIndexOrThrow("phonetic_given_name");
                final int idx_phonetic_family_name = c.getColumnIndexOrThrow("phonetic_family_name");
                final int idx_contact_title = c.getColumnIndexOrThrow("contact_title");
                final int idx_contact_org = c.getColumnIndexOrThrow("contact_org");
                final int idx_contact_url = c.getColumnIndexOrThrow("contact_url");

                final int idx_contact_group_id = c.getColumnIndexOrThrow("group_id");

                do {
                    Contact e = new Contact();
                    e.setContactId(c.getLong(idx_id));
                    e.setLocalId(c.getLong(idx_nidref));
                    // created is read for each row, while each string column is set only when
                    // non-NULL, so unset fields keep the Contact defaults.
                    e.setCreated(c.getLong(idx_created1));

                    if (!c.isNull(idx_displayAs)) {
                        e.setDisplayAs(c.getString(idx_displayAs));
                    }
                    if (!c.isNull(idx_givenName)) {
                        e.setGivenName(c.getString(idx_givenName));
                    }
                    if (!c.isNull(idx_familyName)) {
                        e.setFamilyName(c.getString(idx_familyName));
                    }

                    if (!c.isNull(idx_note)) {
                        e.setNote(c.getString(idx_note));
                    }
                    if (!c.isNull(idx_place)) {
                        e.setPlace(c.getString(idx_place));
                    }
                    if (!c.isNull(idx_addr)) {
                        e.setAddress(c.getString(idx_addr));
                    }

                    if (!c.isNull(idx_city1)) {
                        e.setCity(c.getString(idx_city1));
                    }
                    if (!c.isNull(idx_country1)) {
                        e.setCountry(c.getString(idx_country1));
                    }

                    e.setFromEvent(c.getInt(idx_fromEvent1) > 0);
                    e.setHasProfilePictures(c.getInt(idx_profilePictures1) > 0);
                    e.setHasAttachments(c.getInt(idx_attachments1) > 0);

                    // Coordinates are attached only when both latitude and longitude are present;
                    // one alone is ignored.
                    if (!c.isNull(idx_lat1) && !c.isNull(idx_long1)) {
                        e.setAttributes(new NoteAttributes());
                        e.getAttributes().setLatitude(c.getDouble(idx_lat1));
                        e.getAttributes().setLongitude(c.getDouble(idx_long1));
                    }

                    if (!c.isNull(idx_phonetic_given_name)) {
                        e.setPhoneticGivenName(c.getString(idx_phonetic_given_name));
                    }
                    if (!c.isNull(idx_phonetic_family_name)) {
                        e.setPhoneticFamilyName(c.getString(idx_phonetic_family_name));
                    }
                    if (!c.isNull(idx_contact_title)) {
                        e.setContactTitle(c.getString(idx_contact_title));
                    }
                    if (!c.isNull(idx_contact_org)) {
                        e.setContactOrganization(c.getString(idx_contact_org));
                    }
                    if (!c.isNull(idx_contact_url)) {
                        e.setNickname(c.getString(idx_contact_url));
                    }

                    // Business card data is kept in the note's application data
                    if (c.getInt(idx_businessCards1) > 0) {
                        // For rows flagged with business cards the note's application data map is
                        // loaded and parsed with readAppData; when the table helper is null the
                        // row is kept without it.
                        LazyMapTable lzyMapTbl = dbHelper.getNoteAppDataTable();
                        if (lzyMapTbl != null) {
                            Map map = lzyMapTbl.loadMap(db, e.getLocalId());
                            com.evernote.api.type.ApplicationData nad = new com.evernote.api.type.ApplicationData();
                            nad.setMap(map);

                            if (!e.hasAttributes()) {
                                e.setAttributes(new NoteAttributes());
                            }
                            e.getAttributes().setApplicationData(nad);
                            e.readAppData();
                        }
                    }

                    // group_id is set only when non-NULL, so ungrouped encounters keep the Contact
                    // default.
                    if (!c.isNull(idx_contact_group_id)) {
                        e.setGroupId(c.getLong(idx_contact_group_id));
                    }

                    encounters.add(e);

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return encounters;
    }

    /**
     * Public lookup on the writable database.
     */
    public final long getEncounterIdByGuid(String noteGuid) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        return findEncounterIdByGuid(db, noteGuid);
    }

    /**
     * Encounter id for the note with this guid, taken from the first matching row; -1 when none
     * matches.
     */
    private static long findEncounterIdByGuid(SQLiteDatabase db, String noteGuid) {
        long c = -1;
        final String sql = "SELECT encounters._id FROM encounters, notes WHERE notes.guid=? AND notes._id=encounters.note_id";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{ noteGuid });
            if (cursor != null && cursor.moveToFirst()) {
                c = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    /**
     * Note id stored on the encounters row; -1 for an unknown encounter id.
     */
    private static long findNoteId(SQLiteDatabase db, long encounterId) {
        long c = -1;
        final String sql = "SELECT encounters.note_id FROM encounters WHERE encounters._id=?";
        Cursor cursor = null;
        try {
            String[] params = new String[]{ Long.toString(encounterId)};
            cursor = db.rawQuery(sql, params);
            if (cursor != null && cursor.moveToFirst()) {
                c = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return c;
    }

    /**
     * Loads the newest live non-owner encounter in the given encounter's group, or the encounter
     * itself when ungrouped. The enc_linked join pins the given row, and the OR is needed because
     * NULL group ids never compare equal, so an ungrouped encounter matches only itself through
     * encounters._id=?. The id is bound twice for the two placeholders. Returns null when nothing
     * passes the filters and throws when a loaded note is not a Contact.
     */
    public final Contact getLatestLinkedEncounter(
            long encounterId) throws MediaStateException, EntityFailureException {
        SQLiteDatabase db = dbHelper.getWritableDb();

        Contact nc = null;

        Cursor c = null;
        try {
            // The latest non-owner encounter linked to the supplied encounterId
            final String sql = "SELECT encounters.note_id FROM encounters INNER JOIN encounters AS enc_linked  ON enc_linked._id=? INNER JOIN notes ON notes._id=encounters.note_id WHERE ((enc_linked.group_id=encounters.group_id) OR (encounters._id=?)) AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) ORDER BY notes.created DESC LIMIT 1";
            final String[] args = new String[]{ Long.toString(encounterId), Long.toString(encounterId) };

            c = db.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                final int idx = c.getColumnIndexOrThrow("note_id");
                long nid = c.getLong(idx);
                ClientNote ret = getNoteById(db, nid);
                if (ret != null) {
                    if (ret instanceof Contact) {
                        nc = (Contact) ret;
                    } else {
                        throw new IllegalStateException("ClientNote was returned instead of ClientEncounter");
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nc;
    }

    /**
     * Same query as getLatestLinkedEncounter, returning the encounters _id without loading the
     * note; -1 when no row passes. Example: in group {5, 8} with note created times 100 and 200,
     * passing either id yields 8.
     */
    private static long findLatestLinkedEncounterId(SQLiteDatabase db, long encounterId) {

        long c = -1;

        Cursor cursor = null;
        try {
            // The latest non-owner encounter linked to the supplied encounterId
            final String sql = "SELECT encounters._id FROM encounters INNER JOIN encounters AS enc_linked  ON enc_linked._id=? INNER JOIN notes ON notes._id=encounters.note_id WHERE ((enc_linked.group_id=encounters.group_id) OR (encounters._id=?)) AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) ORDER BY notes.created DESC LIMIT 1";
            final String[] args = new String[]{ Long.toString(encounterId), Long.toString(encounterId) };

            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                final int idx_id = cursor.getColumnIndexOrThrow("_id");
                c = cursor.getLong(idx_id);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return c;
    }

    /**
     * Group ids whose newest note, measured over all members, belongs to a live non-owner
     * encounter with a guid. The subquery takes the maximum created time per non-NULL group before
     * any filter, so a group whose newest member is deleted, an owner, has no guid or has status
     * 1, 2 or 3 is left out. Two members sharing the newest created time give the group id twice.
     * Returns null when none qualify.
     */
    public final List<Long> getGroupIds() throws MediaStateException {
        List<Long> ideas = null;
        // The most recent note of each group
        String sql = "SELECT encounters._id, encounters.group_id, notes.guid FROM encounters INNER JOIN notes ON encounters.note_id=notes._id INNER JOIN ( SELECT enc.group_id AS inner_group_id,  MAX(n.created) as inner_created  FROM encounters enc  INNER JOIN notes n  ON enc.note_id=n._id WHERE enc.group_id IS NOT NULL  GROUP BY enc.group_id) grouped  ON encounters.group_id=grouped.inner_group_id AND notes.created=grouped.inner_created WHERE notes.guid IS NOT NULL  AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2)";

        Cursor c = null;
        try {
            c = dbHelper.getWritableDb().rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                ideas = new ArrayList<Long>();
                final int idx_group_id = c.getColumnIndexOrThrow("group_id");
                do {
                    ideas.add(Long.valueOf(c.getLong(idx_group_id)));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ideas;
    }

    public final List<Contact> getLinkedEncounters(long localId) throws MediaStateException, EntityFailureException {
        return queryLinkedEncounters(dbHelper.getWritableDb(), localId);
    }

    /**
     * All live non-owner encounters in the given encounter's group, or the encounter alone when
     * ungrouped, newest first. Notes that fail to load are skipped, a loaded note that is not a
     * Contact throws IllegalStateException, and null is returned when the query finds no rows.
     */
    private List<Contact> queryLinkedEncounters(SQLiteDatabase db, long encounterId) throws MediaStateException, EntityFailureException {
        List<Contact> nc = null;
        Cursor c = null;
        try {
            // All non-owner encounters linked to the supplied encounterId, latest first
            final String sql = "SELECT encounters.note_id FROM encounters INNER JOIN encounters AS enc_linked  ON enc_linked._id=? INNER JOIN notes ON notes._id=encounters.note_id WHERE ((enc_linked.group_id=encounters.group_id) OR (encounters._id=?)) AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) ORDER BY notes.created DESC";
            final String[] args = new String[]{ Long.toString(encounterId), Long.toString(encounterId) };

            c = db.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                nc = new ArrayList<Contact>();

                final int idx = c.getColumnIndexOrThrow("note_id");
                do {
                    long nid = c.getLong(idx);
                    ClientNote ret = getNoteById(db, nid);
                    if (ret != null) {
                        if (ret instanceof Contact) {
                            nc.add((Contact) ret);
                        } else {
                            throw new IllegalStateException("ClientNote was returned instead of ClientEncounter");
                        }
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nc;
    }

    private List<Contact> queryLinkedEncountersBefore(SQLiteDatabase db, long encounterId, long createdTime) throws MediaStateException, EntityFailureException {
        List<Contact> encounters = null;
        Cursor c = null;
        try {
            // Encounters linked to the supplied encounterId created up to the supplied time
            final String sql = "SELECT encounters.note_id FROM encounters INNER JOIN encounters AS enc_linked  ON enc_linked._id=? INNER JOIN notes ON notes._id=encounters.note_id WHERE ((enc_linked.group_id=encounters.group_id) OR (encounters._id=?)) AND notes.created<=? AND (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) ORDER BY notes.created DESC";
            // The third argument fills notes.created<=?, so encounters created at exactly
            // createdTime are included, the given one among them when it passes the filters.
            final String[] args = new String[]{ Long.toString(encounterId), Long.toString(encounterId), Long.toString(createdTime) };

            c = db.rawQuery(sql, args);
            if (c != null && c.moveToFirst()) {
                encounters = new ArrayList<Contact>();
                final int idx = c.getColumnIndexOrThrow("note_id");
                do {
                    long nid = c.getLong(idx);
                    ClientNote ret = getNoteById(db, nid);
                    if (ret != null) {
                        if (ret instanceof Contact) {
                            encounters.add((Contact) ret);
                        } else {
                            throw new IllegalStateException("ClientNote was returned instead of ClientEncounter");
                        }
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return encounters;
    }

    /**
     * Moves a server note's identity onto a local encounter whose note has a null guid. The usn of
     * the note holding guid is read first, because expungeEncounter then removes that note and its
     * encounter. The destination is marked active owner and its note receives the usn and guid, so
     * the guid moves instead of being held by two notes. Any exception, including an update that
     * matches no row, ends the transaction unmarked.
     */
    public final boolean adoptProfile(SQLiteDatabase db, String guid, long encounterId) throws MediaStateException, EntityFailureException {
        db.beginTransaction();
        try {
            int usn = getUsn((Note) findNoteByGuid(db, guid));

            if (guidOf((Note) loadEncounterNote(db, encounterId)) != null) {
                throw new IllegalArgumentException("guid of destinationEncounter must be null");
            }

            long encounterToClearId = findEncounterIdByGuid(db, guid);
            if (encounterToClearId == -1) {
                throw new IllegalStateException("Failed to find single, known-existing encounter related note with GUID " + guid);
            }
            // Runs as a nested transaction; its own failure therefore rolls back this whole
            // adoption.
            expungeEncounter(db, encounterToClearId);

            // Now set this as the active profile and give it the guid
            long noteId = findNoteId(db, encounterId);
            ContentValues cvs = new ContentValues();
            cvs.put("active_owner", Boolean.valueOf(true));
            final String whereClause = "_id=?";
            final String[] whereArgs = new String[]{ Long.toString(encounterId)};
            if (db.update("encounters", cvs, whereClause, whereArgs) == 0) {
                throw new EntityFailureException("Encounter.key", String.format("where(%s) args(%s)",
                        whereClause, TextUtils.join(",", whereArgs)));
            }

            ContentValues noteValues = new ContentValues();
            noteValues.put("usn", Integer.valueOf(usn));
            noteValues.put("guid", guid);

            final String[] whereArgs2 = new String[]{ Long.toString(noteId)};
            if (db.update("notes", noteValues, whereClause, whereArgs2) == 0) {
                throw new EntityFailureException("Note.key", String.format("where(%s) args(%s)",
                        whereClause, TextUtils.join(",", whereArgs2)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Asks the server for notes related to the encounter's note, excluding Hello content classes,
     * newest first and at most maxNotes. Each result becomes a Picture with the guid as file name,
     * the created time as size, the title as mime type, the plain text of the content as hash and
     * the thumbnail, when returned, as data. Returns null when the encounter has no note, the note
     * has no guid, or the server returns no notes.
     */
    public final List<Picture> getRelatedPictures(long encounterId, int maxNotes, int thumbDimension) throws IOException {
        List<Picture> pictures = null;
        final SQLiteDatabase db = dbHelper.getWritableDb();

        long noteId = findNoteId(db, encounterId);
        String noteGuid;
        if (noteId != -1) {
            noteGuid = findGuidById(db, "notes", noteId);
        } else {
            noteGuid = null;
        }

        if (!TextUtils.isEmpty(noteGuid)) {
            LoginInfo acct = dbHelper.getSession();
            final NoteStoreClient client = SessionManager.getInstance().getSession(acct).getNoteStore();

            // Related notes that are not Hello notes, newest first
            String searchText = String.format("-contentClass:%s*", "evernote.hello.");

            // The filter words are "-contentClass:evernote.hello.*", a negated search on the
            // content-class prefix.
            NoteFilter noteFilter = new NoteFilter();
            noteFilter.setWords(searchText);
            noteFilter.setOrder(NoteSortOrder.CREATED.getValue());
            noteFilter.setAscending(false);

            RelatedQuery spec = new RelatedQuery();
            spec.setNoteGuid(noteGuid);
            spec.setFilter(noteFilter);

            RelatedResultSpec resultSpec = new RelatedResultSpec();
            resultSpec.setMaxNotes(maxNotes);

            RelatedResult lnList = client.findRelated(spec, resultSpec);
            if (lnList != null && lnList.hasNotes()) {
                HtmlToText plainTextParser = new HtmlToText();
                pictures = new ArrayList<Picture>();
                for (Note ln : lnList.getNotes()) {
                    Picture p = new Picture();
                    p.setFileName(ln.getGuid());

                    p.setSize(ln.getCreated());
                    p.setMimeType(ln.getTitle());

                    // Each related note costs two more remote calls, one for its content and one
                    // for its thumbnail.
                    p.setHash(plainTextParser.toText(client.getNoteContent(ln.getGuid())).toString());
                    // The thumbnail is optional
                    byte[] thumbnailImageBlob = client.getThumbnail(ln.getGuid(), thumbDimension);
                    if (thumbnailImageBlob != null) {
                        p.setData(thumbnailImageBlob);
                    }

                    pictures.add(p);
                }
            }
        }

        return pictures;
    }

    /**
     * Builds the owner query. With alsoActiveOnly true it reads "SELECT encounters.note_id FROM
     * encounters INNER JOIN notes ON notes._id=encounters.note_id WHERE notes.deleted IS NULL AND
     * encounters.is_owner=1 AND encounters.active_owner=1". Unlike the contact queries, note
     * status is not filtered.
     */
    private static String buildOwnerQuery(boolean alsoActiveOnly) {
        StringBuilder buf = new StringBuilder("");
        buf.append("SELECT ");
        buf.append("encounters").append(".").append("note_id");
        buf.append(" FROM ");
        buf.append("encounters");
        buf.append(" INNER JOIN ");
        buf.append("notes");
        buf.append(" ON ");
        buf.append("notes").append(".").append("_id");
        buf.append("=");
        buf.append("encounters").append(".").append("note_id");
        buf.append(" WHERE ");
        buf.append("notes.deleted IS NULL");
        buf.append(" AND ");
        buf.append("encounters.is_owner=1");

        if (alsoActiveOnly) {
            buf.append(" AND ");
            buf.append("encounters").append(".").append("active_owner");
            buf.append("=");
            buf.append("1");
        }

        return buf.toString();
    }

    /**
     * Builds a query for live non-owner encounters whose display name equals displayAs exactly or
     * that have a non-deleted attribute whose normal_value is one of detectedPhones, newest first.
     * Each value is quoted with sqlEscapeString, which wraps it in single quotes and doubles
     * embedded ones. Example: phones ["555", "777"] give IN ('555','777').
     */
    private static String buildEncounterQuery(String displayAs, List<String> detectedPhones) {
        String phonePortion = "";
        if (detectedPhones != null && detectedPhones.size() > 0) {
            // Match the detected phone numbers exactly rather than by substring
            StringBuilder odds = new StringBuilder();
            for (String oddball : detectedPhones) {
                odds.append(DatabaseUtils.sqlEscapeString(oddball)).append(",");
            }
            if (odds.length() > 0) {
                // Drops the trailing comma left by the loop; a non-empty list guarantees one is
                // there.
                odds.deleteCharAt(odds.length() - 1);
                final String detectedArgs = String.format("(encounters._id IN (SELECT encounter_id FROM attributes WHERE attributes.deleted=0 AND normal_value IN (%s)))",
                        odds.toString());
                phonePortion = detectedArgs + " OR ";
            }
        }

        String namePortion = "encounters.display_as=" + DatabaseUtils.sqlEscapeString(displayAs);

        StringBuilder buf = new StringBuilder();
        buf.append("SELECT ");
        buf.append("encounters").append(".").append("note_id");
        buf.append(" FROM ");
        buf.append("encounters");
        buf.append(" INNER JOIN ");
        buf.append("notes");
        buf.append(" ON ");
        buf.append("notes").append(".").append("_id");
        buf.append("=");
        buf.append("encounters").append(".").append("note_id");
        buf.append(" WHERE (");
        buf.append("encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2");
        buf.append(") AND (");
        buf.append(phonePortion + namePortion);
        buf.append(") ORDER BY ");
        buf.append("notes.created DESC");
        return buf.toString();
    }

    /**
     * Like buildEncounterQuery, but the name test goes through a subquery on display_as, the match
     * must be created after the bound time, and only the newest row is returned. The caller
     * supplies the single bind argument.
     */
    private static String buildRelatedQuery(String displayAs, List<String> detectedPhones) {
        String phonePortion = "";
        if (detectedPhones != null && detectedPhones.size() > 0) {
            // Match the detected phone numbers exactly rather than by substring
            StringBuilder odds = new StringBuilder();
            for (String oddball : detectedPhones) {
                odds.append(DatabaseUtils.sqlEscapeString(oddball)).append(",");
            }
            if (odds.length() > 0) {
                odds.deleteCharAt(odds.length() - 1);
                final String detectedArgs = String.format("(encounters._id IN (SELECT encounter_id FROM attributes WHERE attributes.deleted=0 AND normal_value IN (%s)))",
                        odds.toString());
                phonePortion = detectedArgs + " OR ";
            }
        }

        String nameFilter = String.format("encounters._id IN (SELECT _id FROM encounters WHERE display_as=%s)",
                DatabaseUtils.sqlEscapeString(displayAs));
        final String namePortion = phonePortion + nameFilter;

        // The most recent match created after the given time
        StringBuilder buf = new StringBuilder();
        buf.append("SELECT ");
        buf.append("encounters").append(".").append("note_id");
        buf.append(" FROM ");
        buf.append("encounters");
        buf.append(" INNER JOIN ");
        buf.append("notes");
        buf.append(" ON ");
        buf.append("notes").append(".").append("_id");
        buf.append("=");
        buf.append("encounters").append(".").append("note_id");
        buf.append(" WHERE ");
        buf.append("(encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2)");
        buf.append(" AND notes.created>? AND (");
        buf.append(namePortion);
        buf.append(") ORDER BY ");
        buf.append("notes.created DESC LIMIT 1");

        return buf.toString();
    }

    /**
     * Loads the newest live non-owner encounter created after createdAfter that matches the name
     * or a phone; null when none. The cursor is closed before the note is loaded.
     */
    public final ClientNote queryTopRelatedEncounter(long createdAfter, String displayAs, List<String> detectedPhones) throws MediaStateException, EntityFailureException {
        ClientNote ret = null;
        String displayAsSql = buildRelatedQuery(displayAs, detectedPhones);
        SQLiteDatabase db = dbHelper.getWritableDb();

        Cursor c = null;
        long recentEncounterNoteId;
        try {
            String logMessage = "queryTopRelatedEncounter(): " + displayAsSql;

            c = db.rawQuery(displayAsSql,
                    new String[]{ Long.toString(createdAfter) });
            if (c != null && c.moveToFirst()) {
                recentEncounterNoteId = c.getLong(c.getColumnIndexOrThrow("note_id"));
            } else {
                recentEncounterNoteId = -1;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (recentEncounterNoteId > -1) {
            ret = getNoteById(db, recentEncounterNoteId);
        }

        return ret;
    }

    /**
     * Runs the name-or-phone query and returns the matching contacts, newest first; null when none
     * match.
     */
    public final List<Contact> findEncounters(String displayAs, List<String> phones) throws MediaStateException, EntityFailureException {
        String sql = buildEncounterQuery(displayAs, phones);
        return queryEncounters(sql);
    }

    public final List<Contact> findByName(String fname) throws MediaStateException, EntityFailureException {
        // Type 0 holds e-mail addresses and type 1 phone numbers (see AttachmentItem).
        String sql = buildAttributeQuery(0, fname);
        return queryEncounters(sql);
    }

    public final List<Contact> findByPhone(String fphone) throws MediaStateException, EntityFailureException {
        // Same search as findByName over attributes of type 1.
        String sql = buildAttributeQuery(1, fphone);
        return queryEncounters(sql);
    }

    /**
     * Builds a query for live non-owner encounters with a non-deleted attribute of the given type
     * whose normal_value matches attrib with LIKE, newest first. sqlEscapeString only quotes the
     * value, so % and _ in attrib still act as wildcards. An encounter with several matching
     * attributes appears once per match.
     */
    private static String buildAttributeQuery(int type, String attrib) {
        final String fmt = "SELECT encounters.note_id "
                + "FROM encounters "
                + "INNER JOIN notes ON notes._id=encounters.note_id "
                + "INNER JOIN attributes ON attributes.encounter_id=encounters._id "
                + "WHERE (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) "
                + "AND attributes.deleted=0 "
                + "AND (attributes.attr_type=%d) "
                + "AND (attributes.normal_value LIKE %s) "
                + "ORDER BY notes.created DESC";
        return String.format(fmt, Integer.valueOf(type), DatabaseUtils.sqlEscapeString(attrib));
    }

    /**
     * Lightweight contacts with only id, given and family names and creation time, for live
     * non-owner encounters created strictly after afterTime, newest first; null when none.
     */
    public final List<Contact> getRelatedEncounters(long afterTime) throws MediaStateException {
        SQLiteDatabase db = dbHelper.getWritableDb();
        List<Contact> ret = null;

        final String sql = "SELECT encounters._id, encounters.given_name, encounters.family_name, notes.created " +
                           "FROM encounters " +
                           "INNER JOIN notes ON notes._id=encounters.note_id " +
                           "WHERE (encounters.is_owner<>1 AND notes.deleted IS NULL " +
                           "AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) " +
                           "AND notes.created>? ORDER BY notes.created DESC";
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[] { Long.toString(afterTime) });

            if (c != null && c.moveToFirst()) {
                final int idx_id = c.getColumnIndexOrThrow("_id");
                final int idx_fname = c.getColumnIndexOrThrow("given_name");
                final int idx_lnam = c.getColumnIndexOrThrow("family_name");
                final int idx_created = c.getColumnIndexOrThrow("created");

                ret = new ArrayList<Contact>();

                do {
                    Contact e = new Contact();
                    e.setContactId(c.getLong(idx_id));

                    if (!c.isNull(idx_fname)) {
                        e.setGivenName(c.getString(idx_fname));
                    }
                    if (!c.isNull(idx_lnam)) {
                        e.setFamilyName(c.getString(idx_lnam));
                    }
                    e.setCreated(c.getLong(idx_created));
                    ret.add(e);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Looks up the encounter's group and creation time, then lists group members through
     * encounterProfileSql bound with created - range, created + range and the group id, in that
     * order. Example: created 10000 and range 500 bind 9500, 10500 and the group id. Returns null
     * when the encounter is unknown or nothing matches; the contacts carry only the columns read
     * below.
     */
    public final List<Contact> getGroupEncountersInRange(long encounterId, long range) throws MediaStateException {
        List<Contact> ret = null;
        Cursor c = null;
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            c = db.rawQuery("SELECT encounters.group_id,notes.created FROM encounters INNER JOIN notes ON notes._id=encounters.note_id WHERE encounters._id=?",
                    new String[] { Long.toString(encounterId) });
            if (c != null && c.moveToFirst()) {
                long groupId = c.getLong(c.getColumnIndexOrThrow("group_id"));
                long created = c.getLong(c.getColumnIndexOrThrow("created"));
                // The first cursor is closed before c is reused, because the finally block closes
                // only the last one.
                if (c != null) {
                    c.close();
                    c = null;
                }

                // Encounters of the group created within the range around this one
                c = db.rawQuery(EncounterQueries.encounterProfileSql,
                        new String[] { Long.toString(created - range), Long.toString(created + range), Long.toString(groupId) });
                if (c != null && c.moveToFirst()) {
                    ret = new ArrayList<Contact>();
                    final int idx_id = c.getColumnIndexOrThrow("_id");
                    final int idx_displayAs = c.getColumnIndexOrThrow("display_as");
                    final int idx_givenName = c.getColumnIndexOrThrow("given_name");
                    final int idx_familyName = c.getColumnIndexOrThrow("family_name");
                    final int idx_created = c.getColumnIndexOrThrow("created");
                    final int idx_profilePictures = c.getColumnIndexOrThrow("has_profile_pictures");
                    final int idx_phonetic_given_name = c.getColumnIndexOrThrow("phonetic_given_name");
                    final int idx_phonetic_family_name = c.getColumnIndexOrThrow("phonetic_family_name");
                    final int idx_contact_title = c.getColumnIndexOrThrow("contact_title");
                    final int idx_contact_org = c.getColumnIndexOrThrow("contact_org");
                    final int idx_contact_url = c.getColumnIndexOrThrow("contact_url");

                    do {
                        Contact e = new Contact();
                        e.setContactId(c.getLong(idx_id));
                        if (!c.isNull(idx_displayAs)) {
                            e.setDisplayAs(c.getString(idx_displayAs));
                        }
                        if (!c.isNull(idx_givenName)) {
                            e.setGivenName(c.getString(idx_givenName));
                        }
                        if (!c.isNull(idx_familyName)) {
                            e.setFamilyName(c.getString(idx_familyName));
                        }
                        if (!c.isNull(idx_phonetic_given_name)) {
                            e.setPhoneticGivenName(c.getString(idx_phonetic_given_name));
                        }
                        if (!c.isNull(idx_phonetic_family_name)) {
                            e.setPhoneticFamilyName(c.getString(idx_phonetic_family_name));
                        }
                        if (!c.isNull(idx_contact_title)) {
                            e.setContactTitle(c.getString(idx_contact_title));
                        }
                        if (!c.isNull(idx_contact_org)) {
                            e.setContactOrganization(c.getString(idx_contact_org));
                        }
                        if (!c.isNull(idx_contact_url)) {
                            e.setNickname(c.getString(idx_contact_url));
                        }
                        e.setCreated(c.getLong(idx_created));
                        e.setHasProfilePictures(c.getInt(idx_profilePictures) > 0);
                        ret.add(e);
                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }
}
