package com.evernote.hello.ui.social;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.util.StringUtils;

/**
 * Shows the LinkedIn sign-in page in a WebView and passes a non-blank token to the listener at
 * most once.
 */
public class LinkedInConnectFragment extends BaseFragment {

    private static final String TAG = LinkedInConnectFragment.class.getSimpleName();

    Handler handler = new Handler(new LinkedInHandlerCallback(this));
    WebView webView;
    ProgressBar progressBar;
    String apiKey;
    String apiSecret;
    /**
     * Written by LinkedInTask on its background thread and read in handleToken on the main thread.
     */
    org.scribe.model.Token accessToken;
    private LinkedInConnectFragment$LinkedInTask task;
    private LinkedInAuthCallback listener;

    public final void setListener(LinkedInAuthCallback oAuthCallback) {
        listener = oAuthCallback;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.linkedin_connect_fragment, container, false);
        apiKey = activity.getString(R.string.linkedin_api_key);
        apiSecret = activity.getString(R.string.linkedin_api_secret_key);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        webView = (WebView) root.findViewById(R.id.web_page);
        webView.setWebViewClient(new LinkedInConnectWebViewClient(this));
        webView.setWebChromeClient(new LinkedInChromeClient(this));
        // JavaScript is enabled for this page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(130);
        webView.setOnTouchListener(new LinkedInTouchListener(this));
        // setLayerType exists only from API 11. Layer type 1 is View.LAYER_TYPE_SOFTWARE, which
        // draws the WebView without hardware acceleration.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(1, null);
        }
        task = new LinkedInConnectFragment$LinkedInTask(this);
        startTask();
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onAuthResult(null, null);
        }
        if (task != null) {
            task.cancel(true);
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    private void startTask() {
        task.execute(new Void[0]);
    }

    @Override
    public final boolean consumeBackPress() {
        getFragmentManager().popBackStack();
        return true;
    }

    void handleToken(String token) {
        getFragmentManager().popBackStack();
        // A blank token delivers nothing.
        if (!StringUtils.isBlank(token)) {
            deliverResult(accessToken, new org.scribe.model.Verifier(token));
        }
    }

    private void deliverResult(org.scribe.model.Token iVar, org.scribe.model.Verifier kVar) {
        // Clearing the listener delivers a result at most once, and d() then sends no empty
        // result.
        if (listener != null) {
            listener.onAuthResult(iVar, kVar);
            listener = null;
        }
    }

}
