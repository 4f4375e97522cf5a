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
    public final void onAuthResult(b.b.d.i iVar, b.b.d.k kVar) {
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

    private static b.b.d.i loadStoredToken() {
        // A missing preference yields a token with a null value, which hasStoredToken treats as
        // absent.
        String token = SettingsStore.getPreferences().getString("facebookAccessToken", null);
        return new b.b.d.i(token, null);
    }

    final boolean hasStoredToken() {
        fragment.i();
        return !StringUtils.isBlank(loadStoredToken().a());
    }

    final void storeToken(b.b.d.i token) {
        fragment.i();
        // commit() writes synchronously before returning.
        SettingsStore.getPreferences().edit().putString("facebookAccessToken", token.a()).commit();
    }

    final void exchangeToken(b.b.d.i iVar, b.b.d.k kVar) {
        (new FacebookConnectHelper$RetrieveAccessTokenTask(this)).execute(new Object[]{iVar, kVar});
    }

    final void showFragment() {
        // Reuses an instance already registered under the tag before making a new one. The
        // listener is set on either.
        FacebookConnectFragment facebookconnectfragment = (FacebookConnectFragment)fragment.k().a(FacebookConnectFragment.class.getSimpleName());
        if (facebookconnectfragment == null)
            facebookconnectfragment = new FacebookConnectFragment();
        facebookconnectfragment.setListener(this);
        fragment.k().a().a(R.id.fragment_container, facebookconnectfragment, FacebookConnectFragment.class.getSimpleName()).a((String) null).a();
    }


}
