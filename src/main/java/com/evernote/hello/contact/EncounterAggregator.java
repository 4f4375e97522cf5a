/*
 * Merges encounter rows into encounter groups when they share a lowercased display name or a
 * normalized email, phone or address value, and mirrors each changed group into the Android
 * contacts provider. aggregateEncounter finds an encounter's matches and their groups, folds them
 * all into one surviving group, flags the other groups deleted and the survivor dirty, then runs
 * deleteRawContacts followed by createRawContacts. reaggregateEncounter first dissolves the
 * encounter's group, then aggregates ungrouped encounters one at a time. The deleted and dirty
 * columns of encounter_groups carry the work between steps: flagged groups lose their old raw
 * contact, deleted rows are then removed, and dirty ones get a fresh raw contact built from
 * queryAddressBookData and addToAddressbook. Argument arrays, a SQL builder and compiled
 * statements are instance fields reused across calls, so calls on one instance must not overlap.
 */
package com.evernote.hello.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.hello.contacts.ContactPhotoWriter;
import com.evernote.hello.contacts.ContactSyncer;
import com.evernote.sdk.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EncounterAggregator {
  private static final String TAG = EncounterAggregator.class.getSimpleName();
  private final Context context;
  /**
   * Reused argument arrays; each query overwrites them right before its rawQuery, so their
   * contents belong only to that call.
   */
  private String[] singleArg = new String[1];
  private String[] pairArgs = new String[2];
  /**
   * Shared by getAggregateCandidatesByAttributes, queryEncounterListByGroupIds and
   * updateEncountersGroup; each resets its length to 0 before building its IN(...) list.
   */
  private StringBuilder sqlBuilder = new StringBuilder();
  /**
   * These three are compiled lazily against the database passed on first use and reused for every
   * later call on this instance.
   */
  private SQLiteStatement markDirtyStatement = null;
  private SQLiteStatement setRawContactIdStatement = null;
  private SQLiteStatement clearDirtyStatement = null;
  /**
   * True when the last raw-contact delete batch threw; aggregateEncounter then skips
   * createRawContacts so a new raw contact isn't inserted beside an old one that was never
   * removed. It stays true until a later deleteRawContacts succeeds.
   */
  private boolean rawContactsDeleteFailed = false;

  public EncounterAggregator(Context context) {
    this.context = context;
  }

  /**
   * Returns the id of the group the encounter ends up in. Example: encounter 7 is "ann lee" with
   * email a@x; encounter 3 has that name in group 10, encounter 9 has that name and no group,
   * encounter 5 shares a@x in group 12. Candidates are encounters 3, 9, 5 and groups 10, 12; if 10
   * comes first it survives, group 12's members (say 5 and 6) are added, 3, 9, 5, 6 and 7 move to
   * group 10, 12 is flagged deleted and 10 dirty.
   */
  public final long aggregateEncounter(SQLiteDatabase db, long updateEncounterId, EncounterDao daoSession) {
    long startTime = SystemClock.uptimeMillis();

    ResultBatch encounterData = getEncounterAggregationData(db, updateEncounterId);

    // Both searches exclude the encounter itself. Only the display-name ChangeSet is used
    // afterwards, so attribute matches reach the rest of the method solely through merge.
    ChangeSet affectedEncounterGroupsByDisplayName = getAggregateCandidatesByDisplayName(db, encounterData.message, updateEncounterId);
    ChangeSet affectedEncounterGroupsByAttributes = getAggregateCandidatesByAttributes(db, encounterData.items, updateEncounterId);
    affectedEncounterGroupsByDisplayName.merge(affectedEncounterGroupsByAttributes);

    long encounterGroup;
    if (affectedEncounterGroupsByDisplayName.removedIds.isEmpty()) {
      long sectionTime = SystemClock.uptimeMillis();
      // No matched encounter already has a group, so a new empty group row is inserted to hold
      // them.
      encounterGroup = createEncounterGroup(db);
    } else {
      // The first group yielded by removedIds' iterator survives; which one that is depends on
      // that collection's iteration order.
      encounterGroup = (Long) affectedEncounterGroupsByDisplayName.removedIds.iterator().next();
    }

    ArrayList<Long> otherGroupEncounters;
    // Dropping the survivor keeps it from being flagged deleted below and from being read back as
    // an absorbed group.
    affectedEncounterGroupsByDisplayName.removedIds.remove(encounterGroup);
    if (!affectedEncounterGroupsByDisplayName.removedIds.isEmpty()) {
        // Members of each absorbed group move too, even those that matched nothing directly, so
        // grouping is transitive across groups.
        otherGroupEncounters = (ArrayList<Long>)queryEncounterListByGroupIds(db, affectedEncounterGroupsByDisplayName.removedIds);
        affectedEncounterGroupsByDisplayName.addedIds.addAll(otherGroupEncounters);
    }
    // The encounter being aggregated always joins the group, even with no matches. This is what
    // ends the loop in reaggregateEncounter.
    affectedEncounterGroupsByDisplayName.addedIds.add(updateEncounterId);

    // Members already in the surviving group are left as they are; only candidates and absorbed
    // members are rewritten.
    updateEncountersGroup(db, affectedEncounterGroupsByDisplayName.addedIds, encounterGroup);
    markGroupsAsDeleted(db, affectedEncounterGroupsByDisplayName.removedIds);
    // The dirty flag makes deleteRawContacts drop the group's old raw contact and
    // createRawContacts build a new one from the merged data.
    markGroupAsDirty(db, encounterGroup);

    // Deleting must come before creating so a dirty group's stale raw contact is gone before its
    // replacement is inserted.
    deleteRawContacts(db);
    if (!rawContactsDeleteFailed) {
      createRawContacts(db, daoSession);
    }

    return encounterGroup;
  }

  /**
   * Dissolves the group containing the encounter, then regroups every ungrouped encounter, which
   * rebuilds the former members' grouping from current data.
   */
  public final void reaggregateEncounter(SQLiteDatabase db, long updateEncounterId, EncounterDao daoSession) {
    long startTime = SystemClock.uptimeMillis();

    // -1 means the encounter has no group or no row, so there is nothing to dissolve.
    long groupId = getGroupIdForEncounter(db, updateEncounterId);
    if (groupId != -1) {
      List<Long>  encounterGroupsToRemove = new ArrayList<Long>(1);
      encounterGroupsToRemove.add(groupId);

      // Only members whose note is not deleted, has a status other than 1, 2 or 3 and that are not
      // the owner are returned and ungrouped here.
      Collection<Long> encounterGroupsToUpdate = queryEncounterListByGroupIds(db, encounterGroupsToRemove);
      updateEncountersGroup(db, encounterGroupsToUpdate, null);

      List<Long> groupIdsToMarkAsDeleted = new ArrayList<Long>(1);
      groupIdsToMarkAsDeleted.add(groupId);
      markGroupsAsDeleted(db, groupIdsToMarkAsDeleted);
    }

    long nextUngroupedEncounterId;
    // One pass can absorb several ungrouped encounters at once, since all of an encounter's
    // matches join its group.
    while ((nextUngroupedEncounterId = findUngroupedEncounterId(db)) != -1) {
            aggregateEncounter(db, nextUngroupedEncounterId, daoSession);
        }

    // Needed when the loop ran zero times: the dissolved group was flagged deleted but no
    // aggregateEncounter call processed that flag.
    deleteRawContacts(db);
  }

    /**
     * When the Hello account setting is on, the raw contact of every deleted or dirty group is
     * deleted from the contacts provider; in either mode, groups flagged deleted are then removed
     * from encounter_groups. Dirty groups keep their row so createRawContacts can rebuild them.
     */
    private void deleteRawContacts(SQLiteDatabase db) {
    boolean syncEnabled = SettingsStore.getUseHelloAccount();

    long startTime = SystemClock.uptimeMillis();

    // Columns: 0 is the group id, 1 its raw_contact_id, 2 its deleted flag.
    Cursor cursor = db.rawQuery(
            "SELECT encounter_groups._id,encounter_groups.raw_contact_id,encounter_groups.deleted FROM encounter_groups WHERE (encounter_groups.deleted NOT NULL OR encounter_groups.dirty NOT NULL)",
            null);
    List<Long> rawContacts = new ArrayList<Long>();
    List<Long> contactGroupsToDelete = new ArrayList<Long>();
    try {
      while (cursor.moveToNext()) {
        if (syncEnabled) {
            // A dirty group's old raw contact is removed as well, because createRawContacts
            // inserts a new one rather than updating it.
            if (!cursor.isNull(1)) {
                long rawContactId = cursor.getLong(1);
                rawContacts.add(rawContactId);
            }
            if (!cursor.isNull(2)) {
                contactGroupsToDelete.add(cursor.getLong(0));
            }
        } else {
            // With sync off only the rows of deleted groups are collected; raw contacts in the
            // provider are left alone.
            if (!cursor.isNull(2)) {
                contactGroupsToDelete.add(cursor.getLong(0));
            }
        }
      }
    } finally {
      cursor.close();
    }

    ArrayList<ContentProviderOperation> rawContactsOps = new ArrayList<ContentProviderOperation>();
    if (syncEnabled) {
        for (Long rawContact : rawContacts) {
            addDeleteRawContactOp(rawContactsOps, rawContact);
        }
    }
    try {
        // The flag is raised before the batch and lowered only after it returns, so an exception
        // leaves it true and also skips deleteGroups, keeping the deleted rows and their
        // raw_contact_id for a later run.
        rawContactsDeleteFailed = true;
        if (!rawContactsOps.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch(ContactsContract.AUTHORITY, rawContactsOps);
        }
        rawContactsDeleteFailed = false;

        deleteGroups(db, contactGroupsToDelete);
    } catch (Exception e) {
        e.printStackTrace();
    }

  }

  private void createRawContacts(SQLiteDatabase db, EncounterDao daoSession) {
    long startTime = SystemClock.uptimeMillis();
    // Selects groups that are dirty and not flagged deleted.
    Cursor cursor = db.rawQuery("SELECT encounter_groups._id FROM encounter_groups WHERE encounter_groups.deleted IS NULL AND encounter_groups.dirty NOT NULL",
            null);
    List<Long> contactGroups = new ArrayList<Long>();
    try {
      while (cursor.moveToNext()) {
        long id = cursor.getLong(0);
        contactGroups.add(id);
      }
    } finally {
      cursor.close();
    }

    for (Long groupId : contactGroups) {
        // Null when no eligible encounter remains in the group; its dirty flag is then left set.
        AddressBookData addressBookData = queryAddressBookData(db, groupId, daoSession);
        if (addressBookData != null) {
            boolean syncEnabled = SettingsStore.getUseHelloAccount();
            if (syncEnabled) {
                long rawContactId = addToAddressbook(context,
                        addressBookData.displayName,
                        addressBookData.givenName,
                        addressBookData.familyName,
                        addressBookData.phones.values(),
                        addressBookData.emails.values(),
                        addressBookData.encounterId);

                // Stores the id and clears dirty in one statement, also when addToAddressbook
                // returned -1.
                setGroupRawContactId(db, groupId, rawContactId);

                if (rawContactId != -1 && addressBookData.photoPath != null) {
                    // A failed photo write is logged and doesn't stop the loop over groups.
                    try {
                        ContactPhotoWriter.savePhoto(context, rawContactId, addressBookData.photoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With sync off no raw contact is written, but dirty is still cleared so the group
                // isn't processed again.
                markGroupAsNotDirty(db, groupId);
            }

            // Runs for every group with data whatever the Hello sync setting; saveToPhoneAccount
            // applies its own checks.
            saveToPhoneAccount(addressBookData, SettingsStore.getSyncToGoogleAccountName(), false, false);
        }
    }
  }

    /**
     * Without isForceOperation this needs a non-empty account name, the sync-to-Google setting on
     * and at least one note guid; with it, only a non-empty account name is required.
     */
    private void saveToPhoneAccount(AddressBookData addressBookData, String accountName, boolean allowNotification, boolean isForceOperation) {
        if (TextUtils.isEmpty(accountName) || (!SettingsStore.isSyncToGoogleAccount() && !isForceOperation)) {
            // sync to the phone account is disabled
        } else if (!isForceOperation && (addressBookData.noteGuids == null || addressBookData.noteGuids.isEmpty())) {
            // nothing to save without note guids
        } else {
            ContactSyncer contactsSyncer = new ContactSyncer(context, accountName);
            // Emails and phones go in twice: as lists of raw values and as lists of their map
            // keys, which queryAddressBookData fills with normalized values.
            contactsSyncer.sync(addressBookData.noteGuids,
                    addressBookData.displayName,
                    addressBookData.givenName,
                    addressBookData.familyName,
                    Arrays.asList(addressBookData.emails.values().toArray(new String[0])),
                    Arrays.asList(addressBookData.phones.values().toArray(new String[0])),
                    Arrays.asList(addressBookData.emails.keySet().toArray(new String[0])),
                    Arrays.asList(addressBookData.phones.keySet().toArray(new String[0])),
                    addressBookData.title,
                    addressBookData.organization,
                    addressBookData.photoPath,
                    allowNotification);
        }
    }

    protected final void saveGroupToPhoneAccount(SQLiteDatabase db, EncounterDao daoSession, String accountName, long groupId, boolean allowNotification, boolean isForceOperation) {
        // Groups with no eligible encounters yield null and are skipped.
        AddressBookData addressBookData = queryAddressBookData(db, groupId, daoSession);
        if (addressBookData != null) {
            saveToPhoneAccount(addressBookData, accountName, allowNotification, isForceOperation);
        }
  }

  public final void saveGroupToPhoneAccountDefault(EncounterDao daoSession, String accountName, long groupId) throws MediaStateException {
      // Notification off and no forcing, so the setting and note-guid checks in saveToPhoneAccount
      // apply.
      saveGroupToPhoneAccountWithOptions(daoSession, accountName, groupId, false, false);
  }

  public final void saveGroupToPhoneAccountWithOptions(EncounterDao daoSession, String accountName, long groupId, boolean allowNotification, boolean isForceOperation) throws MediaStateException {
      // getWritableDatabase may throw MediaStateException, which propagates to the caller.
      saveGroupToPhoneAccount(daoSession.getWritableDatabase(), daoSession, accountName, groupId, allowNotification, isForceOperation);
  }

  public final AddressBookData getAddressBookData(long groupId, EncounterDao encounterDao) throws MediaStateException {
      // Returns the same data the contacts writer uses, or null when the group has no eligible
      // encounters.
      return queryAddressBookData(encounterDao.getWritableDatabase(), groupId, encounterDao);
  }

    /**
     * The join yields one row per eligible encounter and attribute, oldest note first. Attribute
     * maps are keyed by normalized value, so for a repeated value the newest note's raw value
     * wins; note guids are deduplicated in first-seen order; names, title, organization, url and
     * photo come from the last row. Returns null when no row matches.
     */
    private AddressBookData queryAddressBookData(SQLiteDatabase db, long groupId, EncounterDao daoSession) {

    long startTime = SystemClock.uptimeMillis();
    singleArg[0] = String.valueOf(groupId);

    AddressBookData addressBookData = null;
    Cursor cursor = db.rawQuery(
            "SELECT encounters._id,encounters.display_as,encounters.given_name,encounters.family_name,encounters.contact_title,encounters.contact_org,encounters.contact_url,attributes.attr_type,attributes.normal_value,attributes.value,notes.guid FROM encounters INNER JOIN encounter_groups ON (encounter_groups._id=encounters.group_id) INNER JOIN notes ON (notes._id=encounters.note_id) LEFT OUTER JOIN attributes ON (attributes.encounter_id=encounters._id AND attributes.deleted=0 AND ((attr_type=1 AND normal_value NOT NULL) OR (attr_type=0 AND normal_value NOT NULL)  OR (attr_type=2 AND normal_value NOT NULL) )) WHERE (encounters.is_owner<>1 AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2) AND encounter_groups._id=? ORDER BY notes.created ASC",
            singleArg);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        addressBookData = new AddressBookData();


        Set<String> guids = new HashSet<String>();
        do {
          // Rows from the LEFT JOIN with no attribute have null type and value and only contribute
          // a note guid.
          if (!cursor.isNull(7) && !cursor.isNull(9)) {
              int type = cursor.getInt(7);
              String label = cursor.getString(8);
              String value = cursor.getString(9);
              // Type 0 is stored as email, 1 as phone and 2 as address; the join admits no other
              // type.
              if (type == 0) {
                addressBookData.emails.put(label, value);
              } else if (type == 1) {
                addressBookData.phones.put(label, value);
              } else if (type == 2) {
                addressBookData.addresses.put(label, value);
              }
            }

          if (!cursor.isNull(10)) {
            String evernoteGuid = cursor.getString(10);
            if (!TextUtils.isEmpty(evernoteGuid)) {
              // The set guards against one note appearing on several rows, one per attribute.
              if (guids.add(evernoteGuid)) {
                addressBookData.noteGuids.add(evernoteGuid);
              }
            }
          }

        } while (cursor.moveToNext());

        // With notes.created ascending, the last row belongs to the encounter on the newest note.
        if (cursor.moveToLast()) {
          addressBookData.displayName = cursor.getString(1);
          addressBookData.encounterId = cursor.getLong(0);
          addressBookData.givenName = cursor.isNull(2) ? null : cursor.getString(2);
          addressBookData.familyName = cursor.isNull(3) ? null : cursor.getString(3);
          addressBookData.title = cursor.isNull(4) ? null : cursor.getString(4);
          addressBookData.organization = cursor.isNull(5) ? null : cursor.getString(5);
          addressBookData.url = cursor.isNull(6) ? null : cursor.getString(6);

            try {
                long getAvatarsTime = SystemClock.uptimeMillis();
                // A failed headshot lookup is logged and leaves photoPath unset.
                List<String> avatars = daoSession.queryHeadshotPaths(db, addressBookData.encounterId, true);
                if (avatars != null && !avatars.isEmpty()) {
                    addressBookData.photoPath = avatars.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
      }
    } finally {
      cursor.close();
    }
      return addressBookData;
  }

  /**
   * Reads the encounter's lowercased display name and the normalized values of its live email,
   * phone and address attributes. An owner encounter, or one whose note is deleted or has status
   * 1, 2 or 3, yields no rows, leaving the new ResultBatch untouched.
   */
  private ResultBatch getEncounterAggregationData(SQLiteDatabase db, long encounterId) {
    long startTime = SystemClock.uptimeMillis();
    ResultBatch resultBatch = new ResultBatch();

    singleArg[0] = String.valueOf(encounterId);
    Cursor cursor = db
            .rawQuery(
                "SELECT encounters.lower_display_as,attributes.normal_value FROM encounters INNER JOIN notes ON (notes._id=encounters.note_id) LEFT OUTER JOIN attributes ON (attributes.encounter_id=encounters._id AND attributes.deleted=0 AND ((attr_type=1 AND normal_value NOT NULL) OR (attr_type=0 AND normal_value NOT NULL)  OR (attr_type=2 AND normal_value NOT NULL) )) WHERE notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2 AND encounters._id=? AND is_owner<>1",
                singleArg);
    try {
      if (cursor.moveToFirst()) {
        resultBatch.message = cursor.getString(0);
        // Stepping back before the first row lets the loop below also read row 0's attribute.
        cursor.moveToPrevious();
      }

      while (cursor.moveToNext()) {
        String normalValue;
        // The LEFT JOIN gives one row with a null value when the encounter has no matching
        // attribute.
        if (!cursor.isNull(1)) {
          normalValue = cursor.getString(1);
          resultBatch.items.add(normalValue);
        }
      }

    } finally {
      cursor.close();
    }

    return resultBatch;
  }

  /**
   * Matches other eligible encounters whose lowercased display name equals the given one exactly;
   * addedIds gets each encounter id and removedIds each non-null group id.
   */
  private ChangeSet getAggregateCandidatesByDisplayName(SQLiteDatabase db, String lowerDisplayAs, long encounterId) {
    long startTime = SystemClock.uptimeMillis();
    ChangeSet result = new ChangeSet();

    pairArgs[0] = String.valueOf(encounterId);
    pairArgs[1] = lowerDisplayAs;
    Cursor cursor = db
            .rawQuery(
                "SELECT encounters._id,encounters.group_id FROM encounters INNER JOIN notes ON (notes._id=encounters.note_id) WHERE notes.deleted IS NULL AND notes.status<>1 AND notes.status<>3 AND notes.status<>2 AND encounters.is_owner<>1 AND encounters._id<>? AND encounters.lower_display_as=?",
                pairArgs);
    try {
      while (cursor.moveToNext()) {
        result.addedIds.add(cursor.getLong(0));

        if (!cursor.isNull(1)) {
          result.removedIds.add(cursor.getLong(1));
        }
      }
    } finally {
      cursor.close();
    }

    return result;
  }

  /**
   * Matches other eligible encounters with a live email, phone or address attribute whose
   * normalized value equals any given value; the attribute type doesn't have to agree. Example:
   * values ["a@x", "5551234"] for encounter 7 end the SQL in "IN(?,?)" with args ["7", "a@x",
   * "5551234"].
   */
  private ChangeSet getAggregateCandidatesByAttributes(SQLiteDatabase db, ArrayList<String> encounterData, long encounterId) {
    long startTime = SystemClock.uptimeMillis();
    ChangeSet result = new ChangeSet();

    int count = encounterData.size();
    // With no values the query is skipped, so no empty IN list is built and both sets stay empty.
    if (count > 0) {
      String[] args = new String[count + 1];
      args[0] = String.valueOf(encounterId);

      int argsCount = 1;

      sqlBuilder.setLength(0);
      sqlBuilder
              .append("SELECT attributes.encounter_id,encounters.group_id FROM attributes INNER JOIN encounters ON (encounters._id=attributes.encounter_id) INNER JOIN notes ON (notes._id=encounters.note_id) WHERE encounter_id<>? AND notes.deleted IS NULL AND notes.status<>1 AND notes.status<>3 AND notes.status<>2 AND encounters.is_owner<>1 AND attributes.deleted=0 AND attributes.attr_type IN(0,1,2) AND attributes.normal_value IN(");
      for (String normalValue : encounterData) {
        // args[0] holds the encounter id, so a comma is needed once argsCount has passed 1.
        if (argsCount > 1) {
          sqlBuilder.append(',');
        }
        sqlBuilder.append('?');
        args[argsCount++] = normalValue;
      }
      sqlBuilder.append(')');

      Cursor cursor = db.rawQuery(sqlBuilder.toString(), args);
      try {
        int c = cursor.getCount();
        while (cursor.moveToNext()) {
          result.addedIds.add(cursor.getLong(0));

          if (!cursor.isNull(1)) {
            result.removedIds.add(cursor.getLong(1));
          }
        }
      } finally {
        cursor.close();
      }

    }

    return result;
  }

  /**
   * Inserts a row with every column at its default; raw_contact_id is the null-column hack that
   * makes an insert with no values valid. Returns the new row id, or -1 if the insert fails.
   */
  private static long createEncounterGroup(SQLiteDatabase db) {
    return db.insert("encounter_groups", "raw_contact_id", null);
  }

  /**
   * Returns eligible encounters in any of the given groups, newest note first. aggregateEncounter
   * and reaggregateEncounter both pass non-empty collections.
   */
  public final Collection<Long> queryEncounterListByGroupIds(SQLiteDatabase db, Collection<Long> encounterGroupIds) {
    long startTime = SystemClock.uptimeMillis();
    ArrayList<Long> result = new ArrayList<Long>();
    String[] args = new String[encounterGroupIds.size()];
    int argsCount = 0;

    sqlBuilder.setLength(0);
    sqlBuilder.append("SELECT encounters._id FROM encounters INNER JOIN notes ON (notes._id=encounters.note_id) WHERE notes.deleted IS NULL AND notes.status<>1 AND notes.status<>3 AND notes.status<>2 AND encounters.is_owner<>1 AND group_id IN(");
    for (Long id : encounterGroupIds) {
      if (argsCount > 0) {
        sqlBuilder.append(',');
      }
      sqlBuilder.append('?');
      args[argsCount++] = String.valueOf(id);
    }
    sqlBuilder.append(')');
    sqlBuilder.append(" ORDER BY notes.created DESC");

    Cursor cursor = db.rawQuery(sqlBuilder.toString(), args);

    try {
      while (cursor.moveToNext()) {
        long encounterId = cursor.getLong(0);
        result.add(encounterId);
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  /**
   * Sets group_id on all given encounters in one UPDATE; a null newGroup clears it, as
   * reaggregateEncounter needs. Does nothing for an empty collection.
   */
  private void updateEncountersGroup(SQLiteDatabase db, Collection<Long> encounterIds, Long newGroup) {
    long startTime = SystemClock.uptimeMillis();

    int encountersCount = encounterIds.size();
    if (encountersCount > 0) {
      String[] sqlArgs = new String[encountersCount];
      ContentValues values = new ContentValues();

      if (newGroup == null) {
        values.putNull("group_id");
      } else {
        values.put("group_id", newGroup);
      }

      int argsCount = 0;

      sqlBuilder.setLength(0);
      sqlBuilder.append("_id IN(");
      for (Long encounterId : encounterIds) {
        if (argsCount > 0) {
          sqlBuilder.append(',');
        }
        sqlBuilder.append('?');
        sqlArgs[argsCount++] = String.valueOf(encounterId);
      }
      sqlBuilder.append(')');

      db.update("encounters", values, sqlBuilder.toString(), sqlArgs);
    }
  }

    /**
     * Flags groups deleted without removing them; deleteRawContacts later drops their raw contacts
     * and rows. Example: groups [12, 15] give "UPDATE encounter_groups SET deleted=?  WHERE _id
     * IN(?,?)" with args ["1", "12", "15"], which is why the comma check starts at 1.
     */
    private static void markGroupsAsDeleted(SQLiteDatabase db, Collection<Long> encounterGroupIds) {
    long startTime = SystemClock.uptimeMillis();
    int encountersCount = encounterGroupIds.size();
    if (encountersCount > 0) {
      String[] sqlArgs = new String[encountersCount + 1];

      int argsCount = 0;
      sqlArgs[argsCount++] = String.valueOf(1);

      // A local builder, since this static method can't reach the instance one.
      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.setLength(0);
      sqlBuilder.append("UPDATE encounter_groups SET deleted=? ");
      sqlBuilder.append(" WHERE _id IN(");
      for (Long groupId : encounterGroupIds) {
        if (argsCount > 1) {
          sqlBuilder.append(',');
        }
        sqlBuilder.append('?');
        sqlArgs[argsCount++] = String.valueOf(groupId);
      }
      sqlBuilder.append(')');

      db.execSQL(sqlBuilder.toString(), sqlArgs);
    }
  }

  /**
   * Physically removes the given group rows; it runs from deleteRawContacts after the provider
   * batch has returned.
   */
  private static void deleteGroups(SQLiteDatabase db, Collection<Long> encounterGroupIds) {
    long startTime = SystemClock.uptimeMillis();
    int encountersCount = encounterGroupIds.size();
    if (encountersCount > 0) {
      String[] sqlArgs = new String[encountersCount];

      int argsCount = 0;

      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.setLength(0);
      sqlBuilder.append("DELETE FROM encounter_groups");
      sqlBuilder.append(" WHERE _id IN(");
      for (Long groupId : encounterGroupIds) {
        if (argsCount > 0) {
          sqlBuilder.append(',');
        }
        sqlBuilder.append('?');
        sqlArgs[argsCount++] = String.valueOf(groupId);
      }
      sqlBuilder.append(')');

      db.execSQL(sqlBuilder.toString(), sqlArgs);
    }
  }

  /**
   * Sets dirty=1 through a statement compiled on first use.
   */
  private void markGroupAsDirty(SQLiteDatabase db, long groupId) {
    long startTime = SystemClock.uptimeMillis();
    if (markDirtyStatement == null) {
      markDirtyStatement = db.compileStatement("UPDATE encounter_groups SET dirty=1 WHERE _id=?");
    }
    markDirtyStatement.bindLong(1, groupId);
    markDirtyStatement.execute();
  }

  /**
   * Records the raw contact and clears dirty together, so one dirty flag triggers one rebuild.
   * rawContactId may be -1.
   */
  private void setGroupRawContactId(SQLiteDatabase db, long groupId, long rawContactId) {
    if (setRawContactIdStatement == null) {
      setRawContactIdStatement = db.compileStatement("UPDATE encounter_groups SET raw_contact_id=?, dirty=?  WHERE _id=?");
    }
    setRawContactIdStatement.bindLong(1, rawContactId);
    setRawContactIdStatement.bindNull(2);
    setRawContactIdStatement.bindLong(3, groupId);
    setRawContactIdStatement.execute();
  }

  /**
   * Clears dirty and leaves raw_contact_id unchanged.
   */
  private void markGroupAsNotDirty(SQLiteDatabase db, long groupId) {
    if (clearDirtyStatement == null) {
      clearDirtyStatement = db.compileStatement("UPDATE encounter_groups SET dirty=?  WHERE _id=?");
    }
    clearDirtyStatement.bindNull(1);
    clearDirtyStatement.bindLong(2, groupId);
    clearDirtyStatement.execute();
  }

  /**
   * Returns -1 for encounterId -1, for a missing encounter and for an encounter whose group_id is
   * null.
   */
  public final long getGroupIdForEncounter(SQLiteDatabase db, long encounterId) {
    long result = -1;

    if (encounterId != -1) {
      singleArg[0] = String.valueOf(encounterId);
      Cursor cursor = db.rawQuery("SELECT group_id FROM encounters WHERE _id=?",
              singleArg);
      try {
        if (cursor.moveToFirst()) {
          if (!cursor.isNull(0)) {
            result = cursor.getLong(0);
          }
        }
      } finally {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Returns one named, eligible encounter with no group, or -1. Without ORDER BY, which row comes
   * first is up to SQLite.
   */
  private static long findUngroupedEncounterId(SQLiteDatabase db) {
    long result = -1;
    Cursor cursor = db
            .rawQuery(
                "SELECT encounters._id FROM encounters INNER JOIN notes ON (notes._id=encounters.note_id) WHERE encounters.display_as IS NOT NULL AND notes.deleted IS NULL AND notes.status<>3 AND notes.status<>1 AND notes.status<>2 AND encounters.is_owner<>1 AND encounters.group_id IS NULL LIMIT 1",
                null);
    try {
      if (cursor.moveToFirst()) {
        result = cursor.getLong(0);
      }
    } finally {
      cursor.close();
    }
    return result;
  }

  /**
   * The id is a long, so it is inlined into the selection instead of bound as an argument.
   */
  private static void addDeleteRawContactOp(ArrayList<ContentProviderOperation> result, long rawContactId) {
    long startTime = SystemClock.uptimeMillis();
    ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(RawContacts.CONTENT_URI);
    op.withSelection(RawContacts._ID + "=" + rawContactId, null);
    result.add(op.build());
  }

    /**
     * Inserts one raw contact for the current user's Hello account, plus group membership, name,
     * phones, emails and a link row, in one batch. Every op after the first back-references result
     * 0, the raw contact insert, for RAW_CONTACT_ID. Returns the new raw contact id, or -1 when
     * there is no current account or username, the account can't be added, or the batch throws.
     */
    private static long addToAddressbook(Context context, String displayAs, String givenName, String familyName, Collection<String> phones, Collection<String> emails, long noteId) {
    long startTime = SystemClock.uptimeMillis();
    ContentResolver cr = context.getContentResolver();
    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    String helloAccountName = null;
    Account account = null;
    String groupName = null;

    AccountInfo accountInfo = AccountStore.getInstance().getCurrentAccount();
    if (accountInfo != null) {
       helloAccountName = accountInfo.getLoginInfo().getUsername();
        if (helloAccountName != null) {
            // The account name is "Hello/" plus the username, and the hidden contact group uses
            // that same name.
            groupName = toHelloAccountName(helloAccountName);
            account = getOrCreateAccount(context, toHelloAccountName(helloAccountName));
        }
    }

    if (account != null) {
      {
        ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        op.withValue(RawContacts.ACCOUNT_NAME, account.name);
        op.withValue(RawContacts.ACCOUNT_TYPE, account.type);
        // SYNC1 keeps the username and SYNC2 the id passed as noteId, which createRawContacts
        // supplies as the encounter id.
        op.withValue(RawContacts.SYNC1, helloAccountName);
        op.withValue(RawContacts.SYNC2, noteId);
        ops.add(op.build());
      }

      // add the raw contact to the hidden Hello contact group
      {
        // An existing group is set invisible again; a missing one is created invisible.
        long groupId = findContactGroupId(context, groupName);
        if (groupId == -1) {
            groupId = createContactGroup(context, groupName);
        } else {
            hideContactGroup(context, groupId);
        }

            ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
            op.withValueBackReference(android.provider.ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0);
            op.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            op.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
            ops.add(op.build());
      }

      //
      // save NAME_TYPE
      //
      if (displayAs != null || givenName != null || familyName != null) {
        // DISPLAY_NAME is written even when displayAs is null, as long as a given or family name
        // exists.
        ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
        op.withValueBackReference(android.provider.ContactsContract.CommonDataKinds.Contactables.RAW_CONTACT_ID, 0);
        op.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        op.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayAs);
        if (givenName != null) {
          op.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
        }
        if (familyName != null) {
          op.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
        }
        ops.add(op.build());
      }

      // save PHONE_TYPE
      for (String phone : phones) {
        ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
        op.withValueBackReference(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
        op.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        op.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        // Every phone and email is tagged TYPE_HOME; the map labels are not used here.
        op.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        ops.add(op.build());
      }

      // save EMAIL_TYPE
      for (String email : emails) {
        ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
        op.withValueBackReference(android.provider.ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0);
        op.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        op.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
        op.withValue(android.provider.ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        ops.add(op.build());
      }

      // save link to the encounter
      ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
      // GroupMembership's RAW_CONTACT_ID and DATA2 to DATA4 are generic Data columns, so they
      // address this custom link row too.
      op.withValueBackReference(android.provider.ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0);

      String hello_link_mime;
      // An HTC home screen gets its own MIME type for the link row.
      if (isHtcLauncher(context)) {
        hello_link_mime = "vnd.android.cursor.item/vnd.htccontacts.plugin.evernote.hello";
      } else {
        hello_link_mime = "vnd.android.cursor.item/vnd.evernote.hello.encounter_guid";
      }
      op.withValue(ContactsContract.Data.MIMETYPE, hello_link_mime);

      op.withValue(android.provider.ContactsContract.CommonDataKinds.GroupMembership.DATA2, "Evernote Hello");

      op.withValue(android.provider.ContactsContract.CommonDataKinds.GroupMembership.DATA3, "Encounter");

      // DATA4 carries the same id as SYNC2.
      op.withValue(ContactsContract.CommonDataKinds.GroupMembership.DATA4, noteId);
      ops.add(op.build());
    }

    long rawContactId = -1;
    try {
      if (!ops.isEmpty()) {
        ContentProviderResult[] addContactsResult = cr.applyBatch(ContactsContract.AUTHORITY, ops);
        // Result 0 is the raw contact insert, whose URI ends in the new id.
        Uri uri = addContactsResult[0].uri;
        rawContactId = ContentUris.parseId(uri);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return rawContactId;
  }

    public final static String toHelloAccountName(String email) {
        return "Hello/" + email;
    }

    /**
     * Returns the existing account of type com.evernote.hello with this exact name, else adds one
     * with no password and turns off automatic contacts sync for it. Returns null if adding fails.
     */
    private static Account getOrCreateAccount(Context ctx, String evernoteEmail){
        Account account = findAccount(ctx, evernoteEmail);
        if(account == null){
            AccountManager accountManager = AccountManager.get(ctx);
            Account newAccount = new Account(evernoteEmail, "com.evernote.hello");
            if (!accountManager.addAccountExplicitly(newAccount, null, null)) {
                Log.e(TAG, "Unable to create account for " + evernoteEmail);
            } else {
                Log.i(TAG, "Account was created for " + evernoteEmail);
                ContentResolver.setSyncAutomatically(newAccount, ContactsContract.AUTHORITY, false);
                account = newAccount;
            }
        }
        return account;
    }

    private static Account findAccount(Context ctx, String evernoteEmail) {
        AccountManager accountManager = AccountManager.get(ctx);
        Account[] accounts = accountManager.getAccountsByType("com.evernote.hello");
        Account evernoteAccount = null;
        for (int i = 0; i < accounts.length; i++) {
            // Exact, case-sensitive comparison; the first match wins.
            if (evernoteEmail.equals(accounts[i].name)) {
                evernoteAccount = accounts[i];
                break;
            }
        }
        return evernoteAccount;
    }

    /**
     * Looks up a group owned by the com.evernote.hello account type with this account name, lowest
     * _id first; returns -1 if none exists.
     */
    private static long findContactGroupId(Context ctx, String accountName) {
        Cursor cursor = null;
        long groupId = -1;
        try {
            ContentResolver resolver = ctx.getContentResolver();

            final String whereClause = ContactsContract.Groups.ACCOUNT_TYPE + "='com.evernote.hello'" + " AND " + ContactsContract.Groups.ACCOUNT_NAME + "=?";

            cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID},
                    whereClause, new String[]{accountName}, ContactsContract.Groups._ID);

            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupId;
    }

    private static void hideContactGroup(Context ctx, long groupId) {
        ContentValues values = new ContentValues();
        // GROUP_VISIBLE 0 keeps the group's members out of the default contact list.
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
        ContentResolver resolver = ctx.getContentResolver();
        resolver.update(ContactsContract.Groups.CONTENT_URI, values, android.provider.ContactsContract.Groups._ID + "=?", new String[] {Long.toString(groupId)});
    }

    /**
     * Creates a hidden group titled with the account name and returns the id parsed from the
     * inserted URI.
     */
    private static long createContactGroup(Context ctx, String accountName) {
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.evernote.hello");
        values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        values.put(ContactsContract.Groups.TITLE, accountName);
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
        ContentResolver resolver = ctx.getContentResolver();

        long groupId = ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, values));
        return groupId;
    }

    /**
     * Null until the first check; the result is then kept for the life of the process.
     */
    private static Boolean htcLauncher = null;

    /**
     * True if any activity answering the HOME intent is named com.htc.launcher.Launcher.
     */
    private static boolean isHtcLauncher(Context context) {
        if (htcLauncher == null) {
            htcLauncher = false;

            final PackageManager pm = context.getPackageManager();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);

            List<ResolveInfo> homeActivity = pm.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : homeActivity) {
                if (ri.activityInfo != null && "com.htc.launcher.Launcher".equals(ri.activityInfo.name)) {
                    htcLauncher = true;
                    break;
                }
            }
        }
        return htcLauncher;
    }
}
