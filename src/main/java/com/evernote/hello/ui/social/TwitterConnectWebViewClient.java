package com.evernote.hello.ui.social;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

final class TwitterConnectWebViewClient extends WebViewClient {
    final TwitterConnectFragment fragment;

    TwitterConnectWebViewClient(TwitterConnectFragment twitterConnectFragment) {
        this.fragment = twitterConnectFragment;
    }

    /**
     * The byte argument is ignored; this only forwards to the one-argument constructor.
     */
    TwitterConnectWebViewClient(TwitterConnectFragment twitterConnectFragment, byte b) {
        this(twitterConnectFragment);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (str.startsWith("twconnect://success")) {
            Bundle params = parseCallbackBundle(str);
            // getString returns null when the redirect carries no oauth_verifier, and that null is
            // what handleVerifier receives.
            this.fragment.handleVerifier(params.getString("oauth_verifier"));
        } else {
            webView.loadUrl(str);
        }
        return true;
    }

    private static Bundle parseCallbackBundle(String str) {
        String httpUrl = str.replace("twconnect", "http");
        Bundle bundle = new Bundle();
        try {
            URL url = new URL(httpUrl);
            bundle.putAll(parseQueryParams(url.getQuery()));
            bundle.putAll(parseQueryParams(url.getRef()));
        } catch (MalformedURLException e) {
            // an unparsable callback yields no parameters
        }
        return bundle;
    }

    private static Bundle parseQueryParams(String str) {
        Bundle bundle = new Bundle();
        if (str != null) {
            for (String pair : str.split("&")) {
                String[] keyValue = pair.split("=");
                // Keys and values are URL-decoded; a pair without '=' stores an empty value, and a
                // repeated key keeps the last one.
                bundle.putString(URLDecoder.decode(keyValue[0]), keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
            }
        }
        return bundle;
    }
}
