/*
 * Hides the soft keyboard whenever the places list changes scroll state; onScroll itself does
 * nothing.
 */
package com.evernote.hello;

import android.widget.AbsListView;

import com.evernote.sdk.util.AppUtils;

final class ListScrollListener implements AbsListView.OnScrollListener {

	final EncounterLocationJSActivity activity;

	ListScrollListener(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final void onScroll(AbsListView abslistview, int i, int j, int k) {
	}

	/**
	 * This runs on every state change, including the return to idle, so the keyboard is hidden
	 * more than once in a single scroll.
	 */
	public final void onScrollStateChanged(AbsListView abslistview, int i) {
		AppUtils.hideKeyboard(activity.getApplicationContext(), activity.placesList);
	}
}
