package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.os.Message;

/**
 * Exchanges the pair passed to exchangeToken off the main thread and posts the result to
 * resultHandler as message 4.
 */
class FacebookConnectHelper$RetrieveAccessTokenTask extends AsyncTask<Object, Void, b.b.d.i> {
    final FacebookConnectHelper helper;

    FacebookConnectHelper$RetrieveAccessTokenTask(FacebookConnectHelper facebookConnectHelper) {
        helper = facebookConnectHelper;
    }

    @Override
    protected b.b.d.i doInBackground(Object... arrayOfObject)
    {
        // The argument order is fixed by exchangeToken: the b.b.d.i first, then the b.b.d.k.
        b.b.d.i iVar = (b.b.d.i)arrayOfObject[0];
        b.b.d.k kVar = (b.b.d.k)arrayOfObject[1];
        return new b.b.a.a_2()
                .a(b.b.a.a.d.class)
                .b(helper.apiKey)
                .c(helper.apiSecret)
                .a("fbconnect://success")
                .a()
                .a(iVar, kVar);
    }

    @Override
    protected void onPostExecute(b.b.d.i iVar)
    {
        Message message = helper.resultHandler.obtainMessage(4);
        message.obj = iVar;
        helper.resultHandler.sendMessage(message);
    }
}
