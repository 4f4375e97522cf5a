package com.evernote.hello.ui.mosaic;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    final MosaicPresenter fragment;

    SaveClickListener(MosaicPresenter frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        // Every click goes to the presenter's save().
        fragment.save();
    }// onClick()
}
