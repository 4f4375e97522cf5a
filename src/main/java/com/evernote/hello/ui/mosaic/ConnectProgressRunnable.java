/*
 * Updates the owner's connect view with a pin, its position and an animate flag, on whichever
 * thread runs it.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.ui.capture.connect.ConnectPin;

final class ConnectProgressRunnable implements Runnable
{
    final ConnectionListener outer;
    final int position;
    final ConnectPin connectItem;
    final boolean animate;

    ConnectProgressRunnable(ConnectionListener connectListener, int i, ConnectPin connectPin, boolean z)
    {
        this.outer = connectListener;
        this.position = i;
        this.connectItem = connectPin;
        this.animate = z;
    }

    @Override
    public final void run() {
        // Only positive positions update the view, and zero or negative ones do nothing;
        // ConnectRunnable is what calls update with position 0.
        if (this.position > 0) {
            this.outer.owner.connectView.update(this.connectItem, this.position, this.animate);
            return;
        }
    }

}
