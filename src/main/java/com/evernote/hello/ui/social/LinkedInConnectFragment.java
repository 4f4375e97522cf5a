/*
 * Runs LinkedIn sign-in in a WebView. LinkedInTask fetches a request token off the main thread,
 * keeps it in accessToken, and posts the authorization URL to the handler as message 0. On an
 * OAuth error it shows a toast and pops the page instead. handleToken pops this fragment and, for
 * a non-blank code, passes that request token and the code wrapped as a Verifier to the listener,
 * which gets (null, null) if the view goes first.
 */
package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.util.OAuthErrors;
import com.evernote.sdk.util.StringUtils;

public class LinkedInConnectFragment extends BaseFragment {

    private static final String TAG = LinkedInConnectFragment.class.getSimpleName();

    Handler handler = new Handler(new LinkedInHandlerCallback(this));
    WebView webView;
    ProgressBar progressBar;
    String apiKey;
    String apiSecret;
    /**
     * Holds the request token that LinkedInTask fetched, which handleToken passes to the listener
     * alongside the verifier.
     */
    org.scribe.model.Token accessToken;
    private LinkedInTask task;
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
        // Unlike the Facebook page, this WebView runs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(130);
        webView.setOnTouchListener(new LinkedInTouchListener(this));
        // setLayerType exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(1, null);
        }
        // A new task is made for each view, since an AsyncTask executes only once.
        task = new LinkedInTask(this);
        startTask();
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            // Leaving without a delivered result reports (null, null) to a listener that is still
            // set.
            listener.onAuthResult(null, null);
        }
        if (task != null) {
            // Cancelling keeps onPostExecute from running against the destroyed views.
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
        // A blank code pops the page without a result, so the listener hears (null, null) from
        // onDestroyView.
        getFragmentManager().popBackStack();
        if (!StringUtils.isBlank(token)) {
            deliverResult(accessToken, new org.scribe.model.Verifier(token));
        }
    }

    private void deliverResult(org.scribe.model.Token token, org.scribe.model.Verifier verifier) {
        // Clearing the listener delivers a result at most once, and onDestroyView() then sends no empty
        // result.
        if (listener != null) {
            listener.onAuthResult(token, verifier);
            listener = null;
        }
    }

    static class LinkedInTask extends AsyncTask<Void, Void, Pair> {
        final LinkedInConnectFragment fragment;

        LinkedInTask(LinkedInConnectFragment linkedInConnectFragment) {
            fragment = linkedInConnectFragment;
        }

        @Override
        protected Pair doInBackground(Void... aVoid) {
            org.scribe.oauth.OAuthService requestor = new org.scribe.builder.ServiceBuilder()
                    .provider(SocialApis.LinkedIn.class)
                    .apiKey(fragment.apiKey)
                    .apiSecret(fragment.apiSecret)
                    .scope("r_basicprofile r_network r_contactinfo w_messages")
                    .callback("liconnect://success")
                    .build();
            Pair pair;
            try {
                // Written on the background thread and read later on the main thread by
                // handleToken.
                fragment.accessToken = requestor.getRequestToken();
                String authUrl = requestor.getAuthorizationUrl(fragment.accessToken);
                pair = new Pair(authUrl, null);
            } catch (org.scribe.exceptions.OAuthException e) {
                pair = new Pair(null, e);
            }
            return pair;
        }

        @Override
        protected void onPostExecute(Pair pair)
        {
            String authUrl = (String)pair.first;
            org.scribe.exceptions.OAuthException exception = (org.scribe.exceptions.OAuthException)pair.second;
            fragment.progressBar.setVisibility(8);
            // A URL means success; without one, the exception chooses which message to toast
            // before the page closes.
            if (authUrl != null)
            {
                android.os.Message message = fragment.handler.obtainMessage(0, authUrl);
                fragment.handler.sendMessage(message);
            } else
            {
                // A refused timestamp gets its own error message, separate from the generic one.
                if (OAuthErrors.isTimestampRefused(exception))
                    Toast.makeText(PeopleApp.getAppContext(), R.string.profile_linkedin_auth_error_message, 1).show();
                else
                    Toast.makeText(PeopleApp.getAppContext(), R.string.linkedin_generic_error_message, 1).show();
                // This pop leads to onDestroyView, which reports (null, null) to a listener that
                // is still set.
                fragment.getFragmentManager().popBackStack();
            }
        }

        @Override
        protected void onPreExecute()
        {
            fragment.progressBar.setVisibility(0);
        }
    }
}
