/*
 * Sync DAO for linked notebooks that supports only reading sync state: tryMerge reads it from the
 * "linked_notebooks" table through the inherited readSyncState. Create, update and conflict
 * resolution throw UnsupportedOperationException, exists and isExpunged always report false, and
 * the three iterator factories return null. The guid and sequence-number accessors cast their
 * Object argument to LinkedNotebook before reading it.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.LinkedNotebook;
import com.evernote.client.sync.engine.CreateSource;
import com.evernote.client.sync.engine.ExpungeSource;
import com.evernote.client.sync.engine.SyncEntityState;
import com.evernote.client.sync.engine.UpdateSource;

/**
 * Linked notebooks cannot be created, updated or conflict-resolved here.
 */
public final class LinkedNotebookSync extends EntityDao {

  public LinkedNotebookSync(AndroidClientDao dao) {
    super(dao);
  }


  @Override
  public final String getContentType() {
    return "LinkedNotebook";
  }

  private static int getSequenceNumber(LinkedNotebook linkedNotebook) {
    return linkedNotebook.getUpdateSequenceNum();
  }

  private static String getGuid(LinkedNotebook linkedNotebook) {
    return linkedNotebook.getGuid();
  }

  @Override
  public final boolean tryMerge(String guid, SyncEntityState syncState) throws MediaStateException {
    // Uses the writable database, the table name and the content-type label; the result of
    // readSyncState is returned unchanged and any MediaStateException propagates.
    return readSyncState(
        dbHelper.getWritableDb(),
        guid,
        syncState,
        "linked_notebooks",
        "LinkedNotebook");
  }

  @Override
  public final boolean exists(String guid) {
    // Reports false for every guid without consulting the database.
    return false;
  }

  @Override
  public final void applyUpdate(Object item, String contentGuid) {
    throwUpdateUnsupported();
  }

  private static void throwUpdateUnsupported() {
    throw new UnsupportedOperationException("update");
  }

  @Override
  public final int getUpdateSequenceNum(Object notebook) {
    // notebook must be a LinkedNotebook; any other type throws ClassCastException.
    return getSequenceNumber((LinkedNotebook) notebook);
  }

  @Override
  public final String getGuid(Object notebook) {
    // A non-LinkedNotebook argument throws ClassCastException here too; the private overload reads
    // the notebook's guid.
    return getGuid((LinkedNotebook) notebook);
  }

  @Override
  public final boolean isExpunged(Object obj) {
    return false;
  }

  @Override
  public final void create(Object object) {
    throwCreateUnsupported();
  }

  private static void throwCreateUnsupported() {
    throw new UnsupportedOperationException("create");
  }

  @Override
  public final void resolveConflict(Object item) {
    throwConflictUnsupported();
  }

  private static void throwConflictUnsupported() {
    throw new UnsupportedOperationException("conflict");
  }

  @Override
  public final UpdateSource newUpdateIterator() {
    // Returns null rather than an empty source, so callers must check for null before iterating.
    return null;
  }

  @Override
  public final ExpungeSource newExpungeIterator() {
    return null;
  }

  @Override
  public final CreateSource newCreateIterator() {
    return null;
  }
}
