/*
 * Wraps a click listener for a spinner dialog option: pops the back stack of the dialog's fragment
 * manager first, then runs the wrapped listener if there is one.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class SpinnerDelegateClickListener implements View.OnClickListener {
    final View.OnClickListener delegate;
    final SpinnerDialog dialog;

    SpinnerDelegateClickListener(SpinnerDialog spinnerDialog, View.OnClickListener l) {
        dialog = spinnerDialog;
        delegate = l;
    }

    @Override
    public final void onClick(View v) {
        dialog.getFragmentManager().popBackStack();
        if (delegate != null) {
            delegate.onClick(v);
        }
    }
}
