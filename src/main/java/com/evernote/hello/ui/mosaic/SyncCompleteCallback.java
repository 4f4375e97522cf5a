/*
 * Callback interface with a single no-argument, no-result method, onComplete.
 */
package com.evernote.hello.ui.mosaic;

public interface SyncCompleteCallback {
    void onComplete();
}
