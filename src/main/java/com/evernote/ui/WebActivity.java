package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.client.dao.DaoProvider;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.network.DeviceUtils;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.R;
import com.evernote.market.AccountUrls;

/**
 * <p>Shows a URL inside a WebView.</p>
 * <p/>
 * <p>It creates a Progress dialog to provide user feedback for a long loading
 * page and shows an error dialog when the page fails to load.</p>
 */
public class WebActivity extends Activity {
    static final logging.core.Logger logger = logging.core.LoggerFactory.getLogger(WebActivity.class);
    private static final int PROGRESS_DIALOG = 1;
    private static final int LOAD_ERROR_DIALOG = 2;
    /**
     * onDestroy holds this lock while setting destroyed and stopping the WebView.
     */
    Object lock = new Object();
    boolean destroyed = false;
    /**
     * Set only for change-password URLs.
     */
    boolean notificationAuthError = false;
    private WebView webView;
    /**
     * Set only for two-step help URLs; it enables in-page back navigation in onBackPressed.
     */
    private boolean helpPage = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web_view);


        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webView.getSettings();
        // No caching, so each load fetches fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Session and persistent cookies are both removed before any page loads.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        // The cancelable progress dialog goes up before the URL is loaded.
        showDialog(PROGRESS_DIALOG);

        AccountInfo info = AccountStore.getInstance().getDefaultAccount();

        String uriString = getIntent().getDataString();
        logger.debug("uriString=" + uriString);
        webView.setWebViewClient(new WebViewRedirectClient(this));
        // Checks run in order and the first match wins; a URL matching none is neither loaded nor
        // titled.
        if (AccountUrls.isTosUrl(uriString)) {
            setTitle(getString(R.string.terms_of_service));
            webView.loadUrl(uriString);
        } else if (AccountUrls.isPrivacyUrl(uriString)) {
            setTitle(getString(R.string.privacy_policy));
            webView.loadUrl(uriString);
        } else if (info != null && uriString.startsWith(info.getWebPrefixUrl())) {
            setTitle(getString(R.string.customer_support_title));

            // force reloading
            webView.loadUrl(uriString + "&rnd=" + Math.random());
        } else if (AccountUrls.isChangePasswordUrl(uriString)) {
            setTitle(getString(R.string.notification_auth_error_title));
            notificationAuthError = true;
            webView.loadUrl(uriString);
        } else if (AccountUrls.isTwoStepHelpUrl(uriString)) {
            setTitle(getString(R.string.two_factor_help_title));
            helpPage = true;
            webView.loadUrl(uriString);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the default account's session is cleared, when that account has login
        // info.
        AccountInfo info = AccountStore.getInstance().getDefaultAccount();
        if (info != null) {
            LoginInfo loginInfo = info.getLoginInfo();
            if (loginInfo != null) {
                DaoProvider.getInstance().clearSession(loginInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the help page walks WebView history; other pages close on back.
        if (null != webView && webView.canGoBack() && helpPage) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // destroyed and the WebView teardown change together while the lock is held.
        synchronized (lock) {
            destroyed = true;
            webView.stopLoading();
            webView.clearView();
            super.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case (PROGRESS_DIALOG): {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.loading));
                progress.setIndeterminate(true);
                // Cancelable, with WebDialogCancelFinishListener receiving the cancel.
                progress.setCancelable(true);
                progress.setOnCancelListener(new WebDialogCancelFinishListener(this));
                dialog = progress;
                break;
            }
            case (LOAD_ERROR_DIALOG): {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.page_load_error)
                        .setMessage(
                                DeviceUtils.isOffline(this) ? R.string.network_is_unreachable
                                        : R.string.page_load_error_msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok, new WebDialogOkRemoveListener(this))
                        .setOnCancelListener(new WebDialogCancelRemoveListener(this))
                        .create();
                break;
            }
        }

        return dialog;
    }
}
