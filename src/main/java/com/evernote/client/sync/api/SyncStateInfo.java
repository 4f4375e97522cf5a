/*
 * Accessors for a sync state's USN, notebook list, full-sync flag and last sync time.
 */
package com.evernote.client.sync.api;

import java.util.List;

public interface SyncStateInfo {
    int getUsn();
    List getNotebooks();
    boolean isFullSync();
    long getLastSyncTime();
}
