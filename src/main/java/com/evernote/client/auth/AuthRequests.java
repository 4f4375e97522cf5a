/*
 * Sends the HTTP requests behind account creation, sign-up, username checks, password reset and
 * plain downloads, each using a caller-supplied HttpClient and a base URL extended with a path.
 * The JSON calls build a POST with HttpJsonClient.createPost, attach URL-encoded form pairs and
 * pass it to HttpJsonClient.executeForJson. checkUsername and downloadTo run the request
 * themselves; on a transport failure they log it, abort the request and rethrow the cause wrapped
 * in TTransportException. The only state shared between calls is the logger.
 */
package com.evernote.client.auth;

import android.text.TextUtils;

import com.evernote.codec.ByteCodec;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.client.network.HttpJsonClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * All HTTP communication calls
 */
public class AuthRequests {

    private static final logging.core.Logger LOG = logging.core.LoggerFactory.getLogger(AuthRequests.class);

    /**
     * Creates a new user
     *
     * @param httpClient
     *            the http client
     * @param baseUrl
     *            the base url
     * @param captcha
     *            the captcha
     * @return json object returned from the server fetch
     */
    static JSONObject createUser(HttpClient httpClient, String baseUrl, String captcha) throws Exception {
        // The path is joined with no separator added, e.g. baseUrl "X" gives
        // "X/CreateUserJSON.action".
        String url = baseUrl + "/CreateUserJSON.action";
        HttpPost post = HttpJsonClient.createPost(url);
        LOG.debug("Initiating request for " + url);
        // With a null captcha the POST carries no body; otherwise the value goes out as the single
        // form field "code".
        if (captcha != null) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("code", captcha));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        }
        return HttpJsonClient.executeForJson(httpClient, post);
    }

    /**
     * Signs up
     *
     * @param httpClient
     *            the http client
     * @param baseUrl
     *            the base URL
     * @param submitPath
     *            the submit path
     * @param email
     *            the email
     * @param username
     *            the username
     * @param password
     *            the password
     * @param captcha
     *            the captcha answer
     * @param code
     *            the code
     * @return the json object returned from the server fetch
     */
    static JSONObject signUp(HttpClient httpClient, String baseUrl, String submitPath, String email, String username,
                             String password, String captcha, String code) throws Exception {
        String url = baseUrl + submitPath;
        HttpPost post = HttpJsonClient.createPost(url);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // code, username and captcha are optional and only added when non-null; email and password
        // are added unconditionally.
        if (code != null) {
            nameValuePairs.add(new BasicNameValuePair("code", code));
        }
        nameValuePairs.add(new BasicNameValuePair("email", email));
        if (username != null) {
            nameValuePairs.add(new BasicNameValuePair("username", username));
        }
        nameValuePairs.add(new BasicNameValuePair("password", password));
        if (captcha == null) {
            // Without a captcha the request carries a digest of the lower-cased account name
            String accountName = username != null ? username : email;
            // The name plus a fixed suffix is MD5-hashed over its UTF-8 bytes, hex-encoded,
            // URL-encoded and sent as header "S".
            String key = accountName.toLowerCase(Locale.US) + "YOUR_SIGNUP_SALT";
            byte[] mac = ByteCodec.md5Utf8(key);
            String hmacKey = ByteCodec.toHex(mac);
            hmacKey = URLEncoder.encode(hmacKey);
            post.addHeader("S", hmacKey);
        } else {
            // With a captcha answer the answer goes in the form instead, and no "S" header is
            // sent.
            nameValuePairs.add(new BasicNameValuePair("captcha", captcha));
        }
        nameValuePairs.add(new BasicNameValuePair("terms", "true"));

        // A null username selects the "createOneClick" flow, otherwise "create"; only the field
        // name matters, since the value is empty.
        if (username == null) {
            nameValuePairs.add(new BasicNameValuePair("createOneClick", ""));
        } else {
            nameValuePairs.add(new BasicNameValuePair("create", ""));
        }

        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        JSONObject result = HttpJsonClient.executeForJson(httpClient, post);
        return result;
    }

    /**
     * Download byte array
     */
    public static byte[] downloadBytes(HttpClient httpClient, String baseUrl, String path) throws Exception {
        // Buffers the whole body in memory through downloadTo. A non-200 status or read error
        // throws TTransportException, so no partial array is returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        downloadTo(httpClient, baseUrl, path, baos);
        byte[] result = baos.toByteArray();
        return result;
    }

    /**
     * Download to output stream
     */
    private static void downloadTo(HttpClient httpClient, String serverUrl, String path, OutputStream os) throws Exception {
        String url = serverUrl + path;
        HttpGet get = new HttpGet(url);
        // Accept-Language comes from the default locale, or US if there is none; Locale.toString
        // gives forms like "en_US".
        Locale requestLocale = Locale.getDefault();
        if (requestLocale == null) {
            requestLocale = Locale.US;
        }
        get.addHeader("Accept-Language", requestLocale.toString());

        HttpResponse response = null;
        HttpEntity entity = null;
        // Aborting releases the connection before the failure is rethrown, so callers see a single
        // transport exception type.
        try {
            response = httpClient.execute(get);
            entity = response.getEntity();
        } catch (IllegalArgumentException e) {
            LOG.debug("Arg exception trying to execute request for " + url + " : " + e.getMessage());
            get.abort();
            throw new TTransportException(e);
        } catch (IOException e) {
            LOG.debug("IOException trying to execute request for " + url + " : " + e.getMessage());
            get.abort();
            throw new TTransportException(e);
        }

        int statusCode = response.getStatusLine().getStatusCode();
        // Any status other than 200, other 2xx codes included, is an error; the body is consumed
        // before throwing.
        if (statusCode != HttpStatus.SC_OK) {
            if (entity != null) {
                entity.consumeContent();
            }
            throw new TTransportException("HTTP Response code: " + statusCode);
        }

        InputStream is = null;
        try {
            // Copies in 2048-byte chunks until read returns -1; zero-length reads are skipped
            // rather than taken as end of stream.
            byte[] b = new byte[2048];
            int n;
            is = response.getEntity().getContent();
            while ((n = is.read(b)) >= 0) {
                if (n != 0) {
                    os.write(b, 0, n);
                }
            }
            is.close();

        } catch (IOException e) {
            LOG.debug("IOException getting entity for " + url + " : " + e.getMessage());
            get.abort();
            throw new TTransportException(e);
        } finally {
            os.flush();
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Exception e1) {
                    LOG.error("consumptin error" + e1.toString(), e1);
                }
            }
        }
    }

    /**
     * Check username
     */
    static int checkUsername(HttpClient httpClient, String baseUrl, String username) throws Exception {
        // Returns the raw HTTP status code rather than parsing a body. CheckUsernameTask treats
        // 200 as an available name.
        int statusCode = 0;
        String url = baseUrl;
        url += "/RegistrationCheck.action";
        HttpPost post = HttpJsonClient.createPost(url);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", username));
        nameValuePairs.add(new BasicNameValuePair("checkUsername", "true"));
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            response = httpClient.execute(post);
            entity = response.getEntity();

        } catch (IllegalArgumentException e) {
            LOG.debug("Arg exception trying to execute request for " + url + " : " + e.getMessage());
            post.abort();
            throw new TTransportException(e);
        } catch (IOException e) {
            LOG.debug("IOException trying to execute request for " + url + " : " + e.getMessage());
            post.abort();
            throw new TTransportException(e);
        }

        statusCode = response.getStatusLine().getStatusCode();

        // The body is discarded unread; only the status line matters.
        if (entity != null) {
            entity.consumeContent();
        }

        return statusCode;
    }

    /**
     * Forgot password reset
     */
    static JSONObject forgotPassword(HttpClient httpClient, String baseUrl, String username, String email) throws Exception {
        String url = baseUrl;
        url += "/ForgotPasswordJSON.action?sendEmail";
        HttpPost post = HttpJsonClient.createPost(url.toString());
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Username takes priority over email, and only one of them is sent; if both are null or
        // empty, the form is empty.
        if (!TextUtils.isEmpty(username)) {
            nameValuePairs.add(new BasicNameValuePair("username", username));
        } else if (!TextUtils.isEmpty(email)) {
            nameValuePairs.add(new BasicNameValuePair("email", email));
        }
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        return HttpJsonClient.executeForJson(httpClient, post);
    }
}
