/*
 * Handles cancelling the share-profile dialog by doing nothing, so a cancel neither joins nor
 * records consent.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.DialogInterface;

final class JoinCancelListener implements DialogInterface.OnCancelListener {
    final JoinClickListener owner;
    JoinCancelListener(JoinClickListener callback) {
        owner = callback;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {}
}
