/*
 * On click, asks the note fragment to save and then pops the back stack, so the editor closes
 * whether or not saveNote reported anything.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class SaveNoteClickListener
    implements android.view.View.OnClickListener
{

    final EditNoteFragment fragment;

    SaveNoteClickListener(EditNoteFragment editnotefragment)
    {
        fragment = editnotefragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.saveNote();
        fragment.getFragmentManager().popBackStack();
    }
}
