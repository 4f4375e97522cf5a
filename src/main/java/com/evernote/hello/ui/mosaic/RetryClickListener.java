/*
 * Forwards a click to owner.callbacks.onRetry when callbacks are set; with no callbacks the click
 * does nothing.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

final class RetryClickListener implements View.OnClickListener
{
    final MosaicPresenter owner;

    RetryClickListener(MosaicPresenter owner2)
    {
        this.owner = owner2;
    }

    @Override
    public final void onClick(View v) {
        if (owner.callbacks != null) {
            owner.callbacks.onRetry();
        }
    }

}
