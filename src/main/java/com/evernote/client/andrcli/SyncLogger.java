package com.evernote.client.andrcli;

import android.util.Log;

import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.SyncState;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.sync.engine.SyncReporter;

/**
 * Mirrors each sync event as text lines in AltOutputWriter. Every handler except
 * onContentDownloadDone calls super first, so the base class has handled the event before any
 * getter below is read.
 */
public final class SyncLogger extends SyncReporter {


    @Override public final void onSyncRequested() {
        super.onSyncRequested();
        // Each new sync request wipes the previous log, so the output only shows the latest run.
        AltOutputWriter.clearOutput();
        AltOutputWriter.appendLine("Sync request received");
    }


    @Override public final void onEarlyAbort(LoginInfo li, Throwable t) {
        super.onEarlyAbort(li, t);
        // The trace is formatted into an inner string and passed through the outer %s. Both
        // strings end in a newline, so this entry ends with a blank line.
        AltOutputWriter.appendFormatted(
            "Sync aborted before starting: %s\n", 
            String.format("Early abort on exception: %s\n%s\n", t.toString(), Log.getStackTraceString(t))
        );
    }


    @Override public final void onSessionStart(LoginInfo li) {
        super.onSessionStart(li);
        // Read after super.onSessionStart, so the start time belongs to this session.
        AltOutputWriter.appendFormatted("Sync session starting at %d\n", getSessionStartTime());
        AltOutputWriter.appendFormatted("    User: %s\n", li.getUsername());
        AltOutputWriter.appendFormatted("    Host: %s\n", li.getServiceHost());
    }


    @Override public final void onSessionEnd(LoginInfo li) {
        super.onSessionEnd(li);
        // End and elapsed times are read only after super.onSessionEnd has run.
        AltOutputWriter.appendFormatted("Sync session ended at %d\n", getSessionEndTime());
        AltOutputWriter.appendFormatted("Total elapsed time: %d ms\n", getTotalElapsedTime());
    }


    @Override public final void onSessionFailed(LoginInfo li, Throwable t) {
        super.onSessionFailed(li, t);
        // Prints the same timing lines as a normal end, followed by the exception text and its
        // full stack trace.
        AltOutputWriter.appendFormatted("FAILED! Sync session failed at %d\n", getSessionEndTime());
        AltOutputWriter.appendFormatted("Total elapsed time: %d ms\n", getTotalElapsedTime());
        AltOutputWriter.appendFormatted("Failed on exception(%s)\n", t.toString());
        AltOutputWriter.appendLine(android.util.Log.getStackTraceString(t));
    }


    @Override public final void onMetadataDownloadStart(int accountUsn, boolean forceFullSync) {
        super.onMetadataDownloadStart(accountUsn, forceFullSync);
        AltOutputWriter.appendFormatted(
            "Starting meta-data download at USN(%d) Full-sync(%b)\n", 
                accountUsn, forceFullSync
        );
    }


    /**
     * Prints the chunk's getters under fixed labels with no checks. A null chunk throws on the
     * first getter call.
     */
    @Override public final void onSyncChunk(SyncChunk chunk) {
        super.onSyncChunk(chunk);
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


    @Override public final void onInitialSyncState(SyncState ss, boolean forcingFullSync) {
        super.onInitialSyncState(ss, forcingFullSync);
        AltOutputWriter.appendLine("Initial Sync State:");
        AltOutputWriter.appendFormatted("    Server forcing full sync? %b\n", forcingFullSync);
        AltOutputWriter.appendFormatted("    Account USN: %d\n", ss.getUpdateCount());
        AltOutputWriter.appendFormatted("    Bytes uploaded this period: %d\n", ss.getUploaded());
        AltOutputWriter.appendFormatted("    Server's current time: %d\n", ss.getCurrentTime());
        AltOutputWriter.appendFormatted("    Full sync before: %d\n", ss.getFullSyncBefore());
    }


    @Override public final void onMetadataProcessingStart(String type) {
        super.onMetadataProcessingStart(type);
        AltOutputWriter.appendFormatted("%s --- Processing meta-data updates\n", type);
    }


    /**
     * The first argument is printed under the guid label and the second as usn.
     */
    @Override public final void onServerEntity(String type, int usn) {
        super.onServerEntity(type, usn);
        AltOutputWriter.appendFormatted("    processing server entity guid(%s) usn(%d)\n", type, usn);
    }


    @Override public final void onEntityCreating(String type) {
        super.onEntityCreating(type);
        AltOutputWriter.appendFormatted("    ... creating with guid(%s)\n", type);
    }


    @Override public final void onEntityUpdating(String type) {
        super.onEntityUpdating(type);
        AltOutputWriter.appendFormatted("    ... updating with guid(%s)\n", type);
    }


    @Override public final void onEntityMerged(String type, String action) {
        super.onEntityMerged(type, action);
        AltOutputWriter.appendFormatted(
            "    ... merged client and server instances, guid(%s) name(%s)\n", type, action
        );
    }


    @Override public final void onEntityRenamedAndCreated(String type, String action) {
        super.onEntityRenamedAndCreated(type, action);
        AltOutputWriter.appendFormatted(
            "    ... rename client then create server, guid(%s) name(%s)\n", type, action
        );
    }


    /**
     * The flag is printed under the removed label.
     */
    @Override public final void onContentInvalidationCheck(String type, boolean sense) {
        super.onContentInvalidationCheck(type, sense);
        AltOutputWriter.appendFormatted(
            "    ... content invalidation check guid(%s) removed(%b)\n", type, sense
        );
    }


    @Override public final void onContentDownloadStart(String type) {
        super.onContentDownloadStart(type);
        AltOutputWriter.appendFormatted("Starting %s Content Download\n", type);
    }


    /**
     * Unlike the other handlers, this one does not call super before printing.
     */
    @Override public final void onContentDownloadDone(String type) {
        AltOutputWriter.appendFormatted("Done with %s Content Download\n", type);
    }


    @Override public final void onEntityContentDownloadStart(String type) {
        super.onEntityContentDownloadStart(type);
        AltOutputWriter.appendFormatted("    starting content download, guid(%s)\n", type);
    }


    @Override public final void onEntityContentDownloadDone(String type, Throwable t) {
        super.onEntityContentDownloadDone(type, t);
        // A null throwable means the download succeeded. Both branches read getEntityElapsedTime
        // after super has handled the event.
        if (null == t) {
            AltOutputWriter.appendFormatted(
                "     ... successful in %d ms\n", 
                getEntityElapsedTime()
            );
        }
        else {
            AltOutputWriter.appendFormatted(
                "     ... ERROR after %d ms\n", getEntityElapsedTime()
            );
            AltOutputWriter.appendFormatted("     ...  --> %s\n", t.toString());
        }
    }


    @Override public final void onUploadStart(String type) {
        super.onUploadStart(type);
        AltOutputWriter.appendFormatted("Starting upload of %s changes to server\n", type);
    }


    @Override public final void onUploadDone(String type) {
        super.onUploadDone(type);
        AltOutputWriter.appendFormatted("Done uploading %s changes to server\n", type);
    }


    @Override public final void onEntityUploadStart(String type, String changeType) {
        super.onEntityUploadStart(type, changeType);
        AltOutputWriter.appendFormatted("    Uploading %s for %s\n", changeType, type);
    }


    @Override public final void onEntityUploadDone(String s, Throwable t) {
        super.onEntityUploadDone(s, t);
        // A null throwable means the upload succeeded.
        if (null == t) {
            AltOutputWriter.appendFormatted("     ... success\n");
        }
        else {
            AltOutputWriter.appendFormatted("     ... ERROR! %s\n", t.toString());
        }
    }


    @Override public final void onEntityConflict(String type) {
        super.onEntityConflict(type);
        AltOutputWriter.appendFormatted("    ... server/client entity conflict on guid(%s)\n", type);
    }


    @Override public final void onClientDbUpdateDone(String type) {
        super.onClientDbUpdateDone(type);
        AltOutputWriter.appendFormatted("%s --- done processing client db update\n", type);
    }


}
