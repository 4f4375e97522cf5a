/*
 * Click handler that makes a view editable on the first tap.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class FocusClickListener implements View.OnClickListener {
	final HelloConnectMainFragment fragment;
	
	FocusClickListener(final HelloConnectMainFragment fragment) {
		this.fragment = fragment;
	}
	
	
	@Override
	public final void onClick(View view) {
	      // Acts only while the view is not focusable; setFocusableInTouchMode(true) also makes it
	      // focusable, so later taps do nothing here.
	      if (!view.isFocusable()) {
	          view.setFocusableInTouchMode(true);
	          fragment.membersList.setOnScrollAvailableListener(null);
	          AppUtils.showKeyboardDelayed(fragment.activity, view);
	      }
	}

}
