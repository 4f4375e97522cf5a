/*
 * Hides the keyboard tied to the place entry field whenever the list's scroll state changes, so
 * starting to scroll ends typing. Scroll positions themselves are ignored.
 */
package com.evernote.hello;

import android.widget.AbsListView;

import com.evernote.sdk.util.AppUtils;

final class AutoNaviScrollListener implements AbsListView.OnScrollListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviScrollListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.enterPlaceField);
   }
}
