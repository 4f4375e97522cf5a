// Stand-in for the legacy Facebook Android SDK (com.facebook.android): RequestListener.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface d {
    void b(String response, Object state);

    void b(k error, Object state);

    void a(FileNotFoundException e);

    void a(IOException e);

    void a(MalformedURLException e);
}
