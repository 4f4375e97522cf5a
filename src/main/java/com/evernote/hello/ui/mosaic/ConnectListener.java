/*
 * Receives connect pin events and hands each found pin to ConnectRunnable on the UI thread, but
 * only while the activity is a PeopleActivity whose start is not pending; progress reports are
 * ignored.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.ui.capture.connect.ConnectPin;

final class ConnectListener implements com.evernote.hello.ui.capture.connect.ConnectListener
{
    final MosaicPresenter owner;

    ConnectListener(MosaicPresenter owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onPinFound(ConnectPin connectItem)
    {
        if ((owner.activity instanceof PeopleActivity) && !((PeopleActivity)owner.activity).isPendingStart())
        {
            owner.activity.runOnUiThread(new ConnectRunnable(this, connectItem));
        }
    }

    @Override
    public final void onProgress(float progress) {
    }
}
