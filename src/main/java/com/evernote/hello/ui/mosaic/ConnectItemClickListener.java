/*
 * Relays a join request from a connect pin to the presenter, which then shows the connect screen
 * for that pin; the only state held is the presenter reference.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.ui.capture.connect.ConnectPin;
import com.evernote.hello.ui.capture.connect.JoinRequestListener;

/** Forwards clicks on a connect pin to the presenter */
final class ConnectItemClickListener implements JoinRequestListener {

    final MosaicPresenter fragment;

    ConnectItemClickListener(MosaicPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(ConnectPin pin) {
        fragment.showConnectFragment(pin);
    }
}
