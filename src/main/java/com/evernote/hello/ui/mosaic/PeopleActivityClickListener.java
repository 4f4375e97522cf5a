/*
 * When the host activity is a PeopleActivity, a click clears its pin listener, cancels its timeout
 * and resets its connect state, in that order; any other host ignores the click.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.PeopleActivity;

/**
 * Forwards the click to the hosting {@link com.evernote.hello.PeopleActivity}
 */
final class PeopleActivityClickListener implements View.OnClickListener {

    final MosaicPresenter fragment;

    PeopleActivityClickListener(MosaicPresenter frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        if( fragment.activity instanceof PeopleActivity ) {
            PeopleActivity activity = (PeopleActivity) fragment.activity;
            activity.clearPinListener();
            activity.cancelTimeout();
            activity.resetConnect();
        }
    }// onClick()
}
