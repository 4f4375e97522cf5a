package com.evernote.hello.ui.social;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener for the loaded page. Used to switch between web page and "loading" progress ui.
 */
final class LinkedInAnimationListener implements Animation.AnimationListener {
	final LinkedInChromeClient chromeClient;

	LinkedInAnimationListener(LinkedInChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// The swap happens at the start of the fade, so the page fades in with the spinner already
		// hidden.
		chromeClient.fragment.webView.setVisibility(View.VISIBLE);
		chromeClient.fragment.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Only the start matters. The other callbacks are required by the interface.
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}
}
