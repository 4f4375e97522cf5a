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
        b.b.e.d requestor = new b.b.a.a_2()
                .a(b.b.a.a.e.class)
                .b(fragment.apiKey)
                .c(fragment.apiSecret)
                .d("r_basicprofile r_network r_contactinfo w_messages")
                .a("liconnect://success")
                .a();
        Pair pair;
        try {
            // Stored on the fragment so handleToken can send it with the returned token.
            fragment.accessToken = requestor.a();
            String authUrl = requestor.a(fragment.accessToken);
            // Exactly one side of the pair is set: the URL on success, the exception on failure.
            pair = new Pair(authUrl, null);
        } catch (b.b.b.a_2 e) {
            pair = new Pair(null, e);
        }
        return pair;
    }

    @Override
    protected void onPostExecute(Pair pair)
    {
        String authUrl = (String)pair.first;
        b.b.b.a_2 exception = (b.b.b.a_2)pair.second;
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
            fragment.k().c();
        }
    }

    @Override
    protected void onPreExecute()
    {
        // 0 is View.VISIBLE.
        fragment.progressBar.setVisibility(0);
    }
}
