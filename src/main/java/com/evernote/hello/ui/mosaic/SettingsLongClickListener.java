/*
 * Long-press handler that uses the owner fragment's manager to add a SettingsFragment to the
 * fragment container on the back stack.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.R;

final class SettingsLongClickListener implements View.OnLongClickListener
{
    final ProfileScreenView owner;

    SettingsLongClickListener(ProfileScreenView parentFragment)
    {
        owner = parentFragment;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        owner.ownerFragment.getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new SettingsFragment(), SettingsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

        // Returning true marks the long press as handled, so no ordinary click follows it.
        return true;
    }
}
