/*
 * Posts KeyboardShowTask to the note editor's text field on every focus change, whether focus was
 * gained or lost.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class EditNoteFocusListener implements View.OnFocusChangeListener {
    final EditNoteFragment fragment;
	EditNoteFocusListener(EditNoteFragment editNoteFragment)
	{
		fragment = editNoteFragment;
	}
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Posting queues the task to run after the current event is handled, not inside this
		// callback.
		fragment.editText.post(new KeyboardShowTask(this));
	}
}
