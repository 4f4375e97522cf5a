package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Message;

/**
 * Exchanges the pair passed to exchangeToken off the main thread and posts the result to
 * resultHandler as message 4.
 */
class FacebookConnectHelper$RetrieveAccessTokenTask extends AsyncTask<Object, Void, org.scribe.model.Token> {
    final FacebookConnectHelper helper;

    FacebookConnectHelper$RetrieveAccessTokenTask(FacebookConnectHelper facebookConnectHelper) {
        helper = facebookConnectHelper;
    }

    @Override
    protected org.scribe.model.Token doInBackground(Object... arrayOfObject)
    {
        // The argument order is fixed by exchangeToken: the org.scribe.model.Token first, then the org.scribe.model.Verifier.
        org.scribe.model.Token iVar = (org.scribe.model.Token)arrayOfObject[0];
        org.scribe.model.Verifier kVar = (org.scribe.model.Verifier)arrayOfObject[1];
        try {
            return new org.scribe.builder.ServiceBuilder()
                    .provider(SocialApis.Facebook.class)
                    .apiKey(helper.apiKey)
                    .apiSecret(helper.apiSecret)
                    .callback("fbconnect://success")
                    .build()
                    .getAccessToken(iVar, kVar);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(org.scribe.model.Token iVar)
    {
        // A failed exchange is reported like a sign-in without a token (message 2).
        if (iVar == null) {
            helper.authPending = false;
            helper.resultHandler.sendEmptyMessage(2);
            return;
        }
        Message message = helper.resultHandler.obtainMessage(4);
        message.obj = iVar;
        helper.resultHandler.sendMessage(message);
    }
}
