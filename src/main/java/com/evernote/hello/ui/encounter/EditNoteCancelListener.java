/*
 * Dialog button listener that cancels the dialog it belongs to; onClick does not use the stored
 * fragment.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class EditNoteCancelListener implements android.content.DialogInterface.OnClickListener
{

    EditNoteCancelListener(EditNoteFragment editnotefragment)
    {
        fragment = editnotefragment;
    }
    

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
    


    final EditNoteFragment fragment;
}
