/*
 * Sets a LoadRequest's bitmap on its ImageView when both are non-null;
 * SearchResultAdapter.onBitmapLoaded posts it to the adapter's handler.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.sdk.cache.LoadRequest;

final class SearchBitmapRunnable implements Runnable {
    SearchBitmapRunnable(SearchResultAdapter searchresultadapter, LoadRequest loadrequest) {
        owner = searchresultadapter;
        result = loadrequest;
    }

    @Override
    public final void run() {
        if (result.getImageView() != null && result.getBitmap() != null) {
            result.getImageView().setImageBitmap(result.getBitmap());
        }
    }

    final SearchResultAdapter owner;
    final LoadRequest result;
}
