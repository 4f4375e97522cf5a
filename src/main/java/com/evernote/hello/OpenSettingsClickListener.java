package com.evernote.hello;

import android.content.DialogInterface;

import com.evernote.sdk.util.AppUtils;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final SuggestionItemClickListener2 parent;

    OpenSettingsClickListener(SuggestionItemClickListener2 suggestionItemClickListener2) {
        this.parent = suggestionItemClickListener2;
    }

    /**
     * Positive button of the location-services-off dialog. Opens the device location settings.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        AppUtils.openLocationSettings(this.parent.activity);
    }
}
