/*
 * Selects how ImageDownloader fetches a bitmap and binds it to a view.
 */
package com.evernote.sdk.ui.helper;

public enum DownloadMode {
    NO_ASYNC_TASK,
    NO_DOWNLOADED_DRAWABLE,
    CORRECT
}
