/*
 * Sync stages; SyncReporter starts at, and resets to, NONE.
 */
package com.evernote.client.sync.engine;

public enum SyncPhase {
    NONE,
    STARTUP,
    DOWNLOAD_METADATA,
    UPLOAD_CHANGES
}
