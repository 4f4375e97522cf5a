/*
 * A Check that takes its failure message from a string resource and passes only while AppUtils
 * reports a connected network.
 */
package com.evernote.sdk.network;

import android.content.Context;

import com.evernote.sdk.ui.helper.AppUtils;

import java.lang.ref.SoftReference;

/**
 * A Check that fails while the network is unavailable.
 */
public final class ConnectivityCheck extends AbstractCheck {
    private SoftReference contextRef;

    private String message;

    public ConnectivityCheck(Context context, int checkId) {
        super(checkId);
        // The application context is held softly. Once that reference is cleared, isSatisfied
        // returns false and check() fails with the message.
        this.contextRef = new SoftReference(context.getApplicationContext());
        this.message = context.getString(checkId);
    }

    @Override
    protected final String describe() {
        return message;
    }

    @Override
    protected final boolean isSatisfied() {
        if ((contextRef == null) || (contextRef.get() == null)) {
            return false;
        }

        return !AppUtils.isNetworkUnavailable((Context) contextRef.get());
    }
}
