/*
 * Drives Facebook sign-in for a host fragment and reports each outcome to resultHandler as a
 * numbered message. showFragment adds or reuses the connect page and registers this helper as its
 * listener. onAuthResult then posts message 3 with a FacebookPendingAuth when there is a code, or
 * message 2 when there is none. exchangeToken trades the request token and verifier for an access
 * token on a background task. The stored token is kept under one preference key, read by
 * hasStoredToken and written by storeToken.
 */
package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.StringUtils;

public final class FacebookConnectHelper implements FacebookAuthCallback {

    /**
     * Cleared just before message 2 is posted, both by onAuthResult and by a failed exchange.
     */
    boolean authPending;
    int state;
    Handler handler;
    String apiKey;
    String apiSecret;
    /**
     * Every outcome goes here: 1 or 2 from the stored-token check, 2 or 3 from the connect page,
     * and 2 or 4 from the exchange. It must be set before any of those can run.
     */
    Handler resultHandler;

    private Fragment fragment;

    @Override
    public final void onAuthResult(org.scribe.model.Token requestToken, org.scribe.model.Verifier verifier) {
        if (verifier != null) {
            // A verifier comes only from a non-blank code. The request token and verifier travel
            // together in message 3, ready for exchangeToken.
            android.os.Message message = resultHandler.obtainMessage(3);
            message.obj = new FacebookPendingAuth(this, requestToken, verifier);
            resultHandler.sendMessage(message);
            return;
        } else {
            // The (null, null) sent by onDestroyView lands here, so closing the page is reported
            // as message 2.
            authPending = false;
            resultHandler.sendEmptyMessage(2);
            return;
        }
    }

    private static org.scribe.model.Token loadStoredToken() {
        // A missing preference yields a token with an empty value (a Token takes no null), which
        // hasStoredToken treats as absent.
        String token = SettingsStore.getPreferences().getString("facebookAccessToken", "");
        return new org.scribe.model.Token(token, "");
    }

    final boolean hasStoredToken() {
        fragment.getActivity();
        return !StringUtils.isBlank(loadStoredToken().getToken());
    }

    final void storeToken(org.scribe.model.Token token) {
        fragment.getActivity();
        SettingsStore.getPreferences().edit().putString("facebookAccessToken", token.getToken()).commit();
    }

    final void exchangeToken(org.scribe.model.Token requestToken, org.scribe.model.Verifier verifier) {
        (new RetrieveAccessTokenTask(this)).execute(new Object[]{requestToken, verifier});
    }

    final void showFragment() {
        // Reuses a page already registered under the class-name tag, so repeated calls do not add
        // a second one; the listener is set again either way.
        FacebookConnectFragment connectFragment = (FacebookConnectFragment)fragment.getFragmentManager().findFragmentByTag(FacebookConnectFragment.class.getSimpleName());
        if (connectFragment == null)
            connectFragment = new FacebookConnectFragment();
        connectFragment.setListener(this);
        // The page goes on the back stack, so popping the stack removes it.
        if (!connectFragment.isAdded())
            fragment.getFragmentManager().beginTransaction().add(R.id.fragment_container, connectFragment, FacebookConnectFragment.class.getSimpleName()).addToBackStack(null).commit();
    }

    static class RetrieveAccessTokenTask extends AsyncTask<Object, Void, org.scribe.model.Token> {
        final FacebookConnectHelper helper;

        RetrieveAccessTokenTask(FacebookConnectHelper facebookConnectHelper) {
            helper = facebookConnectHelper;
        }

        @Override
        protected org.scribe.model.Token doInBackground(Object... args)
        {
            // The argument order is fixed by exchangeToken: the org.scribe.model.Token first, then the org.scribe.model.Verifier.
            org.scribe.model.Token requestToken = (org.scribe.model.Token)args[0];
            org.scribe.model.Verifier verifier = (org.scribe.model.Verifier)args[1];
            try {
                // Any RuntimeException thrown during the exchange becomes a null result.
                return new org.scribe.builder.ServiceBuilder()
                        .provider(SocialApis.Facebook.class)
                        .apiKey(helper.apiKey)
                        .apiSecret(helper.apiSecret)
                        .callback("fbconnect://success")
                        .build()
                        .getAccessToken(requestToken, verifier);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(org.scribe.model.Token accessToken)
        {
            // A failed exchange is reported like a sign-in without a token (message 2).
            if (accessToken == null) {
                helper.authPending = false;
                helper.resultHandler.sendEmptyMessage(2);
                return;
            }
            // Message 4 carries the access token; this task does not store it, so keeping it needs
            // a separate storeToken call.
            Message message = helper.resultHandler.obtainMessage(4);
            message.obj = accessToken;
            helper.resultHandler.sendMessage(message);
        }
    }

    static class ValidateAccessTokenTask extends AsyncTask<Void, Void, Boolean> {
        final FacebookConnectHelper helper;

        private ValidateAccessTokenTask(FacebookConnectHelper facebookConnectHelper) {
            helper = facebookConnectHelper;
        }

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            // Reads the preferences off the main thread. A non-blank stored token leads to message
            // 1, and none to message 2.
            return helper.hasStoredToken();
        }

        @Override
        protected void onPostExecute(Boolean hasToken) {
            if (hasToken) {
                helper.resultHandler.sendEmptyMessage(1);
                return;
            } else {
                helper.resultHandler.sendEmptyMessage(2);
                return;
            }
        }
    }
}
