// Stand-in for the legacy Facebook Android SDK (com.facebook.android): AsyncFacebookRunner,
// which runs the requests of a Facebook object on a background thread.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class a_2 {
    private final Facebook facebook;

    public a_2(Facebook facebook) {
        this.facebook = facebook;
    }

    public void a(final Bundle parameters, final d listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.b(facebook.a(null, parameters, "GET"), state);
                } catch (FileNotFoundException e) {
                    listener.a(e);
                } catch (MalformedURLException e) {
                    listener.a(e);
                } catch (IOException e) {
                    listener.a(e);
                }
            }
        }.start();
    }

    /**
     * The SDK's runner reports an empty or "false" sign-out answer as an error, but this stub
     * hands any answer straight on.
     */
    public void a(final Context context, final d listener) {
        new Thread() {
            @Override
            public void run() {
                listener.b(facebook.a(context), null);
            }
        }.start();
    }
}
