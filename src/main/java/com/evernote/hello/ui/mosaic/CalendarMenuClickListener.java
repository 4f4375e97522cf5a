package com.evernote.hello.ui.mosaic;

import android.view.View;

/**
 * The events item of the timeline's action bar: opens the calendar menu under it.
 * RetryClickListener is the screenshot view's, which asks the callbacks to retry.
 */
final class CalendarMenuClickListener implements View.OnClickListener {

    final MosaicPresenter presenter;

    CalendarMenuClickListener(MosaicPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        // The events button opens the calendar menu under the action bar, without its header.
        presenter.showCalendarMenu(v, false);
    }
}
