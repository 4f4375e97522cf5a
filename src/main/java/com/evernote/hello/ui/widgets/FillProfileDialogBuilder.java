/*
 * Alert dialog builder preset with a warning icon, a title, a message and one positive button for
 * the fill-profile prompt. The caller supplies the button and cancel handlers.
 */
package com.evernote.hello.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evernote.hello.R;

public final class FillProfileDialogBuilder extends AlertDialog.Builder {
    public FillProfileDialogBuilder(Context context, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        super(context);
        setIcon(android.R.drawable.ic_dialog_alert);
        setTitle(R.string.fill_profile_dialog_title);
        setMessage(R.string.fill_profile_dialog_text);
        // Only a positive button exists, so any other way out of the dialog goes through the
        // cancel listener.
        setPositiveButton(R.string.fill_profile_dialog_button, onClickListener);
        setOnCancelListener(onCancelListener);
    }

    @Override
    public final AlertDialog show() {
        create();
        return super.show();
    }
}
