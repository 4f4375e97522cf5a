/*
 * Runs Facebook sign-in in a WebView. FacebookTask builds the authorization URL off the main
 * thread and posts it to the handler as message 0. handleToken pops this fragment and, for a
 * non-blank code, hands the listener accessToken together with the code wrapped as a Verifier. If
 * the view is destroyed while a listener is still set, the listener gets (null, null).
 */
package com.evernote.hello.ui.social;

import android.os.AsyncTask;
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

public class FacebookConnectFragment extends BaseFragment {

    private static final String TAG = FacebookConnectFragment.class.getSimpleName();

    org.scribe.model.Token accessToken = null;
    ProgressBar progressBar;
    WebView webView;
    String apiKey;
    String apiSecret;
    /**
     * Receives the message-0 URL that FacebookTask posts.
     */
    Handler handler = new Handler(new FacebookHandlerCallback(this));
    private FacebookTask task;
    private FacebookAuthCallback listener;

    public final void setListener(FacebookAuthCallback oAuthCallback) {
        listener = oAuthCallback;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.facebook_connect_fragment, container, false);
        // Key and secret must be read before the task starts, because doInBackground reads them
        // from this fragment.
        apiKey = activity.getString(R.string.facebook_api_key);
        apiSecret = activity.getString(R.string.facebook_api_secret_key);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        webView = (WebView) root.findViewById(R.id.web_page);
        webView.setWebViewClient(new FacebookWebViewClient(this));
        webView.setWebChromeClient(new FacebookChromeClient(this));
        webView.requestFocus(130);
        webView.setOnTouchListener(new FacebookTouchListener(this));
        // A new task is made for each view, since an AsyncTask can execute only once.
        task = new FacebookTask(this);
        startTask();
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Leaving the page without a delivered result reaches the helper as (null, null), which it
        // reports as a sign-in with no token.
        if (listener != null) {
            listener.onAuthResult(null, null);
        }
        if (task != null) {
            // A cancelled AsyncTask does not run onPostExecute, so no message touches a destroyed
            // WebView or progress bar.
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

    void handleToken(String token) {
        // The pop comes first. A blank code pops the page with no result, so onDestroyView then
        // reports (null, null).
        getFragmentManager().popBackStack();
        if (!StringUtils.isBlank(token)) {
            deliverResult(accessToken, new org.scribe.model.Verifier(token));
        }
    }

    private void deliverResult(org.scribe.model.Token token, org.scribe.model.Verifier verifier) {
        // Clearing the listener delivers a result at most once and stops onDestroyView() from sending an empty
        // result after a real one.
        if (listener != null) {
            listener.onAuthResult(token, verifier);
            listener = null;
        }
    }

    static class FacebookTask extends AsyncTask<Void, Void, String> {
        final FacebookConnectFragment fragment;

        FacebookTask(FacebookConnectFragment facebookConnectFragment) {
            fragment = facebookConnectFragment;
        }

        @Override
        protected String doInBackground(Void ... params)
        {
            // The callback URL is the same one FacebookConnectHelper uses when it exchanges the
            // code. The scope asks for email and birthday data.
            return new org.scribe.builder.ServiceBuilder().provider(SocialApis.Facebook.class).apiKey(fragment.apiKey).apiSecret(fragment.apiSecret).scope("email,user_birthday,friends_birthday").callback("fbconnect://success").build().getAuthorizationUrl(fragment.accessToken);
        }

        @Override
        protected void onPostExecute(String url)
        {
            // Runs on the main thread and hands the URL to the handler as message 0.
            android.os.Message message = fragment.handler.obtainMessage(0, url);
            fragment.handler.sendMessage(message);
            fragment.progressBar.setVisibility(8);
        }

        @Override
        protected void onPreExecute()
        {
            fragment.progressBar.setVisibility(0);
        }
    }
}
