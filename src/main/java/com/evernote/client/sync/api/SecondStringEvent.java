package com.evernote.client.sync.api;

/**
 * Dispatched from contentDownloadFinished, carrying the name passed there.
 */
final class SecondStringEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    SecondStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
