/*
 * Starts the fragment's DumpAsyncTask on click only while fragment.dumpTask is null, so repeated
 * clicks launch no second task until that field is null again.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

final class DumpClickListener implements View.OnClickListener
{
    final SettingsFragment fragment;

    DumpClickListener(SettingsFragment settingsFragment)
    {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.dumpTask == null) {
            fragment.dumpTask = fragment.new DumpAsyncTask();
            fragment.dumpTask.execute(new Void[0]);
        }
    }

}
