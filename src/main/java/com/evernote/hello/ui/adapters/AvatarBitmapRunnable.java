/*
 * Sets the LoadRequest's bitmap on its ImageView when both are non-null and does nothing
 * otherwise; owner records the PeopleAdapter it was made for.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.sdk.cache.LoadRequest;

final class AvatarBitmapRunnable implements Runnable {
    AvatarBitmapRunnable(PeopleAdapter peopleadapter, LoadRequest loadrequest) {
        owner = peopleadapter;
        result = loadrequest;
    }

    @Override
    public final void run() {
        if (result.getImageView() != null && result.getBitmap() != null) {
            result.getImageView().setImageBitmap(result.getBitmap());
        }
    }

    final PeopleAdapter owner;
    final LoadRequest result;
}
