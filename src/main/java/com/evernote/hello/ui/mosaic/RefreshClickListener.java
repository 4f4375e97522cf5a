package com.evernote.hello.ui.mosaic;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    RefreshClickListener(ProfileScreenView parentFragment)
    {
        owner = parentFragment;
    }

    @Override
    public final void onClick(View v)
    {
        // Does nothing when no refresher is set.
        if (owner.refresher != null)
        {
            owner.refresher.refresh();
        }
    }
}
