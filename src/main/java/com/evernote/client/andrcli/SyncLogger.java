/*
 * Console sync reporter: the sync engine calls these SyncReporter hooks as a session moves through
 * being requested, starting, downloading metadata and content, uploading, and finishing or
 * failing. Each hook writes readable lines to the shared AltOutputWriter area. Timing values come
 * from the base class's getters, which is why the handlers that print them run super first.
 */
package com.evernote.client.andrcli;

import android.util.Log;

import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.SyncState;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.engine.SyncReporter;

/**
 * Mirrors each sync event as text lines in AltOutputWriter. Every handler except
 * contentDownloadFinished calls super first, so the base class has handled the event before any
 * getter below is read.
 */
public final class SyncLogger extends SyncReporter {


    @Override public final void syncRequested() {
        super.syncRequested();
        // Clearing here means each requested sync starts on an empty output area.
        AltOutputWriter.clearOutput();
        AltOutputWriter.appendLine("Sync request received");
    }


    @Override public final void reportError(LoginInfo li, Throwable t) {
        super.reportError(li, t);
        // The message nests a second formatted string, so the line reads Sync aborted before
        // starting: Early abort on exception: followed by the exception text and its stack trace.
        AltOutputWriter.appendFormatted(
            "Sync aborted before starting: %s\n", 
            String.format("Early abort on exception: %s\n%s\n", t.toString(), Log.getStackTraceString(t))
        );
    }


    @Override public final void syncStarted(LoginInfo li) {
        super.syncStarted(li);
        // Read after super.syncStarted, so the start time belongs to this session.
        AltOutputWriter.appendFormatted("Sync session starting at %d\n", getStartTime());
        // li must be non-null; its username and service host identify whose account is syncing.
        AltOutputWriter.appendFormatted("    User: %s\n", li.getUsername());
        AltOutputWriter.appendFormatted("    Host: %s\n", li.getServiceHost());
    }


    @Override public final void syncFinished(LoginInfo li) {
        super.syncFinished(li);
        // End and elapsed times are read only after super.syncFinished has run.
        AltOutputWriter.appendFormatted("Sync session ended at %d\n", getEndTime());
        // The duration printed here is the base class's getDuration value.
        AltOutputWriter.appendFormatted("Total elapsed time: %d ms\n", getDuration());
    }


    @Override public final void syncFailed(LoginInfo li, Throwable t) {
        super.syncFailed(li, t);
        // End time and duration are read after super.syncFailed, as in syncFinished; t must be
        // non-null because toString is called on it.
        AltOutputWriter.appendFormatted("FAILED! Sync session failed at %d\n", getEndTime());
        AltOutputWriter.appendFormatted("Total elapsed time: %d ms\n", getDuration());
        AltOutputWriter.appendFormatted("Failed on exception(%s)\n", t.toString());
        // The full stack trace follows the summary lines.
        AltOutputWriter.appendLine(android.util.Log.getStackTraceString(t));
    }


    @Override public final void metadataDownloadStarted(int accountUsn, boolean forceFullSync) {
        super.metadataDownloadStarted(accountUsn, forceFullSync);
        AltOutputWriter.appendFormatted(
            "Starting meta-data download at USN(%d) Full-sync(%b)\n", 
                accountUsn, forceFullSync
        );
    }


    @Override public final void chunkReceived(SyncChunk chunk) {
        super.chunkReceived(chunk);
        // chunk is read without a null check. The block lists change and expunge counts for each
        // entity kind, and resources report changes only.
        AltOutputWriter.appendLine("Received sync chunk:");
        AltOutputWriter.appendFormatted("    Account-USN(%d) Chunk-high-USN(%d) Server-time(%d)\n", 
            chunk.getUpdateCount(), chunk.getChunkHighUSN(), chunk.getCurrentTime());
        AltOutputWriter.appendFormatted("    Notes: Changes(%d) Expunged(%d)\n", 
            chunk.getNotesSize(), chunk.getExpungedNotesSize());
        AltOutputWriter.appendFormatted("    Notebooks: Changes(%d) Expunged(%d)\n", 
            chunk.getNotebooksSize(), chunk.getExpungedNotebooksSize());
        AltOutputWriter.appendFormatted("    Tags: Changes(%d) Expunged(%d)\n", 
            chunk.getTagsSize(), chunk.getExpungedTagsSize());
        AltOutputWriter.appendFormatted("    Searches: Changes(%d) Expunged(%d)\n", 
            chunk.getSearchesSize(), chunk.getExpungedSearchesSize());
        AltOutputWriter.appendFormatted("    Linked Notebooks: Changes(%d) Expunged(%d)\n", 
            chunk.getLinkedNotebooksSize(), chunk.getExpungedLinkedNotebooksSize());
        AltOutputWriter.appendFormatted("    Resources: Changes(%d)\n", 
            chunk.getResourcesSize());
    }


    @Override public final void serverSyncState(SyncState ss, boolean forcingFullSync) {
        super.serverSyncState(ss, forcingFullSync);
        // ss is dereferenced without a null check; the block reports the server's counters and
        // times as the base class received them.
        AltOutputWriter.appendLine("Initial Sync State:");
        AltOutputWriter.appendFormatted("    Server forcing full sync? %b\n", forcingFullSync);
        AltOutputWriter.appendFormatted("    Account USN: %d\n", ss.getUpdateCount());
        AltOutputWriter.appendFormatted("    Bytes uploaded this period: %d\n", ss.getUploaded());
        AltOutputWriter.appendFormatted("    Server's current time: %d\n", ss.getCurrentTime());
        AltOutputWriter.appendFormatted("    Full sync before: %d\n", ss.getFullSyncBefore());
    }


    @Override public final void entityTypeStarted(String type) {
        super.entityTypeStarted(type);
        // Unindented header line, paired with the closing line that entityTypeFinished prints;
        // messages for single entities are indented by four spaces.
        AltOutputWriter.appendFormatted("%s --- Processing meta-data updates\n", type);
    }


    @Override public final void entityStarted(String type, int usn) {
        super.entityStarted(type, usn);
        // The type argument fills the guid slot of the message, and usn fills the usn slot.
        AltOutputWriter.appendFormatted("    processing server entity guid(%s) usn(%d)\n", type, usn);
    }


    @Override public final void entityCreated(String type) {
        super.entityCreated(type);
        // As in entityStarted, the string argument is printed as the guid.
        AltOutputWriter.appendFormatted("    ... creating with guid(%s)\n", type);
    }


    @Override public final void entityUpdated(String type) {
        super.entityUpdated(type);
        // The string argument is printed as the guid.
        AltOutputWriter.appendFormatted("    ... updating with guid(%s)\n", type);
    }


    @Override public final void entityMerged(String type, String action) {
        super.entityMerged(type, action);
        // The first argument is printed as guid and the second as name.
        AltOutputWriter.appendFormatted(
            "    ... merged client and server instances, guid(%s) name(%s)\n", type, action
        );
    }


    @Override public final void entityRenamed(String type, String action) {
        super.entityRenamed(type, action);
        AltOutputWriter.appendFormatted(
            "    ... rename client then create server, guid(%s) name(%s)\n", type, action
        );
    }


    @Override public final void contentChecked(String type, boolean sense) {
        super.contentChecked(type, sense);
        // sense is printed as removed, true or false.
        AltOutputWriter.appendFormatted(
            "    ... content invalidation check guid(%s) removed(%b)\n", type, sense
        );
    }


    @Override public final void contentDownloadStarted(String type) {
        super.contentDownloadStarted(type);
        AltOutputWriter.appendFormatted("Starting %s Content Download\n", type);
    }


    @Override public final void contentDownloadFinished(String type) {
        AltOutputWriter.appendFormatted("Done with %s Content Download\n", type);
    }


    @Override public final void downloadStarted(String type) {
        super.downloadStarted(type);
        // A four-space indent sets these per-item lines apart from the unindented content download
        // header.
        AltOutputWriter.appendFormatted("    starting content download, guid(%s)\n", type);
    }


    @Override public final void downloadFinished(String type, Throwable t) {
        super.downloadFinished(type, t);
        // A null throwable means the download succeeded. Both branches read getPhaseDuration
        // after super has handled the event.
        if (null == t) {
            AltOutputWriter.appendFormatted(
                "     ... successful in %d ms\n", 
                getPhaseDuration()
            );
        }
        else {
            AltOutputWriter.appendFormatted(
                "     ... ERROR after %d ms\n", getPhaseDuration()
            );
            // The exception text follows on its own line after the elapsed time.
            AltOutputWriter.appendFormatted("     ...  --> %s\n", t.toString());
        }
    }


    @Override public final void uploadStarted(String type) {
        super.uploadStarted(type);
        AltOutputWriter.appendFormatted("Starting upload of %s changes to server\n", type);
    }


    @Override public final void uploadFinished(String type) {
        super.uploadFinished(type);
        AltOutputWriter.appendFormatted("Done uploading %s changes to server\n", type);
    }


    @Override public final void uploadItemStarted(String type, String changeType) {
        super.uploadItemStarted(type, changeType);
        // The arguments are printed in swapped order: changeType first, then type.
        AltOutputWriter.appendFormatted("    Uploading %s for %s\n", changeType, type);
    }


    @Override public final void uploadItemFinished(String s, Throwable t) {
        super.uploadItemFinished(s, t);
        // A null throwable means the upload succeeded; otherwise the exception text is printed.
        if (null == t) {
            AltOutputWriter.appendFormatted("     ... success\n");
        }
        else {
            AltOutputWriter.appendFormatted("     ... ERROR! %s\n", t.toString());
        }
    }


    @Override public final void entityConflict(String type) {
        super.entityConflict(type);
        // Printed at the same indent as the other per-entity messages.
        AltOutputWriter.appendFormatted("    ... server/client entity conflict on guid(%s)\n", type);
    }


    @Override public final void entityTypeFinished(String type) {
        super.entityTypeFinished(type);
        AltOutputWriter.appendFormatted("%s --- done processing client db update\n", type);
    }


}
