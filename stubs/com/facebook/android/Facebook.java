// Stand-in for the legacy Facebook Android SDK (com.facebook.android): the session and request
// object. Requests go to the REST service (graph path null) or the graph service over HTTP; the
// system properties "facebook.api.url" and "facebook.graph.url" point them elsewhere. Sign-in
// opens no dialog: it grants a local session at once.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void a(String token) {
        accessToken = token;
    }

    public void a(long expires) {
        accessExpires = expires;
    }

    public String b() {
        return accessToken;
    }

    public long c() {
        return accessExpires;
    }

    public boolean a() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void a(Activity activity, String[] permissions, g listener) {
        accessToken = appId + "-" + activity.getPackageName();
        accessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.a(values);
    }

    /**
     * Signs out only locally: token and expiry are cleared and the fixed string "true" comes back
     * with no request, whereas the SDK's sign-out clears cookies and asks the REST service to
     * expire the session, returning its answer.
     */
    public String a(Context context) {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    /**
     * A request that is not GET sends its parameters as a URL-encoded form body, whereas the SDK
     * sends them as multipart form data.
     */
    public String a(String graphPath, Bundle parameters, String method) throws IOException {
        String url;
        if (graphPath == null) {
            parameters.putString("format", "json");
            url = System.getProperty("facebook.api.url", "https://api.facebook.com") + "/restserver.php";
        } else {
            url = System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/" + graphPath;
        }
        if (a()) {
            parameters.putString("access_token", accessToken);
        }
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            query.append(query.length() == 0 ? "" : "&").append(key).append('=')
                .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
        }
        boolean get = "GET".equals(method);
        HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
        connection.setRequestMethod(method);
        if (!get) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
