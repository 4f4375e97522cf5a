/*
 * Dialog cancel callback that finishes the AuthenticationActivity it was built with whenever the
 * dialog it is attached to is cancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
    final AuthenticationActivity activity;

    FinishOnCancelListener(final AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.activity.finish();
    }
}
