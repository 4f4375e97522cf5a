/*
 * On completion, collapses the pin container's height over 200 ms. fillAfter keeps the collapsed
 * state after the animation ends, and AnimationEndListener then hides the container and moves the
 * code into the action bar.
 */
package com.evernote.hello.ui.capture.connect;

import android.util.Log;
import android.view.animation.Animation;

import com.evernote.hello.ui.widgets.CompletionListener;

final class ScrollAvailableListener implements CompletionListener {
	final HelloConnectMainFragment fragment;

	ScrollAvailableListener(HelloConnectMainFragment parent) {
	    fragment = parent;
	}

	@Override
	public final void onCompleted() {
	    Log.e(HelloConnectMainFragment.TAG, "got onScrollAvailable");
	    Animation collapseAnim = new HeightCollapseAnimation(
	            fragment);
	    collapseAnim.setDuration(200L);
	    collapseAnim.setFillAfter(true);
	    collapseAnim.setAnimationListener(new AnimationEndListener(this));
	    fragment.pinContainer.startAnimation(collapseAnim);
	}
}
