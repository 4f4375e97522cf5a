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
        // Leaves the profile page for the mosaic; does nothing when no screen listener is set.
        if (owner.screenListener != null)
        {
            owner.screenListener.onRetry();
        }
    }
}
