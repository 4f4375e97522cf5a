/*
 * Runnable posted by LocationResultCallback to the UI thread; it reaches the activity through the
 * callback's parent listener and calls updateAddressField.
 */
package com.evernote.hello;

final class RefreshRunnable implements Runnable {
    final LocationResultCallback parent;

    RefreshRunnable(LocationResultCallback locationResultCallback) {
        this.parent = locationResultCallback;
    }

    @Override
    public final void run() {
        this.parent.parent.activity.updateAddressField();
    }
}
