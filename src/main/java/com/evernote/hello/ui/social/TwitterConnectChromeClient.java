/*
 * Ties the fragment's progress bar and WebView to page-load progress. Below 100 the bar is shown.
 * At 100 a fade_in animation starts on the WebView, and when it starts the WebView is made visible
 * and the bar is hidden.
 */
package com.evernote.hello.ui.social;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evernote.hello.R;

final class TwitterConnectChromeClient extends WebChromeClient {
    final TwitterConnectFragment fragment;

    TwitterConnectChromeClient(TwitterConnectFragment twitterConnectFragment) {
        this.fragment = twitterConnectFragment;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        if (progress != 100) {
            // 0 is View.VISIBLE.
            this.fragment.progressBar.setVisibility(0);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.fade_in);
        // Keeps the faded-in state after the animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                TwitterConnectChromeClient.this.fragment.webView.setVisibility(0);
                // 8 is View.GONE.
                TwitterConnectChromeClient.this.fragment.progressBar.setVisibility(8);
            }
        });
        // Clears any earlier fade so a repeated 100 callback restarts the animation from the
        // beginning.
        this.fragment.webView.clearAnimation();
        this.fragment.webView.startAnimation(animation);
    }
}
