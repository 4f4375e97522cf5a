package com.evernote.hello.ui.social;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Web Client that is used to catch hit redirects from Facebook and get verifier token.
 */
final class FacebookWebViewClient extends WebViewClient {

	final FacebookConnectFragment fragment;

	FacebookWebViewClient(FacebookConnectFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Captures the redirect to our default URI and passes the received code to the fragment; any other URL
	 * is loaded within the web control
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView control, String url) {
		// Redirects to the success scheme never load in the view. The code is read from the URL
		// parameters instead.
		if (url.startsWith("fbconnect://success")) {
			// Handling redirect back to the Facebook connect app
			Bundle bundle = parseUrl(url);
			String error = bundle.getString("error");
			// No error parameter means success. The code parameter is passed on and is null if
			// absent.
			if (error == null) { // token has been provided
				String authToken = bundle.getString("code");
				this.fragment.handleToken(authToken);
			} else if (error.equals("access_denied")) {
				// token has been denied
			} else if (error.equals("OAuthAccessDeniedException")) {
				// user force to cancel access
			}

			// A denied or cancelled access still consumes the redirect, and nothing is reported.
			return true;
		} else if (url.startsWith("fbconnect://cancel")) {
			// user have cancelled the authorization, do nothing
			return true;
		} else {// Redirect explicit request to Application's URLs into the Web
				// View
			control.loadUrl(url);
			// Other URLs load in this same view instead of an outside app. Returning true stops
			// the WebView from loading the URL a second time.
			return true;
		}
	}

	/**
	 * Parse a URL and return the its parameters in a Bundle. Note that this method parses both the "query"
	 * and "fragment" parameters of the URL.
	 * 
	 * @param url
	 *            the url to parse
	 */
	private static Bundle parseUrl(String url) {
		url = url.replace("fbconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = parseQuery(u.getQuery());
			// Fragment parameters are added after query ones, so on a duplicate key the fragment
			// value wins.
			b.putAll(parseQuery(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			// An unparseable URL gives an empty bundle, which reads as no error and no code.
			return new Bundle();
		}
	}

	/**
	 * Parse a query string into a bundle
	 * 
	 * @param query
	 *            is string query with key and value pairs
	 */
	private static Bundle parseQuery(String query) {
		Bundle b = new Bundle();
		if (query != null) {
			// Example: a=1&b=2 gives keys a and b, with each key and value URL-decoded.
			String[] parameters = query.split("&");
			for (String parameter : parameters) {
				String[] keyValuePair = parameter.split("=");
				b.putString(
						URLDecoder.decode(keyValuePair[0]),
						keyValuePair.length > 1 ? URLDecoder.decode(keyValuePair[1]) : "");
			}
		}
		return b;
	}

}
