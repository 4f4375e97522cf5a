/*
 * Closes the spinner dialog on click by popping its fragment manager's back stack, with no other
 * action.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class SpinnerDialogClickListener implements View.OnClickListener {
    final SpinnerDialog dialog;
    SpinnerDialogClickListener(SpinnerDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        dialog.getFragmentManager().popBackStack();
    }
}
