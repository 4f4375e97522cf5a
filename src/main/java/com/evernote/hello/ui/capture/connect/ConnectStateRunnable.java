/*
 * Applies a new connect state to the fragment's views. It resets the progress ring, shows the
 * members list and detaches both tab click listeners, then takes one of two paths. With searching
 * set, it shows the pin read-only and fades in the pin container. Otherwise it fades out the
 * listen layout, registers the pin, starts listening, plays the pin and shows the connect
 * fragment. A null pin instead makes the code field editable.
 */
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
		fragment.progressRing.setProgress(0);
		fragment.connectLayout.setVisibility(View.VISIBLE);
		fragment.showView(fragment.membersList);
		fragment.audioTab.setOnClickListener(null);
		fragment.manualTab.setOnClickListener(null);
		// When searching, the listen layout is hidden at once; otherwise it fades out and
		// HideSpinnerRunnable removes it from layout at the end.
		if (searching) {
			fragment.hideView(fragment.listenLayout);
		} else {
		    fragment.fadeOutView(fragment.listenLayout, new HideSpinnerRunnable(this));
		}
		if (pin != null) {
			if (searching) {
				fragment.codeEdit.setText(pin.pin);
				int color = fragment.activity.getResources().getColor(R.color.hello_connect_text_gray);
				fragment.codeEdit.setTextColor(color);
				fragment.codeEdit.setTextColor(color);
                fragment.codeEdit.setEnabled(false);
                fragment.codeLine.setBackgroundResource(0);
                fragment.codeLabel.setText(fragment.activity.getString(R.string.hello_connect_share_number));
                fragment.registerPin(pin.pin);
			} else {
			    fragment.registerPin(pin.pin);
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
			fragment.hideView(fragment.topImageSwitcher);
			// ClearPinRunnable runs when the fade-in finishes, and opens the keyboard only when no
			// pin was given.
			fragment.fadeInView(fragment.pinContainer, 200, new ClearPinRunnable(this));
		} else {
			fragment.playAsset(pin.pin);
			fragment.showConnectFragment(pin);
		}
	}
}
