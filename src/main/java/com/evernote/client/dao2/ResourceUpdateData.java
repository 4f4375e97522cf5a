/*
 * Collects the resource work decided on for one note during a sync: resources to remove, metadata
 * to create or update, conflicts and content to download, plus the note id and data directory.
 * Callers add entries with the add methods and read the lists back through the getters. The
 * getters return the lists themselves, not copies, so changes made through them show up here.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ResourceUpdateData {

  /**
   * Stays 0 until setNoteId is called.
   */
  private long noteId;

  /**
   * The removal and download lists hold ResourceRef entries. The meta and conflict lists hold
   * Resource entries.
   */
  private List resourcesToRemove = new ArrayList();

  private List metaToCreate = new ArrayList();

  private List metaToUpdate = new ArrayList();

  private List conflicts = new ArrayList();

  /**
   * Entries keep the order they were added in; the same reference can be added more than once.
   */
  private List contentToDownload = new ArrayList();

  /**
   * Null until setDataDir is called.
   */
  private File dataDir;

  public final void addResourceToRemove(ResourceRef resource) {
    this.resourcesToRemove.add(resource);
  }

  public final List getResourcesToRemove() {
    return this.resourcesToRemove;
  }

  public final void addMetaToCreate(Resource resource) {
    this.metaToCreate.add(resource);
  }

  public final List getMetaToCreate() {
    return this.metaToCreate;
  }

  public final void addMetaToUpdate(Resource resource) {
    this.metaToUpdate.add(resource);
  }

  public final List getMetaToUpdate() {
    return this.metaToUpdate;
  }

  public final void addConflict(Resource resource) {
    this.conflicts.add(resource);
  }

  public final List getConflicts() {
    return this.conflicts;
  }

  public final void addContentToDownload(ResourceRef resource) {
    this.contentToDownload.add(resource);
  }

  public final List getContentToDownload() {
    return this.contentToDownload;
  }

  public final void setNoteId(long noteId) {
    this.noteId = noteId;
  }

  public final long getNoteId() {
    return noteId;
  }

  public final void setDataDir(File dir) {
    dataDir = dir;
  }

  public final File getDataDir() {
    return dataDir;
  }

  @Override
  public final String toString() {
    // Builds a one-line summary that uses each list's own toString output for its entries.
    StringBuffer sb = new StringBuffer();
    sb.append("ResourceUpdateData(");
    sb.append("mNoteId:").append(noteId);
    sb.append(", mDataDir:").append(dataDir);
    sb.append(", mResourceToRemove:").append(resourcesToRemove);
    sb.append(", mMetaToCreate:").append(metaToCreate);
    sb.append(", mConflict:").append(conflicts);
    sb.append(", mContentToDownload:").append(contentToDownload);
    sb.append(")");
    return sb.toString();
  }
}
