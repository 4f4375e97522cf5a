package com.evernote.hello.ui.capture.connect;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener implements Animation.AnimationListener {
	final HelloConnectMainFragment fragment;
	final View view;
	final Runnable endAction;

	HideViewAnimationListener(HelloConnectMainFragment parent, View v, Runnable action) {
		fragment = parent;
		view = v;
		endAction = action;
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The view stays visible while it fades and is hidden once the fade is over.
		view.setVisibility(View.GONE);
		if (endAction != null) {
			endAction.run();
		}
	}
}
