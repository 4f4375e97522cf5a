package com.evernote.hello.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog and view helpers shared by the settings, the account picker and the mosaic tiles.
 */
public final class SyncDialogBuilder {
    private SyncDialogBuilder() {
    }

    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void hideRow(View row) {
        row.setVisibility(View.GONE);
    }

    /** Lets a tile's inner view show the tile's pressed state. */
    public static void styleView(View view) {
        view.setDuplicateParentStateEnabled(true);
    }
}
