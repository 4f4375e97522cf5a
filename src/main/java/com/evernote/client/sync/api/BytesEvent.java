package com.evernote.client.sync.api;

/**
 * Holds the encoded string from contentUploadStarted, not the original byte array.
 */
final class BytesEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    BytesEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
