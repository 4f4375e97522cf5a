/*
 * Capture callback for the mosaic presenter. Only when the presenter's activity is a
 * PeopleActivity and the capture succeeded does it post a ConnectProgressRunnable, carrying the
 * pin, radius and flag, to the UI thread. The loading and done callbacks do nothing.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.CaptureConnectListener;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.ui.capture.connect.ConnectPin;

final class ConnectionListener implements CaptureConnectListener
{
    final MosaicPresenter owner;

    ConnectionListener(MosaicPresenter parent)
    {
        owner = parent;
    }

    @Override
    public final void onCaptureResult(ConnectPin result, int radius, boolean captured)
    {
        if (owner.activity instanceof PeopleActivity)
        {
            if (captured)
            {
                owner.activity.runOnUiThread(new ConnectProgressRunnable(this, radius, result, captured));
            }
        }
    }

    @Override
    public final void setLoading(boolean loading)
    {

    }

    @Override
    public final void onCaptureDone()
    {

    }
}
