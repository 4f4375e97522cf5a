package com.evernote.hello.ui.mosaic;

/**
 * What the home screen's presenter asks of its host: leave for the profile page, come back to
 * the mosaic, and answer a dialog button.
 */
public interface ScreenListener {
    void dismiss();

    void onRetry();

    void onDialogClick(int which);
}
