/*
 * Runnable posted by AppUtils.showKeyboardDelayed. When it runs, it gives focus to the stored view
 * and then asks the input method manager to show the soft keyboard implicitly for that view.
 */
package com.evernote.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusRequester implements Runnable {
	final View view;
	final Context context;

	FocusRequester(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public final void run() {
		view.requestFocus();

		final InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
