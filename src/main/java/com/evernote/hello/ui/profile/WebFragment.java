/*
 * Shows one web page in a WebView with a progress bar. The link comes from setLink before the view
 * is built, or from the saved bundle on recreation. It is loaded once, when the view is created,
 * and a blank or null link leaves the page empty.
 */
package com.evernote.hello.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.util.StringUtils;

public class WebFragment extends BaseFragment {

    private static final String BUNDLE_LINK = "BUNDLE_LINK";

    private String link;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored link replaces any link that setLink gave before recreation.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        return createView(inflater, container);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_LINK, link);
    }

    private void restoreState(Bundle savedInstanceState){
        link = savedInstanceState.getString(BUNDLE_LINK);
    }

    /**
     * Affects only a view created after this call; a WebView that already exists does not reload.
     */
    public final void setLink(String link) {
        this.link = link;
    }

    private View createView(LayoutInflater inflater, ViewGroup container){
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tech_web_fragment, container, false);
        ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progress);
        WebView webView = (WebView)root.findViewById(R.id.web_view);
        webView.setWebViewClient(new PageWebViewClient(this, progressBar));
        if (!StringUtils.isBlank(link)) {
            webView.loadUrl(link);
        }
        return root;
    }
}
