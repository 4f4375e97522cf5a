/*
 * Decides whether the HTTP client keeps a connection open for reuse after a response.
 */
package com.evernote.client.api.http;

import org.apache.http.ConnectionReuseStrategy;

final class ReuseStrategy implements ConnectionReuseStrategy {

    final HttpEvernoteClient client;
    final boolean enabled;

    ReuseStrategy(final HttpEvernoteClient client) {
        this.client = client;
        this.enabled = true;
    }

    @Override
    public final boolean keepAlive(final org.apache.http.HttpResponse response, final org.apache.http.protocol.HttpContext context) {
        if (!enabled) {
            return false;
        }
        // Only the last Connection header counts: a value of "close", in any letter case, ends
        // reuse, while a missing header or any other value, such as "keep-alive", keeps the
        // connection. The header is logged at debug level first.
        org.apache.http.Header header = response.getLastHeader("Connection");
        if (header != null) {
            HttpEvernoteClient.LOG.debug("setReuseStrategy()::" + header.getName() + "::" + header.getValue() + "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + "");
            if ("close".equalsIgnoreCase(header.getValue())) {
                return false;
            }
        }
        return true;
    }
}
