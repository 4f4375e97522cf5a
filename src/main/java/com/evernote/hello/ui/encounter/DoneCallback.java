/*
 * Callback with a single no-argument method, onDone, signalling completion.
 */
package com.evernote.hello.ui.encounter;

interface DoneCallback {
    void onDone();
}
