/*
 * Builds Thrift user and note store proxies that share one pooled Apache HttpClient. The
 * constructor validates its arguments, normalizes the device id, then creates the connection
 * manager and the client that uses it. Every store factory, and getHttpClient, first closes idle
 * pooled connections. Each store gets its own EvernoteTransport carrying the User-Agent header and
 * the temp directory, while keep-alive, reuse and retry policies come from three helper classes
 * given this instance.
 */
package com.evernote.client.api.http;

import android.text.TextUtils;

import com.evernote.client.api.AbstractEvernoteClient;
import com.evernote.rpc.protocol.ThriftProtocol;
import com.evernote.service.notestore.NoteStore;
import com.evernote.service.userstore.UserStore;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpEvernoteClient extends AbstractEvernoteClient {
    /**
     * Shared with RetryHandler and ReuseStrategy, which log through it.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(HttpEvernoteClient.class);
    protected File tmpDir;
    protected String userAgent;
    protected String deviceId;
    protected String deviceDescription;
    /**
     * Pool behind httpClient; closeIdleConnections works on it directly.
     */
    protected ClientConnectionManager connManager;
    protected HttpClient httpClient;

    public HttpEvernoteClient(final String userAgent, final String deviceId,
            final String deviceDescription, final File tmpDir) {
        // tmpDir and a non-empty userAgent are required; deviceId and deviceDescription may be
        // null.
        if (tmpDir == null) {
            throw new IllegalArgumentException("tmpDir is required");
        }
        if (userAgent == null || userAgent.length() <= 0) {
            throw new IllegalArgumentException("user-agent is required");
        }
        this.userAgent = userAgent;
        String id = deviceId;
        if (id != null) {
            // strip control characters and dashes, keep at most 32 characters
            final String cleaned = id.replaceAll("[\\p{Cc}]", "").replace("-", "");
            // For example, "ab-12\n-cd" becomes "ab12cd", and a 40-character cleaned id keeps only
            // its first 32 characters.
            id = cleaned.substring(0, Math.min(cleaned.length(), 32));
        }
        // A null id, or one left empty after cleaning such as "--", becomes "Unknown".
        this.deviceId = TextUtils.isEmpty(id) ? "Unknown" : id;
        this.deviceDescription = deviceDescription;
        this.tmpDir = tmpDir;

        // These params go to the client; createConnectionManager builds its own separate params
        // from the same defaults and adds pool limits.
        final HttpParams params = createHttpParams();
        this.connManager = createConnectionManager();
        this.httpClient = createHttpClient(connManager, params);
    }

    @Override
    public final String getUserAgent() {
        return userAgent;
    }
    @Override
    public final String getDeviceId() {
        return deviceId;
    }
    @Override
    public final String getDeviceDescription() {
        return deviceDescription;
    }

    @Override
    public final UserStore createUserStore(final String hostName, final int port) {
        // Pooled connections idle for over 40 seconds are dropped before a new store is built.
        closeIdleConnections();
        final StringBuilder url = new StringBuilder();
        if (!hostName.startsWith("http")) {
            url.append("https://");
        }
        url.append(port == 0 ? hostName : hostName + ":" + port);
        url.append("/edam/user");
        final EvernoteTransport transport =
                new EvernoteTransport(url.toString(), tmpDir, this);
        transport.setHeader("User-Agent", userAgent);
        // The same protocol object serves as both the input and the output protocol of the store.
        final ThriftProtocol protocol = new ThriftProtocol(transport);
        return new UserStore(protocol, protocol);
    }

    @Override
    public final NoteStore createNoteStore(final String shardUrl) {
        closeIdleConnections();
        // Unlike createUserStore, the shard URL is used exactly as given, with no scheme or path
        // added.
        final EvernoteTransport transport =
                new EvernoteTransport(shardUrl, tmpDir, this);
        transport.setHeader("User-Agent", userAgent);
        final ThriftProtocol protocol = new ThriftProtocol(transport);
        return new NoteStore(protocol, protocol);
    }

    @Override
    public final HttpClient getHttpClient() {
        // Callers get the shared client held in this field, returned after idle connections are
        // pruned.
        closeIdleConnections();
        return httpClient;
    }

    private void closeIdleConnections() {
        try {
            // If the pool does not support idle pruning, only a warning is logged and the caller
            // goes on.
            connManager.closeIdleConnections(40, TimeUnit.SECONDS);
        } catch (UnsupportedOperationException e) {
            LOG.warn("closeIdleConnections :: exception=" + e.toString(), e);
        }
    }

    private static ClientConnectionManager createConnectionManager() {
        SchemeRegistry schemeRegistry = createSchemeRegistry();
        HttpParams params = createHttpParams();
        // Allows up to 15 connections in all and 15 per route, so a single host can use the whole
        // pool; a request waits at most 10 seconds for a free pooled connection.
        ConnManagerParams.setMaxTotalConnections(params, 15);
        ConnManagerParams.setTimeout(params, 10000);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(15));
        return new ThreadSafeClientConnManager(params, schemeRegistry);
    }

    private HttpClient createHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
        DefaultHttpClient client = new DefaultHttpClient(connectionManager, params);
        // Keep-alive, reuse and retry behavior all come from the helper classes in this package,
        // each given this instance.
        client.setKeepAliveStrategy(new KeepAliveStrategy(this));
        client.setReuseStrategy(new ReuseStrategy(this));
        client.setHttpRequestRetryHandler(new RetryHandler(this));

        return client;
    }

    private static HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        // Sets 20 seconds to connect, 60 seconds of socket inactivity before a read times out,
        // 8192-byte buffers, and no Expect: 100-continue handshake before request bodies.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }

    private static SchemeRegistry createSchemeRegistry() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // These default ports, 80 for http and 443 for https, apply when a URL gives no explicit
        // port.
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));
        return schemeRegistry;
    }
}
