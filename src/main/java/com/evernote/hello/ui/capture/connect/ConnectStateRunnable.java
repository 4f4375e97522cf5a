package com.evernote.hello.ui.capture.connect;

import android.view.View;

import com.evernote.hello.R;

final class ConnectStateRunnable implements Runnable {
	final HelloConnectMainFragment fragment;
	final boolean searching;
	final ConnectPin pin;

	ConnectStateRunnable(HelloConnectMainFragment parent, boolean flag, ConnectPin connectpin) {
		fragment = parent;
		searching = flag;
		pin = connectpin;
	}

	@Override
	public final void run() {
		// The tab click listeners are removed so the mode cannot change while this state is shown.
		fragment.progressRing.setProgress(0);
		fragment.connectLayout.setVisibility(View.VISIBLE);
		HelloConnectMainFragment.access$4300(fragment, fragment.membersList);
		fragment.audioTab.setOnClickListener(null);
		fragment.manualTab.setOnClickListener(null);
		if (searching) {
			HelloConnectMainFragment.access$5100(fragment, fragment.listenLayout);
		} else {
		    HelloConnectMainFragment.access$4400(fragment, fragment.listenLayout, new HideSpinnerRunnable(this));
		}
		// When searching, the pin is shown read-only in gray. Without a pin, the field stays
		// editable for manual entry.
		if (pin != null) {
			if (searching) {
				fragment.codeEdit.setText(pin.pin);
				int color = fragment.activity.getResources().getColor(R.color.hello_connect_text_gray);
				fragment.codeEdit.setTextColor(color);
				fragment.codeEdit.setTextColor(color);
                fragment.codeEdit.setEnabled(false);
                fragment.codeLine.setBackgroundResource(0);
                fragment.codeLabel.setText(fragment.activity.getString(R.string.hello_connect_share_number));
			} else {
			    HelloConnectMainFragment.access$4800(fragment, pin.pin);
			    fragment.startListening();
			}
		} else {
			int color = fragment.activity.getResources().getColor(R.color.solid_white);
			fragment.codeEdit.setTextColor(color);
			fragment.codeEdit.setTextColor(color);
            fragment.codeEdit.setEnabled(true);
            fragment.codeLine.setBackgroundResource(R.drawable.hello_connect_edit_line_blue);
            fragment.codeLabel.setText(fragment.activity.getString(R.string.hello_connect_enter_number));
		}

		if (searching) {
			HelloConnectMainFragment.access$5100(fragment, fragment.topImageSwitcher);
			HelloConnectMainFragment.access$5200(fragment, fragment.pinContainer, new ClearPinRunnable(this));
		} else {
			// When searching is false, pin is dereferenced here unconditionally, so such callers
			// must pass a pin.
			HelloConnectMainFragment.access$5600(fragment, pin.pin);
			HelloConnectMainFragment.access$4600(fragment, pin);
		}
	}
}
