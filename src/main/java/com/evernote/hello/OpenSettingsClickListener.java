/*
 * Positive-button handler for the location-services-off dialog built in
 * GoogleMapSuggestionClickListener; it opens the system location settings with the parent's
 * activity as context, whichever button index is passed.
 */
package com.evernote.hello;

import android.content.DialogInterface;

import com.evernote.sdk.util.AppUtils;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final GoogleMapSuggestionClickListener parent;

    OpenSettingsClickListener(GoogleMapSuggestionClickListener suggestionClickListener) {
        this.parent = suggestionClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        AppUtils.openLocationSettings(this.parent.activity);
    }
}
