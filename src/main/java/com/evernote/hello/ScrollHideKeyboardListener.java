/*
 * Hides the soft keyboard for enterPlaceField whenever the list's scroll state changes, whatever
 * the new state, including idle; the per-frame scroll callback is ignored.
 */
package com.evernote.hello;

import android.widget.AbsListView;

import com.evernote.sdk.util.AppUtils;

final class ScrollHideKeyboardListener implements AbsListView.OnScrollListener {
    final EncounterLocationActivity activity;

    ScrollHideKeyboardListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.enterPlaceField);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
