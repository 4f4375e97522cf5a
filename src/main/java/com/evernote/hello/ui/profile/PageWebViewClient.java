/*
 * Keeps link navigation inside the WebFragment's WebView, and shows the given progress bar from
 * the start of each page load until that load finishes.
 */
package com.evernote.hello.ui.profile;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

final class PageWebViewClient extends WebViewClient {
    final WebFragment fragment;
    final ProgressBar progressBar;

    PageWebViewClient(WebFragment webFragment, ProgressBar progressBar2) {
        fragment = webFragment;
        progressBar = progressBar2;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The target URL is loaded in this same view instead of being handed to another app.
        view.loadUrl(url);
        return false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }
}
