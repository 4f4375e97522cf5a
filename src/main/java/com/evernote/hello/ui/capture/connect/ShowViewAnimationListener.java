/*
 * Makes the view visible when its animation starts and runs the optional end action when the
 * animation ends. A caller can use the action to chain follow-up work after the animation, and a
 * null action is simply skipped.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewAnimationListener implements Animation.AnimationListener {
	final HelloConnectMainFragment fragment;
	final View view;
	final Runnable endAction;
	
	ShowViewAnimationListener(HelloConnectMainFragment parent, View listenLayout, Runnable action) {
		fragment = parent;
		view = listenLayout;
		endAction = action;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	    view.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (endAction != null) {
			endAction.run();
		}
	}
}
