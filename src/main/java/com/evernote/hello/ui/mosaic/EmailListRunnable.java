/*
 * Rebuilds the owner view's email list. Existing rows are removed, then one email_item row is
 * inflated for each address in the set. Each row is checked from the address's stored flag and
 * wired to an EmailItemClickListener for that address.
 */
package com.evernote.hello.ui.mosaic;

import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.FontCache;

import java.util.Set;

final class EmailListRunnable implements Runnable
{
    final ProfileScreenView owner;
    final Set emails;

    EmailListRunnable(ProfileScreenView parent, Set inputEmails)
    {
        owner = parent;
        emails = inputEmails;
    }

    @Override
    public final void run()
    {
        if (owner.emailGroup.getChildCount() > 0)
        {
            owner.emailGroup.removeAllViews();
        }

        // A null set leaves the list empty after the clearing above.
        if (emails != null)
        {
            // The raw Set is cast to String elements, so any non-String element fails with a
            // ClassCastException.
            for (String email : (Set<String>) emails)
            {
                // Inflated with no parent, so the row gets default layout params from addView
                // below.
                ViewGroup layout = (ViewGroup) owner.activity.getLayoutInflater()
                        .inflate(R.layout.email_item, null, false);
                final CheckedTextView checker = (CheckedTextView) layout.findViewById(R.id.tag_name);
                checker.setChecked(SettingsStore.getFlag(email));
                checker.setText(email);
                checker.setTypeface(FontCache.getRobotoRegular(owner.activity));
                layout.setOnClickListener(new EmailItemClickListener(this, email));
                owner.emailGroup.addView(layout);
            }
        }
    }
}
