package com.evernote.hello.ui.social;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.evernote.hello.R;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.StringUtils;

/**
 * Reports sign-in progress to resultHandler as codes: 1 stored token found, 2 no token or no
 * result, 3 token received for exchange, 4 exchanged token ready.
 */
public final class FacebookConnectHelper implements FacebookAuthCallback {

    boolean authPending;
    int state;
    Handler handler;
    String apiKey;
    String apiSecret;
    Handler resultHandler;

    private Fragment fragment;

    @Override
    public final void onAuthResult(org.scribe.model.Token iVar, org.scribe.model.Verifier kVar) {
        // A null second value means sign-in ended without a token.
        if (kVar != null) {
            android.os.Message message = resultHandler.obtainMessage(3);
            message.obj = new FacebookPendingAuth(this, iVar, kVar);
            resultHandler.sendMessage(message);
            return;
        } else {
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
        // commit() writes synchronously before returning.
        SettingsStore.getPreferences().edit().putString("facebookAccessToken", token.getToken()).commit();
    }

    final void exchangeToken(org.scribe.model.Token iVar, org.scribe.model.Verifier kVar) {
        (new FacebookConnectHelper$RetrieveAccessTokenTask(this)).execute(new Object[]{iVar, kVar});
    }

    final void showFragment() {
        // Reuses an instance already registered under the tag before making a new one. The
        // listener is set on either.
        FacebookConnectFragment facebookconnectfragment = (FacebookConnectFragment)fragment.getFragmentManager().findFragmentByTag(FacebookConnectFragment.class.getSimpleName());
        if (facebookconnectfragment == null)
            facebookconnectfragment = new FacebookConnectFragment();
        facebookconnectfragment.setListener(this);
        if (!facebookconnectfragment.isAdded())
            fragment.getFragmentManager().beginTransaction().add(R.id.fragment_container, facebookconnectfragment, FacebookConnectFragment.class.getSimpleName()).addToBackStack(null).commit();
    }


}
