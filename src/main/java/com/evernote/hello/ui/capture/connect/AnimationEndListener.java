/*
 * Finishes the pin container's collapse: when the animation ends, it hides the pin container and
 * the progress ring and moves the entered code into the fragment's action bar.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;
import android.view.animation.Animation;

import com.evernote.hello.actionbar.ActionItem;

final class AnimationEndListener implements Animation.AnimationListener {
	final ScrollAvailableListener owner;

	AnimationEndListener(ScrollAvailableListener parent) {
	    owner = parent;
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.fragment.pinContainer.setVisibility(View.GONE);
		owner.fragment.progressRing.setVisibility(View.GONE);
		// The item takes the code field's text at the moment the collapse ends, so the action bar
		// shows exactly what the field held then.
		ActionItem item = new ActionItem(owner.fragment.codeEdit.getText()
				.toString(), true);
		item.setLargeTextSize();
		item.clearTextColor();
		owner.fragment.getActionBar().addItem(item);
	}
}
