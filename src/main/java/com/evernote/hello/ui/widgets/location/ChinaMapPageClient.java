package com.evernote.hello.ui.widgets.location;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ChinaMapPageClient extends WebViewClient {

    final LocationInfoWidget widget;

    ChinaMapPageClient(LocationInfoWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The page's setLocation function can be called only after the page has loaded. It uses
        // zoom 16, the same as the static map.
        widget.mChinaMapWebView.loadUrl((new StringBuilder()).append("javascript:setLocation(").append(widget.mLatitude).append(", ").append(widget.mLongitude).append(", ").append(16).append(")").toString());
        // Clears the image view's background and shows the page map in its place.
        widget.mMapImageView.setBackgroundResource(0);
        widget.mChinaMapWebView.setVisibility(View.VISIBLE);
    }
}
