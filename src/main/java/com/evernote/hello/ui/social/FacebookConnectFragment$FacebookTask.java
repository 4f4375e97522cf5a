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
        return new org.scribe.builder.ServiceBuilder().provider(SocialApis.Facebook.class).apiKey(fragment.apiKey).apiSecret(fragment.apiSecret).scope("email,user_birthday,friends_birthday").callback("fbconnect://success").build().getAuthorizationUrl(fragment.accessToken);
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
