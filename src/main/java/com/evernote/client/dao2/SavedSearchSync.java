/*
 * Handles sync for saved searches, where only a few operations do work. getGuid and
 * getUpdateSequenceNum cast their argument to SavedSearch and read it, and tryMerge reads sync
 * state from the saved_searches table. The iterator factories return null, exists and isExpunged
 * return false, applyUpdate and create do nothing, and resolveConflict throws.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.SavedSearch;

public final class SavedSearchSync extends EntityDao {

  @Override
  public final String getContentType() {
    return "SavedSearch";
  }

  private static int getUsnOf(SavedSearch search) {
    return search.getUpdateSequenceNum();
  }

  private static String getGuidOf(SavedSearch search) {
    return search.getGuid();
  }

  @Override
  public final int getUpdateSequenceNum(Object entity) {
    // Any entity that is not a SavedSearch fails here with ClassCastException.
    return getUsnOf((SavedSearch) entity);
  }

  @Override
  public final String getGuid(Object entity) {
    return getGuidOf((SavedSearch) entity);
  }

  private static void throwConflict() {
    throw new UnsupportedOperationException("conflict");
  }


  @Override
  public final com.evernote.client.sync.engine.ExpungeSource newExpungeIterator() {
    // Returns null, so no expunge source is supplied for saved searches.
    return null;
  }

  @Override
  public final com.evernote.client.sync.engine.UpdateSource newUpdateIterator() {
    return null;
  }

  @Override
  public final boolean isExpunged(Object obj) {
    return false;
  }

  @Override
  public final void applyUpdate(Object update, String guid) {}

  @Override
  public final void resolveConflict(Object con) {
    // Every saved-search conflict ends in UnsupportedOperationException.
    throwConflict();
  }

  @Override
  public final void create(Object entity) {}

  @Override
  public final boolean tryMerge(String guid, com.evernote.client.sync.engine.SyncEntityState state) throws MediaStateException {
    // Uses the writable database, with the saved_searches table and the SavedSearch type label.
    return readSyncState(dbHelper.getWritableDb(), guid, state, "saved_searches", "SavedSearch");
  }

  @Override
  public final com.evernote.client.sync.engine.CreateSource newCreateIterator() {
    return null;
  }

  @Override
  public final boolean exists(String guid) {
    return false;
  }

  public SavedSearchSync(AndroidClientDao dbProvider) {
    super(dbProvider);
  }
}
