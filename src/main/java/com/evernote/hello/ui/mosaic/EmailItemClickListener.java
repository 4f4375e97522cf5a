/*
 * Click handler for one row in the email list: it toggles the row's check mark, stores the new
 * state as the flag for that address, and asks the owner view to refresh the email selection.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.evernote.sdk.SettingsStore;

final class EmailItemClickListener implements View.OnClickListener
{
    final EmailListRunnable parent;
    final String email;

    EmailItemClickListener(EmailListRunnable parent, String email)
    {
        this.parent = parent;
        this.email = email;
    }

    @Override
    public final void onClick(View v)
    {
        // Expects the clicked view to be a row layout whose first child is the CheckedTextView, as
        // EmailListRunnable builds it.
        final CheckedTextView checker =
                (CheckedTextView) ((ViewGroup) v).getChildAt(0);
        // Events are marked modified before the flag changes.
        SettingsStore.markEventsModified(parent.owner.activity);
        checker.toggle();
        SettingsStore.setFlag(email, checker.isChecked());
        parent.owner.updateEmailSelection();
    }
}
