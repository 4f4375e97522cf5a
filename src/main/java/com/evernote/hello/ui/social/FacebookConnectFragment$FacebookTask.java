package com.evernote.hello.ui.social;

import android.os.AsyncTask;

/**
 * Builds the authorization URL off the main thread and passes it to the fragment's handler as
 * message 0.
 */
class FacebookConnectFragment$FacebookTask extends AsyncTask<Void, Void, String> {
    final FacebookConnectFragment fragment;

    FacebookConnectFragment$FacebookTask(FacebookConnectFragment facebookConnectFragment) {
        fragment = facebookConnectFragment;
    }

    @Override
    protected String doInBackground(Void ... params)
    {
        return new b.b.a.a_2().a(b.b.a.a.d.class).b(fragment.apiKey).c(fragment.apiSecret).d("email,user_birthday,friends_birthday").a("fbconnect://success").a().a(fragment.accessToken);
    }

    @Override
    protected void onPostExecute(String url)
    {
        android.os.Message message = fragment.handler.obtainMessage(0, url);
        fragment.handler.sendMessage(message);
        // 8 is View.GONE.
        fragment.progressBar.setVisibility(8);
    }

    @Override
    protected void onPreExecute()
    {
        // 0 is View.VISIBLE.
        fragment.progressBar.setVisibility(0);
    }
}
