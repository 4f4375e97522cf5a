package com.evernote.hello.ui.social;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evernote.hello.R;

/**
 * Hider of "Loading..." indicator, listener to progress changes in the web view and updates UI
 * appropriately
 */
final class LinkedInChromeClient extends WebChromeClient {

	final LinkedInConnectFragment fragment;

	LinkedInChromeClient(LinkedInConnectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// Any progress below 100 keeps the spinner shown. At 100 the page fades in, and the
		// listener hides the spinner when the fade starts.
		if (progress != 100) {
			fragment.progressBar.setVisibility(View.VISIBLE);

		} else {
			// create fade-in animation
			Animation animation = AnimationUtils.loadAnimation(fragment.activity, R.anim.fade_in);
			// Fill-after keeps the final state of the fade, so the page does not snap back when
			// the animation ends.
			animation.setFillAfter(true);
			animation.setAnimationListener(new LinkedInAnimationListener(this));

			// stop loading animation and set visibility to web page
			fragment.webView.clearAnimation();
			fragment.webView.startAnimation(animation);
		}
	}
}
