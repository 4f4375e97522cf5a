package com.evernote.hello.ui.social;

import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.util.OAuthErrors;

/**
 * Fetches a token into the fragment, then the authorization URL for it, off the main thread.
 * Returns either the URL or the exception in a Pair.
 */
class LinkedInConnectFragment$LinkedInTask extends AsyncTask<Void, Void, Pair> {
    final LinkedInConnectFragment fragment;

    LinkedInConnectFragment$LinkedInTask(LinkedInConnectFragment linkedInConnectFragment) {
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
            // Stored on the fragment so handleToken can send it with the returned token.
            fragment.accessToken = requestor.getRequestToken();
            String authUrl = requestor.getAuthorizationUrl(fragment.accessToken);
            // Exactly one side of the pair is set: the URL on success, the exception on failure.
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
        // 8 is View.GONE. The bar is hidden on success and on failure alike.
        fragment.progressBar.setVisibility(8);
        if (authUrl != null)
        {
            android.os.Message message = fragment.handler.obtainMessage(0, authUrl);
            fragment.handler.sendMessage(message);
        } else
        {
            // A refused timestamp gets its own message. Toast duration 1 is Toast.LENGTH_LONG.
            if (OAuthErrors.isTimestampRefused(exception))
                Toast.makeText(PeopleApp.getAppContext(), R.string.profile_linkedin_auth_error_message, 1).show();
            else
                Toast.makeText(PeopleApp.getAppContext(), R.string.linkedin_generic_error_message, 1).show();
            // Runs only on failure. On success the page loads through the handler instead.
            fragment.getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onPreExecute()
    {
        // 0 is View.VISIBLE.
        fragment.progressBar.setVisibility(0);
    }
}
