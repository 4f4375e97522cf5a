package com.evernote.hello.ui.mosaic;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    final MosaicPresenter fragment;

    SaveClickListener(MosaicPresenter frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        // The add button opens the capture menu under the action bar, without its header.
        fragment.showCaptureMenu(v, false);
    }// onClick()
}
