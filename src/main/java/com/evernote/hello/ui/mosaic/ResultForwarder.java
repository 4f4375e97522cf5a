/*
 * Moves grid callbacks onto the presenter's UI handler: row results go out as a handler message,
 * and height changes are posted as a ResizeRunnable.
 */
package com.evernote.hello.ui.mosaic;

import android.os.Message;

import com.evernote.sdk.executor.GridListener;

import java.util.List;

/**
 * Internal result forwarder. Does the necessities to get to the UI thread
 */
final class ResultForwarder implements GridListener {

    final MosaicPresenter fragment;

    ResultForwarder(MosaicPresenter frag) {
        fragment = frag;
    }


    @Override
    final public void onRowReady(List rows, int count) {
        // Message code 1001 carries the row list in obj and the count in arg1 for the handler to
        // unpack.
        final Message message = fragment.uiHandler.obtainMessage(1001);
        message.obj = rows;
        message.arg1 = count;
        message.sendToTarget();
    }

    @Override
    final public void onHeightChanged(int height) {
        fragment.uiHandler.post(new ResizeRunnable(this, height));
    }

}
