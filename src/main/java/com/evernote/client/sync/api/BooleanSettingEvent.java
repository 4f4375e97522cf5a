package com.evernote.client.sync.api;

/**
 * Dispatched from contentChecked, carrying the setting name and its boolean value.
 */
final class BooleanSettingEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;
    final boolean flag;

    BooleanSettingEvent(SyncProgressWatcher watcher, String text, boolean flag) {
        this.watcher = watcher;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final void onEvent() {
    }
}
