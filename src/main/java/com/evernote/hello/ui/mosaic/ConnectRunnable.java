/*
 * Run on the UI thread by ConnectListener, it shows a newly found pin in the connect view at
 * position 0, without animation.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.ui.capture.connect.ConnectPin;

final class ConnectRunnable
        implements Runnable
{
    final ConnectListener outer;
    final ConnectPin connectItem;

    ConnectRunnable(ConnectListener outer, ConnectPin pin)
    {
        this.outer = outer;
        this.connectItem = pin;
    }

    @Override
    public final void run()
    {
        outer.owner.connectView.update(connectItem, 0, false);
    }

}
