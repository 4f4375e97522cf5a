/*
 * Retries any failed request while the execution count is at most three, so a request gets up to
 * four attempts; each failure is logged at warn level with its count and exception.
 */
package com.evernote.client.api.http;

import org.apache.http.client.HttpRequestRetryHandler;

final class RetryHandler implements HttpRequestRetryHandler {

    final HttpEvernoteClient client;

    RetryHandler(final HttpEvernoteClient client) {
        this.client = client;
    }

    @Override
    public final boolean retryRequest(final java.io.IOException exception,
            final int executionCount, final org.apache.http.protocol.HttpContext context) {
        HttpEvernoteClient.LOG.warn("retryRequest()::executionCount" + executionCount + ":: exception=" + exception.toString(), exception);
        return executionCount <= 3;
    }
}
