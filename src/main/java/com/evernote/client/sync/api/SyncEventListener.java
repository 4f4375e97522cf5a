/*
 * Single-method callback that the sync event holder classes here implement.
 */
package com.evernote.client.sync.api;

public interface SyncEventListener {
    void onEvent();
}
