/*
 * Opens the notebook picker. After a network check, a NotebookFragment is added to the fragment
 * container on the back stack, preselected with the owner's Hello notebook GUID when one is set.
 * When the check fails, createDialog with id 14 shows the exception message instead.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.R;
import com.evernote.hello.ui.profile.NotebookFragment;
import com.evernote.sdk.network.CheckFailedException;

final class NotebookOpenClickListener implements View.OnClickListener
{
    final ProfileScreenView owner;

    NotebookOpenClickListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            owner.ownerFragment.verifyNetwork();
            // Stays null when there is no owner contact or it has no Hello notebook, and the
            // fragment is then created with a null GUID.
            String guid = null;
            if (owner.owner != null && owner.owner.hasHelloNotebook())
            {
                guid = owner.owner.getHelloNotebook();
            }

            NotebookFragment fragment = new NotebookFragment(guid);
            // addToBackStack lets Back remove the fragment again.
            owner.fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, NotebookFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
        catch (CheckFailedException e)
        {
            owner.ownerFragment.createDialog(14, e.getMessage()).show();
        }
    }
}
