package com.evernote.hello.ui.mosaic;

import android.view.View;

final class RetryClickListener2 implements View.OnClickListener {

    final MosaicPresenter fragment;

    RetryClickListener2(MosaicPresenter frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        // The events button opens the calendar menu under the action bar, without its header.
        fragment.showCalendarMenu(v, false);
    }
}
