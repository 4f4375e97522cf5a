package com.evernote.hello.ui.widgets.location;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Starts the fallback timer and asks the loaded page whether a street view exists
final class StreetViewPageClient extends WebViewClient {

    final LocationInfoWidget widget;

    StreetViewPageClient(LocationInfoWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The timer starts before the page is asked. If hasStreetView does not arrive within 3
        // seconds, a satellite map loads instead. The coordinates are read from the widget at this
        // point.
        widget.mStreetViewTimer = new StreetViewTimer(widget);
        widget.mStreetViewTimer.start();
        widget.mStreetViewWebView.loadUrl((new StringBuilder()).append("javascript:testImage(").append(widget.mLatitude).append(", ").append(widget.mLongitude).append(")").toString());
    }
}
