package com.evernote.hello.ui.mosaic;

import android.view.View;

/**
 * The action bar icon of the home screen: asks the callbacks to dismiss the mosaic (which
 * MosaicOwnerFragment answers by opening the profile and settings page). DismissClickListener is
 * the button of a dialog, which dismisses that dialog.
 */
final class DismissMosaicClickListener implements View.OnClickListener {

    final MosaicPresenter presenter;

    DismissMosaicClickListener(MosaicPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        // Callbacks may be unset; in that case the click is ignored.
        if( presenter.callbacks != null ) {
            presenter.callbacks.dismiss();
        }
    }// onClick(View)
}
