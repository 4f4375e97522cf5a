/*
 * Carries the ByteCodec.toHex string and the throwable from contentUploadFinished; onEvent has an
 * empty body, so it only holds data.
 */
package com.evernote.client.sync.api;

final class BytesErrorEvent implements SyncEventListener {
    final SyncProgressWatcher watcher;
    final String text;
    final Throwable error;

    BytesErrorEvent(SyncProgressWatcher watcher, String text, Throwable error) {
        this.watcher = watcher;
        this.text = text;
        this.error = error;
    }

    @Override
    public final void onEvent() {
    }
}
