/*
 * Makes the given view visible as soon as its animation starts, so the fade is drawn from its
 * first frame. Repeat and end events do nothing.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;
import android.view.animation.Animation;

final class FadeInListener implements Animation.AnimationListener {
	final HelloConnectMainFragment fragment;
	final View view;

	FadeInListener(HelloConnectMainFragment parent, View listenLayout) {
	    fragment = parent;
	    view = listenLayout;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	    view.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}
}
