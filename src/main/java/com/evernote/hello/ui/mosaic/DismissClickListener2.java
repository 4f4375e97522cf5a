package com.evernote.hello.ui.mosaic;

import android.view.View;

final class DismissClickListener2 implements View.OnClickListener {

    final MosaicPresenter fragment;

    DismissClickListener2(MosaicPresenter frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        // Callbacks may be unset; in that case the click is ignored.
        if( fragment.callbacks != null ) {
            fragment.callbacks.dismiss();
        }
    }// onClick(View)
}
