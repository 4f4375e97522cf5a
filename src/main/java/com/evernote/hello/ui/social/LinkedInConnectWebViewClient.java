package com.evernote.hello.ui.social;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

final class LinkedInConnectWebViewClient extends WebViewClient {
    final LinkedInConnectFragment fragment;

    LinkedInConnectWebViewClient(LinkedInConnectFragment linkedInConnectFragment) {
        this.fragment = linkedInConnectFragment;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the one-argument one.
     */
    LinkedInConnectWebViewClient(LinkedInConnectFragment linkedInConnectFragment, byte b) {
        this(linkedInConnectFragment);
    }

    private static boolean isLinkedInAuthorizeUrl(Uri uri) {
        // The host check ignores case but the path check does not; a Uri with no host yields false
        // before getPath is read.
        return uri.getHost() != null && uri.getHost().toLowerCase().contains("linkedin.com") && (uri.getPath().contains("authorize") || uri.getPath().contains("captcha-submit"));
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        if (isLinkedInAuthorizeUrl(Uri.parse(str))) {
            // Runs inside the page so the html element can scroll.
            webView.loadUrl("javascript:void(document.getElementsByTagName('html')[0].style.overflow = 'auto')");
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (str.startsWith("liconnect://success")) {
            Bundle params = parseCallbackBundle(str);
            this.fragment.handleToken(params.getString("oauth_verifier"));
        } else {
            webView.loadUrl(str);
        }
        // Returning true means the WebView never follows a link by itself; loading happens only
        // through the explicit loadUrl above.
        return true;
    }

    private static Bundle parseCallbackBundle(String str) {
        String httpUrl = str.replace("liconnect", "http");
        Bundle bundle = new Bundle();
        try {
            URL url = new URL(httpUrl);
            bundle.putAll(parseQueryParams(url.getQuery()));
            // Fragment parameters are added after query ones, so a key present in both keeps the
            // fragment's value.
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
                // A pair without '=' maps to an empty string; for a=b=c the split yields three
                // parts and only b is stored under a.
                bundle.putString(URLDecoder.decode(keyValue[0]), keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
            }
        }
        return bundle;
    }
}
