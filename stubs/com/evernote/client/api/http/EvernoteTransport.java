// Stands in for the Thrift-over-HTTP transport of the remote note service's calls: a call is buffered, then
// POSTed to the store's URL through the client factory's shared HttpClient, and the answer is read back.
package com.evernote.client.api.http;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class EvernoteTransport extends TTransport {

    private final String url;
    private final HttpEvernoteClient client;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private InputStream response;

    /** Calls are small, so they are buffered in memory and tmpDir is not needed. */
    public EvernoteTransport(String url, File tmpDir, HttpEvernoteClient client) {
        this.url = url;
        this.client = client;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        request.write(buffer, offset, length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws TTransportException {
        if (response == null) {
            throw new TTransportException("Response buffer is empty, no request.");
        }
        try {
            return response.read(buffer, offset, length);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    @Override
    public void flush() throws TTransportException {
        HttpPost post = new HttpPost(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            post.addHeader(header.getKey(), header.getValue());
        }
        post.setHeader("Content-Type", "application/x-thrift");
        post.setEntity(new ByteArrayEntity(request.toByteArray()));
        request.reset();
        try {
            HttpResponse answer = client.getHttpClient().execute(post);
            byte[] body = EntityUtils.toByteArray(answer.getEntity());
            if (answer.getStatusLine().getStatusCode() != 200) {
                throw new TTransportException("HTTP Response code: " + answer.getStatusLine().getStatusCode());
            }
            response = new ByteArrayInputStream(body);
        } catch (IOException e) {
            post.abort();
            throw new TTransportException(e);
        }
    }

    /** Drops a half-written call and an unread answer, so the next call starts clean. */
    public void reset() {
        request.reset();
        response = null;
    }
}
