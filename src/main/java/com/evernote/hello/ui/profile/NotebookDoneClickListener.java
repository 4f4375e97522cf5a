/*
 * Handles the Done button of the notebook picker. It hides the soft keyboard, tells the selection
 * listener about the picked notebook if the pick changed, and then pops the picker off the back
 * stack.
 */
package com.evernote.hello.ui.profile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evernote.hello.PeopleApp;

final class NotebookDoneClickListener implements View.OnClickListener {
    final NotebookFragment fragment;

    NotebookDoneClickListener(NotebookFragment notebookFragment) {
        fragment = notebookFragment;
    }

    @Override
    public final void onClick(View v) {
        InputMethodManager manager = (InputMethodManager)PeopleApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(fragment.enterNotebookField.getWindowToken(), 0);

        // Nothing is reported when no notebook is picked or the pick equals the guid the picker
        // opened with. A null initial guid with a non-null current guid counts as a change.
        if (fragment.selectionListener != null
                && fragment.currentNotebookGuid != null
                    && !fragment.currentNotebookGuid.equals(fragment.initialNotebookGuid))

            fragment.selectionListener.onNotebookSelected(fragment.currentNotebookGuid, fragment.currentNotebookName);
        fragment.getFragmentManager().popBackStack();
    }
}
