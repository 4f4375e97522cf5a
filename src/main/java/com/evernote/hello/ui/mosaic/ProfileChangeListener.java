/*
 * Applies a notebook pick by creating the owner contact if needed, storing the notebook GUID on it
 * and showing the notebook name.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.ui.profile.NotebookSelectionListener;

final class ProfileChangeListener implements NotebookSelectionListener
{
    final ProfileScreenView owner;

    ProfileChangeListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onNotebookSelected(String guid, String name)
    {
        // createOwner has to set owner.owner, because the next line uses it.
        if (owner.owner == null)
        {
            owner.createOwner();
        }

        owner.owner.setHelloNotebook(guid);
        owner.notebookValue.setText(name);
    }
}
