package com.evernote.client.sync.api;

/**
 * Dispatched from contentDownloadStarted, carrying the name passed there.
 */
final class FirstStringEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;

    FirstStringEvent(SyncProgressWatcher watcher, String text) {
        this.watcher = watcher;
        this.text = text;
    }

    @Override
    public final void onEvent() {
    }
}
