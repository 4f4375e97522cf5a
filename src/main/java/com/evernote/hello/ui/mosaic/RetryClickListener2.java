package com.evernote.hello.ui.mosaic;

import android.view.View;

final class RetryClickListener2 implements View.OnClickListener {

    final MosaicPresenter fragment;

    RetryClickListener2(MosaicPresenter frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        // Starts the fetch again on every click; nothing is reset first.
        fragment.doFetch();
    }
}
