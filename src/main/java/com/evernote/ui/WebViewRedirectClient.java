/*
 * Steers the web activity's WebView: URL loading finishes the activity for native-scheme
 * redirects, completed two-step help pages and password reset links, a finished page dismisses
 * dialog 1, and a load error either returns an AUTH_EXPIRED result or swaps dialog 1 for dialog 2.
 * Both page callbacks hold the activity's lock and check its destroyed flag before touching
 * dialogs.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evernote.common.util.ActivityNavigator;
import com.evernote.hello.R;
import com.evernote.market.AccountUrls;

import java.util.Locale;

/**
 * Handle login redirects and errors.
 */
final class WebViewRedirectClient extends WebViewClient {
  final WebActivity activity;
  
  WebViewRedirectClient(WebActivity activity) {
    this.activity = activity;
  }

  /**
   * Intercepts native-scheme redirects carrying the user name, completed
   * two-step help pages and password reset links.
   */
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Stays false unless a branch handles the URL, so the WebView loads every other URL itself.
    boolean override = false;

    WebActivity.logger.debug("shouldOverrideUrlLoading()::url=" + url);
    Uri uri = Uri.parse(url);
    
    // Native-scheme redirect: the first path segment is the user name
    if ("native".equals(uri.getScheme())) {
      if (uri.getPathSegments().size() > 0) {
        SharedPreferences.Editor editor = 
            activity.getSharedPreferences("LOGIN_PREF", 0).edit();
        WebActivity.logger.debug("Name=" + uri.getPathSegments().get(0));
        editor.putString("PREF_ATTEMPTED_USER_ID", 
            uri.getPathSegments().get(0)).commit();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        override = true;
      }
    } 
    else if (AccountUrls.isTwoStepHelpUrl(url)) {
      // Two-step help URLs without "complete" anywhere in them load normally.
      if (url.contains("complete")) {
        String hint = uri.getQueryParameter("hint");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        
        // No toast appears when the hint query parameter is absent or empty.
        if (!TextUtils.isEmpty(hint)) {
          Toast.makeText(activity.getApplicationContext(), 
              activity.getString(R.string.new_code_sent, hint), 
              Toast.LENGTH_LONG).show();
        }
        override = true;
      }
    }
    else if (activity.notificationAuthError && 
             url.contains("ChangePassword.action?passwordReset")) {
      // Reached only when notificationAuthError is set and the URL carries the password reset
      // marker.
      ActivityNavigator.navigate(activity, 4);
      Locale.getDefault();
      Toast.makeText(activity, R.string.password_reset, 
          Toast.LENGTH_SHORT).show();
      activity.finish();
      override = true;
    } 

    return override;
  }

  /**
   * Dismisses dialog 1 once the page has finished loading.
   */
  @Override
  public final void onPageFinished(WebView view, String url) {
    synchronized(activity.lock) {
      // Skip dialog handling once the activity has been destroyed.
      if (!activity.destroyed) {
        activity.dismissDialog(1);
      }
    }
    super.onPageFinished(view, url);
  }

  /**
   * Suppress browser alerts when an error is detected.
   */
  @Override
  public final void onReceivedError(WebView view, int errorCode, 
      String description, String failingUrl) {
    synchronized(activity.lock) {
      // Skip dialog handling once the activity has been destroyed.
      if (!activity.destroyed) {
        // A failing two-step help URL finishes the activity with RESULT_OK and AUTH_EXPIRED set to
        // true, returning before super so default error handling is skipped.
        if (AccountUrls.isTwoStepHelpUrl(failingUrl)) {
          Intent intent = new Intent();
          intent.putExtra("AUTH_EXPIRED", true);
          activity.setResult(Activity.RESULT_OK, intent);
          activity.finish();
          activity.dismissDialog(1);
          return;
        } else {
          // Any other failure replaces dialog 1 with the error dialog 2, then continues to super.
          activity.dismissDialog(1);
          activity.showDialog(2);
        }
      }
    }
    super.onReceivedError(view, errorCode, description, failingUrl);

  }
}
