/*
 * Base for request listeners implementing d. A response string passed to b is first checked for an
 * embedded error object: when parseFacebookError builds a k, the subclass's handleFacebookError
 * runs; otherwise handleComplete does. A k passed to b is logged and forwarded to
 * handleFacebookError. File, IO and URL exceptions are only logged and never reach the subclass.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.util.Log;

import com.facebook.android.d;
import com.facebook.android.k;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseFacebookRequestListener implements d {
    private static final String TAG = BaseFacebookRequestListener.class.getName();

    @Override
    public final void b(k error, Object state) {
        Log.e(TAG, String.valueOf(error.getMessage()));
        error.printStackTrace();
        handleFacebookError(error, state);
    }

    @Override
    public final void b(String response, Object state) {
        // A response string can still describe a failure, so it is parsed before being treated as
        // complete.
        k error = parseFacebookError(response);
        if (error == null) {
            handleComplete(response, state);
        } else {
            handleFacebookError(error, state);
        }
    }

    @Override
    public final void a(FileNotFoundException fileNotFoundException) {
        Log.e(TAG, String.valueOf(fileNotFoundException.getMessage()));
        fileNotFoundException.printStackTrace();
    }

    @Override
    public final void a(IOException iOException) {
        Log.e(TAG, String.valueOf(iOException.getMessage()));
        iOException.printStackTrace();
    }

    @Override
    public final void a(MalformedURLException malformedURLException) {
        Log.e(TAG, String.valueOf(malformedURLException.getMessage()));
        malformedURLException.printStackTrace();
    }

    protected abstract void handleComplete(String response, Object state);

    protected abstract void handleFacebookError(k error, Object state);

    public static k parseFacebookError(String str) {
        try {
            Object nextValue = new JSONTokener(str).nextValue();
            // Needs a JSON object with a nonzero error_code and a non-null error_msg; e.g.
            // {"error_code":190,"error_msg":"x"} yields a k, while error_code 0, an array or a
            // bare value returns null.
            if ((nextValue instanceof JSONObject) && ((JSONObject) nextValue).optInt("error_code") != 0 && !((JSONObject) nextValue).isNull("error_msg")) {
                int optInt = ((JSONObject) nextValue).optInt("error_code");
                String string = ((JSONObject) nextValue).getString("error_msg");
                Log.e(TAG, "Facebook error: " + string);
                return new k(string, null, optInt);
            }
        } catch (JSONException e) {
            // Unparsable text counts as no error, so b treats it as a completed response.
            e.printStackTrace();
        }
        return null;
    }
}
