/*
 * Tells the HTTP client how long an idle connection may stay open for reuse:
 * TimeUtils.minutesToMillis(1) for every response, whatever its headers or context.
 */
package com.evernote.client.api.http;

import com.evernote.client.network.TimeUtils;

import org.apache.http.conn.ConnectionKeepAliveStrategy;

final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {

    final HttpEvernoteClient client;
    final boolean enabled;

    KeepAliveStrategy(final HttpEvernoteClient client) {
        this.client = client;
        this.enabled = true;
    }

    @Override
    public final long getKeepAliveDuration(final org.apache.http.HttpResponse response, final org.apache.http.protocol.HttpContext context) {
        return enabled ? TimeUtils.minutesToMillis(1) : 1;
    }
}
